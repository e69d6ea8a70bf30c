/*
 * Tests for the settings page: lives from the plus control and from a rewarded video, the rate,
 * mail and share intents, reset, and back. Each test builds a fresh page over the database opened
 * by the base class.
 */
package world.history.master.quiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import world.history.master.quiz.view.SettiingPage;

public class SettingsTest extends QuizTestBase {

    /**
     * The web store link for this package, expected both from the rate dialog and at the end of
     * the share text.
     */
    private static final String LISTING = "https://play.google.com/store/apps/details?id=world.history.master.quiz";

    @Test
    public void plusAddsALifeAndAWatchedVideoAddsFive() {
        SettiingPage page = Robolectric.buildActivity(SettiingPage.class).setup().get();
        click(page, R.id.plus);
        assertEquals(1, db.checkScore("life"));
        // The reward callback is called directly with a null argument, and it adds five lives,
        // taking 1 to 6.
        page.onRewarded(null);
        assertEquals(6, db.checkScore("life"));
    }

    @Test
    public void rateUsWriteUsAndShareStartTheirIntents() {
        SettiingPage page = Robolectric.buildActivity(SettiingPage.class).setup().get();
        click(page, R.id.rateus);
        // The rate control shows a dialog, and its positive button starts the view intent for the
        // web listing.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent rate = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(LISTING, rate.getDataString());

        click(page, R.id.writeus);
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Mail is sent as a send intent with recipient and subject extras, not as a mailto view.
        assertArrayEquals(new String[]{"feedback@quizapp.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("World History Quiz Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(page, R.id.shareus);
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, and the wrapped send intent is its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(LISTING));
    }

    @Test
    public void resetAsksThenClearsProgressAndLivesAndShowsTheMainScreen() throws Exception {
        downloadQuestions();
        // Starting state: one simple and one timed question marked solved, and four lives.
        db.updateStatus(2);
        db.updateStatusTime(2);
        db.updatedetails("life", 4);
        SettiingPage page = Robolectric.buildActivity(SettiingPage.class).setup().get();

        click(page, R.id.reset);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Negative on the reset prompt only closes it, and the solved count stays '1'.
        press(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ask.isShowing());
        assertEquals("1", db.getSolvedCount());

        click(page, R.id.reset);
        // Positive resets both solved counts and the lives to 0, then starts the main screen with
        // CLEAR_TOP so screens above it are dropped.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", db.getSolvedCount());
        assertEquals("0", db.getSolvedTimeCount());
        assertEquals(0, db.checkScore("life"));
        Intent main = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backClosesThePage() {
        SettiingPage page = Robolectric.buildActivity(SettiingPage.class).setup().get();
        click(page, R.id.back);
        assertTrue(page.isFinishing());
    }
}
