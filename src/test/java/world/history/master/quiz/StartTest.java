/*
 * Start-up tests. They cover the splash screen's first download and its failure path, the timed
 * hand-off on later starts, the main screen's progress and mode launches with refresh on result,
 * and an MCrypt round trip. Whether the splash downloads or only waits depends on whether
 * questions are already stored. Tests that want the later-start path call downloadQuestions first.
 */
package world.history.master.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.QuizServer;
import world.history.master.quiz.databases.MCrypt;
import world.history.master.quiz.view.HardQuiz;
import world.history.master.quiz.view.SettiingPage;
import world.history.master.quiz.view.SimpleQuiz;
import world.history.master.quiz.view.SplashScreen;
import world.history.master.quiz.view.TimeQuiz;

public class StartTest extends QuizTestBase {

    @Test
    public void firstStartDownloadsTheQuestionsAndOpensTheMainScreen() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(splash::isFinishing);
        // A successful download finishes the splash and opens the main screen. The question count
        // then reads '10', which sits beside the single hard question the main screen reports.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10", db.getQuestionsCount());
    }

    @Test
    public void aFailedDownloadSaysSoClosesAndStoresNothingSoTheNextStartTriesAgain() throws Exception {
        // First failure: the list request is refused outright.
        QuizServer.refuse("apis/quiz/list/WorldHistoryQuiz.txt");
        assertDownloadFails();

        // Second failure: the list arrives, but its second entry has no options or answer. Nothing
        // is stored, so the valid first entry is not kept on its own and totalQuestion stays 0.
        QuizServer.start();
        QuizServer.answer("apis/quiz/list/WorldHistoryQuiz.txt", "{\"questions\":["
                + "{\"question1\":\"Capital of Rome?\",\"option1\":\"Rome\",\"option2\":\"Milan\",\"option3\":\"Turin\",\"option4\":\"Pisa\",\"answer\":\"Rome\"},"
                + "{\"question1\":\"No options\"}]}");
        assertDownloadFails();
    }

    private void assertDownloadFails() throws Exception {
        // Clears earlier toasts so the latest one belongs to this start.
        ShadowToast.reset();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(splash::isFinishing);
        assertEquals("Could not load the questions. Check your connection and try again.", ShadowToast.getTextOfLatestToast());
        // On failure no next screen is started, and the splash only finishes.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, db.totalQuestion());
    }

    @Test
    public void laterStartWaitsOneAndAHalfSecondsThenOpensTheMainScreen() throws Exception {
        downloadQuestions();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With questions stored, nothing has started at 1400 ms and the main screen has started by
        // 1500 ms, so the hand-off falls in that last 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainScreenShowsProgressOpensEachModeAndRefreshesWhenOneReturns() throws Exception {
        downloadQuestions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Progress : 0/10", text(main, R.id.quizprogress));
        assertEquals("Progress : 0/10", text(main, R.id.timeprogress));
        assertEquals("Progress : 0/1", text(main, R.id.hardprogress));

        int[] tiles = {R.id.quiz, R.id.time_quiz, R.id.hard_quiz, R.id.setting};
        Class<?>[] screens = {SimpleQuiz.class, TimeQuiz.class, HardQuiz.class, SettiingPage.class};
        // Each mode uses its own request code, 1 to 3. Settings shows -1, the code recorded for a
        // launch that asks for no result.
        int[] requestCodes = {1, 2, 3, -1};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            assertEquals(requestCodes[i], started.requestCode);
        }

        // Marks id 2 solved in simple mode and ids 2 and 3 in timed mode. Only results for codes 1
        // and 2 are then delivered, after which the two progress lines read 1/10 and 2/10.
        db.updateStatus(2);
        db.updateStatusTime(2);
        db.updateStatusTime(3);
        shadowOf(main).callOnActivityResult(1, 1, new Intent());
        shadowOf(main).callOnActivityResult(2, 2, new Intent());
        assertEquals("Progress : 1/10", text(main, R.id.quizprogress));
        assertEquals("Progress : 2/10", text(main, R.id.timeprogress));
    }

    @Test
    public void mcryptDecryptsWhatItEncryptsWithTheSamePassword() throws Exception {
        String secret = MCrypt.encrypt("The Berlin Wall fell in 1989", "history");
        // The ciphertext must not contain the plain word, and decrypting it with the same password
        // must return the text unchanged.
        assertFalse(secret.contains("Berlin"));
        assertEquals("The Berlin Wall fell in 1989", MCrypt.decrypt(secret, "history"));
    }
}
