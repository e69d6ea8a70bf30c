/*
 * Builds a two-button alert over the stored activity each time showDefaultDialog runs, and keeps
 * no other state between calls.
 */
package world.history.master.quiz.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import world.history.master.quiz.R;

/**
 * Asks the user to rate the app; the rate button opens the app's store listing.
 */
public class Reviews {

    private final Activity activity;

    public Reviews(Activity activity) {
        this.activity = activity;
    }

    public void showDefaultDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("Rate " + activity.getResources().getString(R.string.app_name))
                .setMessage("If you enjoy this quiz, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The listing link is a web URL built from the running package name, so
                        // any app that handles https links can open it. An alert button press also
                        // closes the dialog, so no dismiss call is needed here.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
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
