/*
 * Runs the settings screen, whose buttons add lives, open a review dialog, send feedback by email,
 * share the app's store link, go back, or reset progress. The life count is kept in the database
 * under "life", read with checkScore and written with updatedetails. The plus button either shows
 * a loaded rewarded video, whose onRewarded callback adds five lives, or adds one life at once
 * when no ad is loaded. The ad is requested once in onCreate, and it is destroyed in onDestroy,
 * where the database handle is closed.
 */
package world.history.master.quiz.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

import world.history.master.quiz.MainActivity;
import world.history.master.quiz.R;
import world.history.master.quiz.databases.DataBaseHandler;
import world.history.master.quiz.dialog.Reviews;

public class SettiingPage extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Obtained in onCreate with this activity as its listener, so reward and load-failure results
     * arrive in the callback methods below.
     */
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Holds the last life count read from the database; each grant reads it again with checkScore
     * before adding, so the stored value decides the result.
     */
    int sqlLife=0;
    /**
     * Opened in onCreate and closed in onDestroy; used by the plus button and by onRewarded.
     */
    DataBaseHandler dataBaseHandler;

    ImageView rateus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        dataBaseHandler=new DataBaseHandler(this);

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this, getResources().getString(R.string.rewarded_app_id));
        // The listener is attached before loadRewardedVideoAd runs, so the result of that load
        // reaches the callbacks of this activity.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        rateus=findViewById(R.id.rateus);
        loadRewardedVideoAd();

        ImageView plus=findViewById(R.id.plus);
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with no ad loaded and a stored count of 3, the count becomes 4; when an
                // ad is shown, the count changes only later, in onRewarded, by five.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
                else{
                    sqlLife=dataBaseHandler.checkScore("life");
                    dataBaseHandler.updatedetails("life",sqlLife+1);
                }
            }
        });

        // Rate us opens the review dialog.
        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Reviews(SettiingPage.this).showDefaultDialog();
            }
        });

        ImageView writeUs=findViewById(R.id.writeus);
        writeUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject is the app name followed by " Feedback" and the body is empty;
                // shareToGMail chooses the mail app.
                shareToGMail(new String[]{"feedback@quizapp.example"}, getResources().getString(R.string.app_name)+" Feedback", "", SettiingPage.this);
            }
        });

        ImageView shareUs=findViewById(R.id.shareus);
        shareUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The body and the subject both carry the store page address built from
                // getPackageName, so the shared link follows the package of the running build.
                String shareBody = "Hi, I am using "+getResources().getString(R.string.app_name) +" awesome app for " +getResources().getString(R.string.app_name)+". you should download it too. https://play.google.com/store/apps/details?id=" +getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,"https://play.google.com/store/apps/details?id=" +getPackageName());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

            }
        });
        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView reset=findViewById(R.id.reset);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder;
                // From Lollipop on, the dialog uses the light Material alert theme; older devices
                // get the default dialog theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(SettiingPage.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(SettiingPage.this);
                }
                builder.setTitle("Reset")
                        .setMessage("Are you sure you want to reset?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // This local handler shadows the field and is used only for the
                                // three reset writes below.
                                DataBaseHandler dataBaseHandler=new DataBaseHandler(SettiingPage.this);
                                // Runs the two column updates of DataBaseHandler, then stores zero
                                // lives.
                                dataBaseHandler.updateColumn();
                                dataBaseHandler.updateColumnA();
                                dataBaseHandler.updatedetails("life",0);
                                Intent i=new Intent(SettiingPage.this,MainActivity.class);
                                // With CLEAR_TOP, if MainActivity is already in the task, the
                                // activities above it, this one included, are finished, so the
                                // user lands on the main screen and not back here.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is destroyed with this activity as its context, and the field's database handle
        // is closed; the handler made in the reset dialog is a separate object.
        mRewardedVideoAd.destroy(this);
        dataBaseHandler.close();
    }

    /**
     * Only onCreate calls this, and the closed callback does not reload, so once the ad has been
     * shown and is no longer loaded, the plus button takes the one-life path.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getResources().getString(R.string.rewarded_unit_id),
                new AdRequest.Builder().build());
    }

    /**
     * Loading, opening, starting, closing and leaving the app change nothing; only onRewarded and
     * onRewardedVideoAdFailedToLoad act.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {


    }

    @Override
    public void onRewardedVideoAdClosed() {


    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Reads the stored count again, so one-life grants made earlier are kept; for example, a
        // stored 4 becomes 9.
        sqlLife=dataBaseHandler.checkScore("life");
        int newLife=sqlLife+5;
        dataBaseHandler.updatedetails("life",newLife);
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {


    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        // Shows only a toast; with no ad loaded, each tap on plus then adds one life.
        Toast.makeText(SettiingPage.this,"Failed to load video ad. Try later.", Toast.LENGTH_SHORT).show();
    }
    /**
     * Builds a plain-text ACTION_SEND with the recipients, subject and body, then asks
     * PackageManager for every activity that can handle it. If one has a package ending in ".gm"
     * or a class name containing "gmail", the intent is pinned to that component.
     */
    public void shareToGMail(String[] email, String subject, String content, Context context) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);


        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        // Every match overwrites best, so the last match in the list returned by
        // queryIntentActivities wins.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        // When nothing matched, the intent stays unpinned and the system picks among the apps that
        // handle it.
        context.startActivity(emailIntent);
    }
}
