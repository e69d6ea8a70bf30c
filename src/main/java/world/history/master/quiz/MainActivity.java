/*
 * Serves as the quiz's home screen. It reads per-mode progress from DataBaseHandler and opens the
 * simple, timed and hard quiz screens or the settings screen, playing a click sound each time.
 * When a quiz screen returns, it refreshes that mode's progress label. At start-up it also starts
 * UpdateRunnable, requests a remote house-ad description, and creates and then loads an
 * interstitial ad. Back presses pass through a small state machine: a house ad first if one was
 * fetched, otherwise the interstitial if it is ready, and finally an exit confirmation dialog.
 */
package world.history.master.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import dmax.dialog.SpotsDialog;

import org.json.JSONObject;

import world.history.master.quiz.app.MyKeyKt;
import world.history.master.quiz.databases.DataBaseHandler;
import world.history.master.quiz.version.UpdateRunnable;
import world.history.master.quiz.view.FullScreenAdsActivity;
import world.history.master.quiz.view.HardQuiz;
import world.history.master.quiz.view.SettiingPage;
import world.history.master.quiz.view.SimpleQuiz;
import world.history.master.quiz.view.TimeQuiz;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView quiz, timeQuiz, hardQuiz, setting;
    private DataBaseHandler db;
    /**
     * Request codes passed to startActivityForResult in onClick and matched in onActivityResult to
     * choose which progress label to refresh.
     */
    public static final int SIMPLE_CODE = 1, TIME_CODE = 2, HARD_CODE = 3;
    private Context context = this;
    private MediaPlayer mp;
    /**
     * Set once the house ad has been launched, so every later back press goes straight to the exit
     * dialog.
     */
    private boolean AD_SHOWN = false;
    /**
     * Filled asynchronously by fetchAdsData. Until a response arrives, or if it fails, they keep
     * "0" and null, which keeps the house-ad branch of onBackPressed closed.
     */
    private String AD_IMAGE_URL = null, AD_URL = null, AD_STATUS = "0";
    private SpotsDialog alertDialog;
    /**
     * Stays null until launchAds runs, and both loadInterstitial and showInterstitial call methods
     * on it, so launchAds must run first.
     */
    private InterstitialAd interstitialAds = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        // Shared click sound, replaced by a fresh instance in onClick while still playing and
        // released in onDestroy.
        mp = MediaPlayer.create(context, R.raw.sound);

        AdView mAdViews = findViewById(R.id.adView);
        AdRequest adRequestMain = new AdRequest.Builder().build();
        mAdViews.loadAd(adRequestMain);

        quiz = findViewById(R.id.quiz);
        timeQuiz=findViewById(R.id.time_quiz);
        hardQuiz=findViewById(R.id.hard_quiz);
        setting = findViewById(R.id.setting);

        quiz.setOnClickListener(this);
        timeQuiz.setOnClickListener(this);
        hardQuiz.setOnClickListener(this);
        setting.setOnClickListener(this);

        db = new DataBaseHandler(this);

        TextView simple = findViewById(R.id.quizprogress);
        // The counts come back as Strings and are joined directly, e.g. "Progress : 12/150".
        // Simple and timed share the total from getQuestionsCount, while hard uses getHardCount.
        simple.setText("Progress : " + db.getSolvedCount() + "/" + db.getQuestionsCount());

        TextView timeQuiz = findViewById(R.id.timeprogress);
        timeQuiz.setText("Progress : " + db.getSolvedTimeCount() + "/" + db.getQuestionsCount());

        TextView hard=findViewById(R.id.hardprogress);
        hard.setText("Progress : "+db.getHardSolved()+"/"+db.getHardCount());

        UpdateRunnable runnable = new UpdateRunnable(this, new Handler());
        runnable.start();

        // Returns at once; Volley delivers the response later on the main thread, so the ad fields
        // may still be unset when the user first presses back.
        fetchAdsData();
        // Must come before loadInterstitial, which calls loadAd on the object created here.
        launchAds();
        loadInterstitial();
    }

    @Override
    public void onBackPressed() {
        // House-ad branch: needs an image URL and a status other than "0", both set only by a
        // successful fetch, and runs at most once because AD_SHOWN is set below.
        if (AD_IMAGE_URL != null && !AD_STATUS.equals("0") && !AD_SHOWN) {
            alertDialog = new SpotsDialog(this, R.style.Interstitial_Alert);
            alertDialog.show();
            setCustomAlertDialog();
            AD_SHOWN = true;
            // The spinner is shown and dismissed around the launch, so it only flashes while
            // FullScreenAdsActivity starts.
            startActivity(new Intent(MainActivity.this, FullScreenAdsActivity.class).putExtra("IMGURL", AD_IMAGE_URL).putExtra("URL", AD_URL));
            alertDialog.dismiss();

        } else if (AD_SHOWN) {
            showExitDialog();
        } else {
            // No house ad is pending, so the interstitial is tried; showInterstitial itself falls
            // back to the exit dialog when no ad has loaded.
            showInterstitial();
        }
    }

    /**
     * Centres the loading dialog, lets the user cancel it, and keeps the screen on while it is
     * visible.
     */
    private void setCustomAlertDialog(){
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.setCancelable(true);
        alertDialog.setInverseBackgroundForced(false);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void showInterstitial(){
        if (interstitialAds.isLoaded()){
            alertDialog = new SpotsDialog(this, R.style.Interstitial_Alert);
            alertDialog.show();
            setCustomAlertDialog();
            // The spinner stays up for 800 ms before the ad appears; closing the ad then triggers
            // onAdClosed in launchAds, which opens the exit dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    interstitialAds.show();
                }
            }, 800);


        }else {
            showExitDialog();
        }
    }

    public void loadInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAds.loadAd(adRequest);
    }

    private void launchAds(){
        interstitialAds = new InterstitialAd(this);
        interstitialAds.setAdUnitId(getResources().getString(R.string.interstitial_id));
        // Only onAdClosed adds behaviour; the other overrides just call super.
        interstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Makes the back press that showed the ad still end at the exit question once the
                // ad is dismissed.
                showExitDialog();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private void fetchAdsData() {

        StringRequest ads = new StringRequest(StringRequest.Method.GET, MyKeyKt.getADS(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing key throws JSONException, and a non-string value throws
                    // ClassCastException before the assignment; both are caught below and leave
                    // AD_STATUS unchanged.
                    AD_STATUS = (String) jsonObject.get("status");
                    // The URLs are read only for status "1"; with any other status AD_IMAGE_URL
                    // stays null, so no house ad is shown.
                    if (AD_STATUS.equals("1")) {
                        AD_IMAGE_URL = (String) jsonObject.get("img_url");
                        AD_URL = (String) jsonObject.get("ad_url");
                    }
                } catch (Exception e) {
                    Log.e("robinlogs", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("robinlogs", String.valueOf(error.getMessage()));
            }
        });
        // A new request queue is built for this single request; fetchAdsData is called only from
        // onCreate.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        queue.add(ads);
    }

    private void showExitDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.app_name));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setMessage("Would you like to exit?");
        // "Yes" sits on the negative button and finishes the activity, while "Not now" on the
        // positive button only dismisses the dialog.
        dialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        dialog.setPositiveButton("Not now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mp may have been replaced in onClick, so only the current instance is released here.
        if (mp != null) mp.release();
        db.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are ignored, so the label is refreshed every time a quiz screen
        // returns, whatever its result.
        switch (requestCode) {
            case SIMPLE_CODE:
                TextView solvedText = findViewById(R.id.quizprogress);
                solvedText.setText("Progress : " + db.getSolvedCount() + "/" + db.getQuestionsCount());
                break;
            case TIME_CODE:
                TextView timeText = findViewById(R.id.timeprogress);
                timeText.setText("Progress : " + db.getSolvedTimeCount() + "/" + db.getQuestionsCount());
                break;
            case HARD_CODE:
                TextView hardText = findViewById(R.id.hardprogress);
                hardText.setText("Progress : " + db.getHardSolved() + "/" + db.getHardCount());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quiz:
                try {
                    // A stopped MediaPlayer cannot be started again without preparing it, so a
                    // still-playing sound is stopped, released and recreated before restarting
                    // from the beginning. Any exception is only printed, so the screen below still
                    // opens.
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.release();
                        mp = MediaPlayer.create(context, R.raw.sound);
                    }
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivityForResult(new Intent(this, SimpleQuiz.class), SIMPLE_CODE);
                break;
            case R.id.time_quiz:
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.release();
                        mp = MediaPlayer.create(context, R.raw.sound);
                    }
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivityForResult(new Intent(this, TimeQuiz.class), TIME_CODE);
                break;
            case R.id.hard_quiz:
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.release();
                        mp = MediaPlayer.create(context, R.raw.sound);
                    }
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                startActivityForResult(new Intent(this, HardQuiz.class), HARD_CODE);
                break;
            case R.id.setting:
                try {
                    if (mp.isPlaying()) {
                        mp.stop();
                        mp.release();
                        mp = MediaPlayer.create(context, R.raw.sound);
                    }
                    mp.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Started without a request code, so returning from settings refreshes no label.
                startActivity(new Intent(this, SettiingPage.class));
                break;
        }
    }
}
