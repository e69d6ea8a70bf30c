/*
 * Checks the update prompt against the store listing that QuizServer serves: a listed version
 * newer than the installed one brings up an "Update available" dialog whose positive button opens
 * the app's store page, while the installed version or a page with no version shows no dialog.
 */
package world.history.master.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.QuizServer;
import world.history.master.quiz.version.UpdateRunnable;

public class UpdateTest extends QuizTestBase {

    private static final String LISTING = "store/apps/details";

    @Test
    public void aNewerListedVersionShowsTheUpdateDialogWhichOpensTheStore() throws Exception {
        QuizServer.answer(LISTING, "<div>Current Version</div><span>1.0.1</span>");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog only appears after the listing has been fetched, so the test polls for it
        // rather than asserting straight after setup.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(update).getTitle().toString());

        press(update, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=world.history.master.quiz", store.getDataString());
    }

    @Test
    public void theInstalledVersionOrAPageWithoutOneShowsNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String page : new String[]{"<div>Current Version</div><span>1.0</span>", "<p>Varies with device</p>"}) {
            QuizServer.answer(LISTING, page);
            // Runs the check on this thread, then idles the main looper so anything it posted to
            // the handler has run before the assertion.
            new UpdateRunnable(main, new Handler()).run();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
