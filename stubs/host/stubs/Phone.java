/*
 * The phone's part, under Robolectric (the app's host): the start command runs this (see README).
 * It starts the quiz server stand-in, launches the manifest's launcher activity, follows each
 * activity that is started (handing results back when one finishes), and then runs the steps
 * given one a line in -Dsteps: tap a view named by its id name or by its visible text (the open
 * dialog first, else the top screen; a clickable view showing the text before any other), "back",
 * "launch" (the launcher activity again, as a tap on the app's icon), or "wait" and a number of
 * seconds. After launch and after each step it prints the visible texts of the top screen and of
 * any open dialog and writes a picture of the screen to target/screen-N.png.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    /** An activity on the back stack and the request code it was started with. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final LinkedList<Screen> stack = new LinkedList<>();
    private int shots;

    @Test
    public void run() throws Exception {
        QuizServer.start();
        deviceSetup();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        launch(launcher, -1);
        report("launch");
        settle(2000);
        report("start");
        List<String> steps = new ArrayList<>();
        for (String word : System.getProperty("steps", "").split("\n")) {
            if (!word.trim().isEmpty()) {
                steps.add(word.trim());
            }
        }
        for (int i = 0; i < steps.size(); i++) {
            String step = steps.get(i);
            if (step.equals("back")) {
                back();
            } else if (step.equals("launch")) {
                // A tap on the icon here pushes a new instance of the launcher activity onto the
                // stack, whereas Android brings the app's existing task to the front.
                launch(launcher, -1);
                settle(2000);
            } else if (step.equals("wait") && i + 1 < steps.size() && steps.get(i + 1).matches("\\d+")) {
                step = "wait " + steps.get(++i);
                settle(Integer.parseInt(steps.get(i)) * 1000);
            } else {
                tap(step);
            }
            report(step);
        }
    }

    /** What a device does by itself: its media player knows how long each sound lasts. */
    public static void deviceSetup() {
        // Every sound reports a duration of 300 ms here, whatever its source, where a real device
        // takes the length from the sound itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // FLAG_ACTIVITY_CLEAR_TOP is the only flag looked at, and the matching activity is always
        // destroyed and rebuilt, even with FLAG_ACTIVITY_SINGLE_TOP, where Android would keep it
        // and call onNewIntent.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int below = -1;
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == type) {
                    below = i;
                }
            }
            if (below >= 0) {
                stack.getLast().controller.pause().stop();
            }
            while (below >= 0 && stack.size() > below) {
                ActivityController<? extends Activity> cleared = stack.removeLast().controller;
                cleared.get().finish();
                cleared.destroy();
            }
        }
        if (!stack.isEmpty() && !stack.getLast().controller.get().isFinishing()) {
            stack.getLast().controller.pause().stop();
        }
        stack.add(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
    }

    /** Runs the main thread for this long, following the activities that start and finish. */
    private void settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            follow();
        }
    }

    private void follow() throws Exception {
        if (stack.isEmpty()) {
            return;
        }
        ShadowActivity top = shadowOf(stack.getLast().controller.get());
        ShadowActivity.IntentForResult started = top.getNextStartedActivityForResult();
        if (started != null) {
            top.getNextStartedActivity();
            if (started.intent.getComponent() != null) {
                launch(started.intent, started.requestCode);
            } else {
                // Intents without a component are printed, not resolved, where Android would look
                // for another app to handle them.
                System.out.println("  [to another app] " + started.intent.getAction() + " " + started.intent.getDataString() + " " + started.intent.getExtras());
            }
            return;
        }
        for (Iterator<Screen> it = stack.descendingIterator(); it.hasNext(); ) {
            Screen screen = it.next();
            Activity activity = screen.controller.get();
            if (activity.isFinishing()) {
                boolean wasTop = screen == stack.getLast();
                it.remove();
                screen.controller.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    Screen below = stack.getLast();
                    if (screen.requestCode >= 0) {
                        shadowOf(below.controller.get()).callOnActivityResult(screen.requestCode,
                                shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                    }
                    below.controller.restart().resume();
                }
                return;
            }
        }
    }

    /** The dialogs showing over the top screen, the latest first. */
    private List<Dialog> openDialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !stack.isEmpty() && activityOf(dialog.getContext()) == stack.getLast().controller.get()) {
                open.add(0, dialog);
            }
        }
        return open;
    }

    private static Context activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private void back() throws Exception {
        List<Dialog> dialogs = openDialogs();
        if (!dialogs.isEmpty()) {
            dialogs.get(0).onBackPressed();
        } else if (!stack.isEmpty()) {
            stack.getLast().controller.get().onBackPressed();
        }
        settle(2000);
    }

    private void tap(String name) throws Exception {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : openDialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            roots.add(stack.getLast().controller.get().getWindow().getDecorView());
        }
        for (View root : roots) {
            View view = find(root, name, true, false);
            if (view == null) {
                view = find(root, name, false, true);
            }
            if (view == null) {
                view = find(root, name, false, false);
            }
            if (view != null) {
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                // performClick runs the view's click handling without any touch events, unlike a
                // finger tap, which delivers a press and a release first.
                view.performClick();
                settle(2000);
                return;
            }
        }
        throw new AssertionError("Nothing on the screen to tap named '" + name + "'");
    }

    /** A view with this id name, or showing this text (with clickable, only a clickable one). */
    private static View find(View view, String name, boolean byId, boolean clickable) {
        if (!view.isShown()) {
            return null;
        }
        if (byId && view.getId() != View.NO_ID) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(name)) {
                    return view;
                }
            } catch (RuntimeException noName) {
                // a view id made in code has no name
            }
        }
        if (!byId && (!clickable || view.isClickable()) && view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name, byId, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void report(String step) throws Exception {
        System.out.println("== after " + step);
        if (stack.isEmpty()) {
            System.out.println("[the app is closed]");
            return;
        }
        Activity top = stack.getLast().controller.get();
        View decor = top.getWindow().getDecorView();
        System.out.println("[screen " + top.getClass().getSimpleName() + "]");
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<Dialog> dialogs = openDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View dialogView = dialogs.get(i).getWindow().getDecorView();
            System.out.println("[dialog]");
            printTexts(dialogView);
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f, (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        String file = "target/screen-" + shots++ + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[picture " + file + "]");
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
