/*
 * Robolectric tests for the hard quiz mode. They read the screen straight from the layout: the
 * slots are the text children of the answer row, and the tiles are the children of each row inside
 * the suggestion container. Each test first stores the downloaded questions, then drives the
 * screen with clicks and checks the slot text, the shown life count and the stored life score. The
 * last test checks that threads whose classes are nested in HardQuiz finish on their own.
 */
package world.history.master.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import world.history.master.quiz.view.HardQuiz;

public class HardQuizTest extends QuizTestBase {

    @Test
    public void tappingTheAnswersTilesFillsTheSlotsNextGivesALifeAndTheMainScreenCountsTheSolve() throws Exception {
        downloadQuestions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Before any solve, the main screen reports one hard question, so progress starts at 0/1.
        assertEquals("Progress : 0/1", text(main, R.id.hardprogress));
        click(main, R.id.hard_quiz);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        HardQuiz quiz = Robolectric.buildActivity(HardQuiz.class, started.intent).setup().get();
        assertEquals("How many wives did King Henry VIII of England have?", text(quiz, R.id.question));
        // Before any tap, the joined slot text is '||'. One matching tile replaces it with the
        // answer '6'.
        assertEquals("||", slots(quiz));
        assertEquals(7, tiles(quiz).size());
        // tile with true picks the first tile whose text starts with '6'.
        tile(quiz, '6', true).performClick();
        assertEquals("6", slots(quiz));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.next).getVisibility());

        // Next after a full answer loads the following hard question and raises life from 0 to 1,
        // both on screen and in the database.
        click(quiz, R.id.next);
        assertEquals("In which year did Christopher Columbus first reach the Americas?", text(quiz, R.id.question));
        assertEquals("||||||||", slots(quiz));
        assertEquals("1", text(quiz, R.id.totalLife));
        assertEquals(1, db.checkScore("life"));

        click(quiz, R.id.back);
        // Robolectric does not pass results between activities by itself, so the quiz's result
        // code and intent are handed to the main screen by hand. Progress then reads 1/1.
        shadowOf(main).callOnActivityResult(started.requestCode, shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
        assertEquals("Progress : 1/1", text(main, R.id.hardprogress));
    }

    @Test
    public void aWrongTileCostsALifeAndTheLifeBoxFillsOneSlotForALife() throws Exception {
        downloadQuestions();
        HardQuiz quiz = Robolectric.buildActivity(HardQuiz.class).setup().get();
        // A tile other than '6' leaves the slots unchanged and drops life from 0 to -1.
        tile(quiz, '6', false).performClick();
        assertEquals("||", slots(quiz));
        assertEquals("-1", text(quiz, R.id.totalLife));

        // The life box fills in the answer at the cost of one more life, taking -1 to -2, so lives
        // can go below zero.
        click(quiz, R.id.linear_layout_life);
        assertEquals("6", slots(quiz));
        assertEquals("-2", text(quiz, R.id.totalLife));
        assertEquals(-2, db.checkScore("life"));
    }

    @Test
    public void aTilesFlashEndsAfterItIsShown() throws Exception {
        downloadQuestions();
        HardQuiz quiz = Robolectric.buildActivity(HardQuiz.class).setup().get();
        // A wrong tap and then a right tap happen before the scan, so threads started by either
        // outcome are included.
        tile(quiz, '6', false).performClick();
        tile(quiz, '6', true).performClick();
        List<Thread> flashes = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Classes nested in HardQuiz have names starting with 'HardQuiz$', and that is how
            // these threads are told apart from framework threads.
            if (thread.getClass().getName().startsWith(HardQuiz.class.getName() + "$")) {
                flashes.add(thread);
            }
        }
        assertFalse(flashes.isEmpty());
        for (Thread flash : flashes) {
            // Each thread gets up to three seconds to end. One still alive after that fails the
            // test.
            flash.join(3000);
            assertFalse(flash.isAlive());
        }
    }

    private static String slots(HardQuiz quiz) {
        ViewGroup row = quiz.findViewById(R.id.linear_layout_ans);
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            slots.append(((TextView) row.getChildAt(i)).getText());
        }
        return slots.toString();
    }

    /**
     * Flattens the suggestion rows, row by row and in order, into one list.
     */
    private static List<TextView> tiles(HardQuiz quiz) {
        ViewGroup rows = quiz.findViewById(R.id.linear_layout_suggestion);
        List<TextView> tiles = new ArrayList<>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                tiles.add((TextView) row.getChildAt(i));
            }
        }
        return tiles;
    }

    /** A tile showing this letter, or, with matching false, one showing any other. */
    private static TextView tile(HardQuiz quiz, char letter, boolean matching) {
        for (TextView tile : tiles(quiz)) {
            // Comparing against matching flips the test, so with false the first tile not starting
            // with the letter is returned. Every tile must have at least one character for
            // charAt(0).
            if ((tile.getText().charAt(0) == letter) == matching) {
                return tile;
            }
        }
        // Reached only when no tile qualifies, and the failure names the letter.
        throw new AssertionError("no tile for " + letter);
    }
}
