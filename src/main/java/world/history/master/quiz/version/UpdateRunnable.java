/*
 * Compares the installed version name with the version read from the store web page for this
 * package. If the listed one is higher, it posts an update prompt through the handler. start runs
 * the check on a new thread. run reads both versions off that thread and passes only the dialog
 * step to the handler, whose thread then touches the views. Any exception is logged and the prompt
 * is skipped, including a null installed name or an unreachable page.
 */
package world.history.master.quiz.version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import world.history.master.quiz.R;

/**
 * Reads, off the main thread, the version that the store lists for this app, and only when it is
 * newer than the installed one tells the user through the handler. Any failure shows nothing.
 */
public class UpdateRunnable implements Runnable {

    /**
     * Captures the first run of dot-separated digits that sits between '>' and '<' after the text
     * 'Current Version'. DOTALL lets the lazy gap cross line breaks. For 'Current
     * Version</div><span>2.10.3 </span>', group 1 is '2.10.3'.
     */
    private static final Pattern LISTED_VERSION =
            Pattern.compile("Current Version.*?>\\s*(\\d+(?:\\.\\d+)*)\\s*<", Pattern.DOTALL);

    private final Activity activity;
    private final Handler handler;

    public UpdateRunnable(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Each call starts a separate thread, so two calls fetch twice and can post two prompts.
     */
    public void start() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            String installed = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName;
            String listed = readListedVersion();
            // A null listed version means the page had no match, and that counts as no update.
            if (listed != null && isNewer(listed, installed)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog();
                    }
                });
            }
        } catch (Exception e) {
            // getMessage can be null, so String.valueOf turns it into the text 'null' and Log.e
            // still gets a string.
            Log.e("UpdateRunnable", String.valueOf(e.getMessage()));
        }
    }

    private String readListedVersion() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()).openConnection();
        // Both timeouts are ten seconds, which limits how long the background thread waits before
        // the exception path ends the check.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token. An empty body has no token, and the pattern then runs on empty
            // text and finds nothing.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            Matcher matcher = LISTED_VERSION.matcher(scanner.hasNext() ? scanner.next() : "");
            return matcher.find() ? matcher.group(1) : null;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Splits both names on runs of non-digits and compares the numbers left to right, treating
     * missing parts as 0. For example, '1.10' against '1.9' gives 10 > 9, so true, while '2.0'
     * against '2' ties everywhere, so false. The '0' prefix lets the empty part left by a leading
     * non-digit parse as 0. A part too large for int throws, and run catches it.
     */
    private static boolean isNewer(String listed, String installed) {
        String[] a = listed.split("\\D+"), b = installed.split("\\D+");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt("0" + a[i]) : 0;
            int y = i < b.length ? Integer.parseInt("0" + b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private void showUpdateDialog() {
        // The check can finish after the user has left the screen, so nothing is shown on a
        // finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of " + activity.getResources().getString(R.string.app_name) + " is out.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This uses a market: URI, which opens only where an installed app handles
                        // that scheme, unlike the https link used by the rate dialog.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
