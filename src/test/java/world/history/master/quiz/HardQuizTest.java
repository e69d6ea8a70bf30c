package world.history.master.quiz;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import world.history.master.quiz.view.HardQuiz;

public class HardQuizTest extends QuizTestBase {

    @Test
    public void tappingTheAnswersTilesFillsTheSlotsAndNextLoadsTheNextQuestionForALife() throws Exception {
        downloadQuestions();
        HardQuiz quiz = Robolectric.buildActivity(HardQuiz.class).setup().get();
        assertEquals("||||||||", slots(quiz));
        assertEquals(10, tiles(quiz).size());
        for (char letter : "1492".toCharArray()) {
            tile(quiz, letter, true).performClick();
        }
        assertEquals("1492", slots(quiz));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.next).getVisibility());

        click(quiz, R.id.next);
        assertEquals("Which city was the capital of the Roman Empire?", text(quiz, R.id.question));
        assertEquals("||||||||", slots(quiz));
        assertEquals("1", text(quiz, R.id.totalLife));
        assertEquals(1, db.checkScore("life"));
    }

    @Test
    public void aWrongTileCostsALifeAndTheLifeBoxFillsOneSlotForALife() throws Exception {
        downloadQuestions();
        HardQuiz quiz = Robolectric.buildActivity(HardQuiz.class).setup().get();
        tile(quiz, '1', false).performClick();
        assertEquals("||||||||", slots(quiz));
        assertEquals("-1", text(quiz, R.id.totalLife));

        click(quiz, R.id.linear_layout_life);
        assertEquals("1||||||", slots(quiz));
        assertEquals("-2", text(quiz, R.id.totalLife));
        assertEquals(-2, db.checkScore("life"));
    }

    private static String slots(HardQuiz quiz) {
        ViewGroup row = quiz.findViewById(R.id.linear_layout_ans);
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            slots.append(((TextView) row.getChildAt(i)).getText());
        }
        return slots.toString();
    }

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
            if ((tile.getText().charAt(0) == letter) == matching) {
                return tile;
            }
        }
        throw new AssertionError("no tile for " + letter);
    }
}
