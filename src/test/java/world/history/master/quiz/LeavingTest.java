/*
 * Tests for leaving the app: the house ad the main screen opens on back, the exit dialog, and the
 * ad screen itself. Ad data comes from the test server's my-ads answer. The tests wait for network
 * results with waitFor, which idles the main looper between polls. The private AD_IMAGE_URL field,
 * read by reflection, shows that the ad answer has been taken in.
 */
package world.history.master.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.QuizServer;
import world.history.master.quiz.view.FullScreenAdsActivity;

public class LeavingTest extends QuizTestBase {

    /**
     * These are the image and link in the server's default ad answer. The first test checks the ad
     * intent's extras against them.
     */
    private static final String IMAGE = "https://quiz-server.example/apis/quiz/ad.png";
    private static final String LINK = "https://quiz-server.example/more-quizzes";

    @Test
    public void theFirstBackShowsTheHouseAdThenTheExitDialog() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field adImage = MainActivity.class.getDeclaredField("AD_IMAGE_URL");
        adImage.setAccessible(true);
        // Polls the private field until it is non-null, for up to about ten seconds (1000 polls of
        // 10 ms).
        waitFor(() -> readField(adImage, main) != null);

        // The first back press starts FullScreenAdsActivity with both extras instead of showing
        // the exit dialog.
        main.onBackPressed();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenAdsActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(IMAGE, ad.getStringExtra("IMGURL"));
        assertEquals(LINK, ad.getStringExtra("URL"));

        // Here the positive button leaves the main screen running, and only the negative one
        // finishes it.
        press(exitDialog(main), DialogInterface.BUTTON_POSITIVE);
        assertFalse(main.isFinishing());
        press(exitDialog(main), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void withStatusZeroTheFirstBackShowsTheExitDialog() throws Exception {
        // With status 0, the ad answer still carries an image and a link, but the first back press
        // goes straight to the exit dialog and no activity is started.
        QuizServer.answer("apis/quiz/my-ads.php", "{\"status\": \"0\", \"img_url\": \"" + IMAGE + "\", \"ad_url\": \"" + LINK + "\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // There is no field change to wait on, so the test idles for a fixed second to let the ad
        // answer arrive before pressing back.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        exitDialog(main);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theAdScreenShowsTheImageOpensTheLinkAndCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenAdsActivity.class)
                .putExtra("IMGURL", IMAGE).putExtra("URL", LINK);
        FullScreenAdsActivity screen = Robolectric.buildActivity(FullScreenAdsActivity.class, intent).setup().get();
        ImageView image = screen.findViewById(R.id.adImage);
        // The image request completes off the test thread, so waitFor polls until the bitmap has
        // been set.
        waitFor(() -> image.getDrawable() != null);

        image.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(LINK, open.getDataString());
        click(screen, R.id.close);
        assertTrue(screen.isFinishing());
    }

    /** Presses back on the main screen and returns the exit dialog that it shows. */
    private static AlertDialog exitDialog(MainActivity main) {
        // Each call is one more back press, so a caller's second call is the second press in the
        // sequence. The dialog found must be showing and must ask the exit question.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Would you like to exit?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Turns the checked exception into an AssertionError so the lambda given to waitFor can call
     * this.
     */
    private static Object readField(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
