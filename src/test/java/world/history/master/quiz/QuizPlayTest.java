/*
 * Play tests for the simple, timed and hard modes. Each starts from stored questions and reads
 * life and solved counts back from the database. Options suggestion1 to suggestion4 pair by
 * position with marks img1 to img4, and button1 is the next control, so a pick is checked by which
 * mark and whether next appear.
 */
package world.history.master.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import world.history.master.quiz.dialog.DialogStop;
import world.history.master.quiz.model.QuizModel;
import world.history.master.quiz.view.HardQuiz;
import world.history.master.quiz.view.SimpleQuiz;
import world.history.master.quiz.view.TimeQuiz;

public class QuizPlayTest extends QuizTestBase {

    @Test
    public void aRightPickShowsItsMarkAndNextGivesALifeAndSolvesTheQuestion() throws Exception {
        downloadQuestions();
        SimpleQuiz quiz = Robolectric.buildActivity(SimpleQuiz.class).setup().get();
        // The first simple question's first option is '1492', and picking it shows that option's
        // mark and the next button.
        assertEquals("1492", text(quiz, R.id.suggestion1));
        click(quiz, R.id.suggestion1);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.img1).getVisibility());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.button1).getVisibility());

        // Next after a right pick raises life from 0 to 1, sets the simple solved count to '1' and
        // loads the following question.
        click(quiz, R.id.button1);
        assertEquals("1", text(quiz, R.id.totalLife));
        assertEquals(1, db.checkScore("life"));
        assertEquals("1", db.getSolvedCount());
        assertEquals("Which city was the capital of the Roman Empire?", text(quiz, R.id.question));
    }

    @Test
    public void aWrongPickCostsALifeAndTheLifeBoxRevealsTheAnswerOnce() throws Exception {
        downloadQuestions();
        SimpleQuiz quiz = Robolectric.buildActivity(SimpleQuiz.class).setup().get();
        // A wrong pick shows its own mark and drops life to -1.
        click(quiz, R.id.suggestion2);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.img2).getVisibility());
        assertEquals("-1", text(quiz, R.id.totalLife));
        assertEquals(-1, db.checkScore("life"));

        // The life box reveals the right option's mark and next, then stops taking clicks for this
        // question.
        click(quiz, R.id.linear_layout_life);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.img1).getVisibility());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.button1).getVisibility());
        assertFalse(quiz.findViewById(R.id.linear_layout_life).isClickable());
    }

    @Test
    public void theLastQuestionLeadsToTheCongratsDialogWhoseOkClosesTheQuiz() {
        // A single question built by hand, with the answer equal to option B's text, so the first
        // next is also the last one.
        QuizModel only = new QuizModel();
        only.setQuestion("Who founded the Mongol Empire in 1206?");
        only.setOptA("Kublai Khan");
        only.setOptB("Genghis Khan");
        only.setOptC("Tamerlane");
        only.setOptD("Attila the Hun");
        only.setAns("Genghis Khan");
        db.insertQuestion(only);
        SimpleQuiz quiz = Robolectric.buildActivity(SimpleQuiz.class).setup().get();
        click(quiz, R.id.suggestion2);
        click(quiz, R.id.button1);

        // After the last question, the newest dialog is the congrats one, and its OK button
        // finishes the quiz.
        Dialog congrats = ShadowDialog.getLatestDialog();
        assertTrue(congrats.isShowing());
        congrats.findViewById(R.id.btnOk).performClick();
        assertTrue(quiz.isFinishing());
    }

    @Test
    public void theTimedQuizCountsDownAndATimeoutCostsThreeLivesAndRevealsTheAnswer() throws Exception {
        downloadQuestions();
        TimeQuiz quiz = Robolectric.buildActivity(TimeQuiz.class).setup().get();
        // The count is read after one second, so the test does not depend on the time limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int start = Integer.parseInt(text(quiz, R.id.textView1).replace(" sec", ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten more seconds take ten off the count: if it read 29 sec, it now reads 19 sec.
        assertEquals((start - 10) + " sec", text(quiz, R.id.textView1));
        assertEquals(View.GONE, quiz.findViewById(R.id.button1).getVisibility());

        // Twenty-five more seconds, 36 in all, run out the clock. Next appears, and only the right
        // option's mark shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.button1).getVisibility());
        int[] options = {R.id.suggestion1, R.id.suggestion2, R.id.suggestion3, R.id.suggestion4};
        int[] marks = {R.id.img1, R.id.img2, R.id.img3, R.id.img4};
        for (int i = 0; i < options.length; i++) {
            // The right option is found by matching each option's text against the answer view's
            // text.
            boolean right = text(quiz, options[i]).equals(text(quiz, R.id.answer));
            assertEquals(right ? View.VISIBLE : View.GONE, quiz.findViewById(marks[i]).getVisibility());
        }

        click(quiz, R.id.button1);
        // The timeout costs three lives, and the following next gives one back: 0 - 3 + 1 = -2.
        assertEquals(-2, db.checkScore("life"));
        // A timed solve counts only in the timed tally. The simple tally stays '0'.
        assertEquals("1", db.getSolvedTimeCount());
        assertEquals("0", db.getSolvedCount());
    }

    @Test
    public void atMinusTenLivesEachQuizShowsDialogStopWhoseButtonLeaves() throws Exception {
        downloadQuestions();
        // Lives are set straight to -10 in the database before any quiz opens.
        db.updatedetails("life", -10);
        for (Class<? extends Activity> mode : new Class[]{SimpleQuiz.class, TimeQuiz.class, HardQuiz.class}) {
            Activity quiz = Robolectric.buildActivity(mode).setup().get();
            Dialog stop = ShadowDialog.getLatestDialog();
            assertTrue(stop instanceof DialogStop);
            // DialogStop is not cancellable, so back leaves it showing. Its close button then
            // finishes the quiz under it.
            stop.onBackPressed();
            assertTrue(stop.isShowing());
            stop.findViewById(R.id.btnClose).performClick();
            assertTrue(quiz.isFinishing());
        }
    }
}
