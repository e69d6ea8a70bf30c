package world.history.master.quiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Phone;
import stubs.QuizServer;
import world.history.master.quiz.databases.DataBaseHandler;
import world.history.master.quiz.view.SplashScreen;

/** Starts the host's part for each test: the quiz server stand-in and the device's media info. */
@RunWith(RobolectricTestRunner.class)
public abstract class QuizTestBase {

    protected DataBaseHandler db;

    @Before
    public void startHost() throws Exception {
        // Every test begins with QuizServer freshly started.
        QuizServer.start();
        // The store lists no version, so no update dialog comes over the screens under test.
        QuizServer.answer("store/apps/details", "");
        Phone.deviceSetup();
        // A new handler is opened for each test on the test's application.
        db = new DataBaseHandler(RuntimeEnvironment.getApplication());
    }

    /** Stores the stand-in server's eleven questions the way the first start does. */
    protected void downloadQuestions() throws Exception {
        // Runs the real first start, which stores the questions, and waits until the splash screen
        // finishes.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(splash::isFinishing);
        // Clears the starts the splash recorded, so later assertions see only their own.
        shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).getNextStartedActivity();
    }

    /** Runs the main thread until the condition holds, as answers come in from the network. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after about ten seconds (1000 × 10 ms). The assert then fails instead of
        // hanging.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Network answers are posted to the main thread and only run when it idles.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
