/*
 * Runs a timed quiz over questions from DataBaseHandler.getAllTimeQuestion, shuffled once and
 * shown one at a time with a 31-second countdown, while keeping a "life" value written back
 * through updatedetails. setQuestionView shows the question at index i and restarts the timer. The
 * onClick handler checks an option and shows button1 on a right answer, and button1 advances i,
 * marks the question solved and calls setQuestionView again. The life panel reveals the answer at
 * a cost of two, and expiry of the timer reveals it and lowers life by three. Once life is -10 or
 * lower, DialogStop is shown instead of play going on; past the last question a congratulations
 * dialog closes the activity.
 */
package world.history.master.quiz.view;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Slide;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import world.history.master.quiz.R;
import world.history.master.quiz.databases.DataBaseHandler;
import world.history.master.quiz.dialog.DialogStop;
import world.history.master.quiz.model.QuizModel;

public class TimeQuiz extends AppCompatActivity implements View.OnClickListener {
    /**
     * answer is a view holding the current correct answer text; every right or wrong check
     * compares an option's displayed text against it, ignoring case, not against the model.
     */
    TextView question, suggestion1, suggestion2, suggestion3, suggestion4, answer;
    /**
     * Shuffled once in onCreate; its order then fixes the sequence of questions for this visit.
     */
    List<QuizModel> quizModelList;
    DataBaseHandler dataBaseHandler;
    /**
     * i is the index of the shown question in quizModelList; score holds the parsed solved count
     * from the database.
     */
    int i = 0, score;
    Button button1;
    TextView totalLife;
    /**
     * In-memory copy of the stored "life" value; play continues only while it is above -10, and
     * changes are saved through updatedetails.
     */
    int sqlLife;
    /**
     * Sound players for right and wrong answers; each is released and recreated when a new tap
     * arrives while it is still playing.
     */
    MediaPlayer mpright, mpwrong;
    LinearLayout linear_layout_life;
    /**
     * Built once in onCreate and restarted by setQuestionView for each question, so it must exist
     * before the first setQuestionView call.
     */
    private CountDownTimer mCountDown;
    /**
     * Total countdown in milliseconds (31 × 1000 = 31000), ticking every 1000 ms.
     */
    int time = 31 * 1000;
    TextView timerText;
    /**
     * Copy of the current answer, read only by the debug log in the life panel handler.
     */
    String tempAns;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_quiz);
        dataBaseHandler = new DataBaseHandler(this);
        quizModelList = new ArrayList<>();
        answer = findViewById(R.id.answer);
        question = findViewById(R.id.question);
        suggestion1 = findViewById(R.id.suggestion1);
        suggestion2 = findViewById(R.id.suggestion2);
        suggestion3 = findViewById(R.id.suggestion3);
        suggestion4 = findViewById(R.id.suggestion4);
        button1 = findViewById(R.id.button1);
        mpright = MediaPlayer.create(this, R.raw.right);
        mpwrong = MediaPlayer.create(this, R.raw.wrong);
        sqlLife = dataBaseHandler.checkScore("life");
        totalLife = findViewById(R.id.totalLife);
        linear_layout_life = findViewById(R.id.linear_layout_life);
        timerText = findViewById(R.id.textView1);
        quizModelList = dataBaseHandler.getAllTimeQuestion();
        // getSolvedTimeCount returns text, so it is parsed; a non-numeric value throws
        // NumberFormatException here.
        score = Integer.parseInt(dataBaseHandler.getSolvedTimeCount());
        // Shuffled before the first setQuestionView so each opening presents a new order.
        Collections.shuffle(quizModelList);
        sqlLife = dataBaseHandler.checkScore("life");
        totalLife.setText("" + sqlLife);
        // Above -10 the life value is saved unchanged and shown; at -10 or lower (for example -10
        // itself) DialogStop appears, though the rest of setup still runs.
        if (sqlLife > -10) {
            dataBaseHandler.updatedetails("life", sqlLife);
            totalLife.setText("" + sqlLife);
        } else {
            new DialogStop(this).show();
        }
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the current countdown so its onFinish cannot take three lives while the
                // next question is loading.
                mCountDown.cancel();
                // Moving on raises the index and grants one life; with life at 4 it becomes 5, is
                // saved and is shown.
                i++;
                sqlLife++;
                dataBaseHandler.updatedetails("life", sqlLife);
                totalLife.setText("" + sqlLife);
                // The hidden id view still holds the previous question's id, because
                // setQuestionView has not yet run; the local i shadows the field and marks that
                // question solved.
                TextView id = findViewById(R.id.id);
                int i = Integer.parseInt(id.getText().toString());
                dataBaseHandler.updateStatusTime(i);
                if (sqlLife > -10) {
                    setQuestionView();
                } else {
                    new DialogStop(TimeQuiz.this).show();
                }
                // Cleared after the new countdown started; its next tick overwrites this text.
                timerText.setText("0");
            }
        });
        linear_layout_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing button1 lets the player move on after seeing the answer.
                button1.setVisibility(View.VISIBLE);
                // Revealing the answer costs two lives, saved and shown at once.
                sqlLife = sqlLife - 2;
                dataBaseHandler.updatedetails("life", sqlLife);
                totalLife.setText("" + sqlLife);
                Log.i("quizdebugextra", suggestion1.getText().toString() + "  " + tempAns);
                // Marks the first option whose text equals the answer, ignoring case, with the
                // correct icon; if none matches, no icon appears.
                if (suggestion1.getText().toString().equalsIgnoreCase(answer.getText().toString())) {
                    findViewById(R.id.img1).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img1)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                } else if (suggestion2.getText().toString().equalsIgnoreCase(answer.getText().toString())) {
                    findViewById(R.id.img2).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img2)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                } else if (suggestion3.getText().toString().equalsIgnoreCase(answer.getText().toString())) {
                    findViewById(R.id.img3).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img3)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                } else if (suggestion4.getText().toString().equalsIgnoreCase(answer.getText().toString())) {
                    findViewById(R.id.img4).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img4)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                }
                // A playing MediaPlayer is stopped, released and recreated, because
                // MediaPlayer.create returns a player ready to start while a stopped one is not.
                try {
                    if (mpright.isPlaying())
                    {
                        mpright.stop();
                        mpright.release();
                        mpright = MediaPlayer.create(TimeQuiz.this, R.raw.right);
                    }
                    mpright.start();
                } catch (Exception err) {err.printStackTrace();}
                // Blocks a second paid reveal on the same question; setQuestionView enables it
                // again.
                linear_layout_life.setClickable(false);
            }
        });

        // Requests a banner ad into the layout's adView.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        mCountDown = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                // Seconds within the current minute: total seconds minus whole minutes in seconds.
                // At 31000 ms left this is 31 − 0 = 31; since the timer starts at 31 s, the minute
                // part stays 0.
                long second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                timerText.setText(String.format("%d sec", second));
            }

            public void onFinish() {
                // A visible button1 means the question was already answered or revealed, so expiry
                // does nothing then. Otherwise three lives come off in memory only; they are saved
                // with the next updatedetails call, for example when button1 is tapped.
                if (button1.getVisibility() != View.VISIBLE) {
                    sqlLife = sqlLife - 3;
                    if (suggestion1.getText().toString().equalsIgnoreCase(answer.getText().toString())) {
                        findViewById(R.id.img1).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img1)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                    } else if (suggestion2.getText().toString().equalsIgnoreCase(answer.getText().toString())) {
                        findViewById(R.id.img2).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img2)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                    } else if (suggestion3.getText().toString().equalsIgnoreCase(answer.getText().toString())) {
                        findViewById(R.id.img3).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img3)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                    } else if (suggestion4.getText().toString().equalsIgnoreCase(answer.getText().toString())) {
                        findViewById(R.id.img4).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.img4)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                    }
                    cancel();
                    try {
                        if (mpright.isPlaying()) {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(TimeQuiz.this, R.raw.right);
                        }
                        mpright.start();
                    } catch (Exception err) { err.printStackTrace(); }
                    // Shows button1 so the player can continue after time runs out.
                    button1.setVisibility(View.VISIBLE);
                }
            }
        };
        // Called only after mCountDown is assigned, because setQuestionView starts it.
        setQuestionView();
        TextView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 tells the caller the player left through the back view.
                setResult(2, new Intent());
                finish();
            }
        });
    }

    /**
     * Resets per-question state: enables the reveal, hides button1 and the four icons, and
     * animates the container. It restarts the countdown, then either fills the views from the
     * entry at i or, past the end, hides the question area and shows the closing dialog.
     */
    private void setQuestionView() {
        linear_layout_life.setClickable(true);
        button1.setVisibility(View.GONE);
        ViewGroup transitionsContainer = findViewById(R.id.myquest);
        // A 2000 ms fade plus slide from the right, applied to changes made inside myquest after
        // beginDelayedTransition.
        TransitionSet set = new TransitionSet()
                .setDuration(2000)
                .addTransition(new Fade())
                .addTransition(new Slide(Gravity.RIGHT));
        TransitionManager.beginDelayedTransition(transitionsContainer, set);
        findViewById(R.id.img1).setVisibility(View.GONE);
        findViewById(R.id.img2).setVisibility(View.GONE);
        findViewById(R.id.img3).setVisibility(View.GONE);
        findViewById(R.id.img4).setVisibility(View.GONE);
        mCountDown.start();
        // With 20 questions, indexes 0 to 19 are shown and i equal to 20 ends the quiz.
        if (quizModelList.size() > i) {
            score = Integer.parseInt(dataBaseHandler.getSolvedTimeCount());
            try {
                tempAns = quizModelList.get(i).getAns();
            } catch (ArrayIndexOutOfBoundsException e) {
            }
            question.setText(quizModelList.get(i).getQuestion());
            TextView id = findViewById(R.id.id);
            // Kept in a view so button1's handler can read the id and mark the question solved.
            id.setText(quizModelList.get(i).getId());
            // Options and answer both go through Html.fromHtml, so the displayed texts compared in
            // onClick are converted the same way.
            suggestion1.setText(Html.fromHtml(quizModelList.get(i).getOptA()));
            suggestion2.setText(Html.fromHtml(quizModelList.get(i).getOptB()));
            suggestion3.setText(Html.fromHtml(quizModelList.get(i).getOptC()));
            suggestion4.setText(Html.fromHtml(quizModelList.get(i).getOptD()));
            answer.setText(Html.fromHtml(quizModelList.get(i).getAns()));
            suggestion1.setOnClickListener(this);
            suggestion2.setOnClickListener(this);
            suggestion3.setOnClickListener(this);
            suggestion4.setOnClickListener(this);
        } else {
            findViewById(R.id.quest).setVisibility(View.GONE);
            showDialog();
        }
    }

    /**
     * Its OK button dismisses the dialog and finishes without setResult, so the caller gets the
     * default cancelled result rather than code 2.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.congrats_dialog);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Shared handler for the four option views, each case following the same steps. On a match it
     * plays the right sound, shows button1 and the correct icon. On a mismatch while life is above
     * -10 it plays the wrong sound, shows the wrong icon, and saves and shows one life less.
     * Otherwise it shows DialogStop. A wrong answer neither stops the timer nor advances, so the
     * player may try again. After a right answer the running timer's onFinish skips its penalty
     * because button1 is visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggestion1:
                Log.i("quizdebug", suggestion1.getText().toString() + "  " + quizModelList.get(i).getAns());
                if (answer.getText().toString().equalsIgnoreCase(suggestion1.getText().toString())) {
                    try {
                        if (mpright.isPlaying()) {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(this, R.raw.right);
                        }
                        mpright.start();
                    } catch (Exception err) {err.printStackTrace();}
                    button1.setVisibility(View.VISIBLE);
                    findViewById(R.id.img1).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img1)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                } else if (sqlLife > -10) {
                    try {
                        if (mpwrong.isPlaying())
                        {
                            mpwrong.stop();
                            mpwrong.release();
                            mpwrong = MediaPlayer.create(this, R.raw.wrong);
                        }
                        mpwrong.start();
                    } catch (Exception err) {err.printStackTrace();}
                    findViewById(R.id.img1).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img1)).setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                    // For example life 0 becomes -1, is saved and is shown.
                    sqlLife--;
                    dataBaseHandler.updatedetails("life", sqlLife);
                    totalLife.setText("" + sqlLife);
                } else {
                    new DialogStop(TimeQuiz.this).show();
                }
                break;
            case R.id.suggestion2:
                Log.i("quizdebug", suggestion2.getText().toString() + "  " + quizModelList.get(i).getAns());
                if (answer.getText().toString().equalsIgnoreCase(suggestion2.getText().toString())) {
                    try {
                        if (mpright.isPlaying())
                        {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(this, R.raw.right);
                        }
                        mpright.start();
                    } catch (Exception err) {err.printStackTrace();}
                    button1.setVisibility(View.VISIBLE);
                    findViewById(R.id.img2).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img2)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                } else if (sqlLife > -10) {
                    try {
                        if (mpwrong.isPlaying())
                        {
                            mpwrong.stop();
                            mpwrong.release();
                            mpwrong = MediaPlayer.create(this, R.raw.wrong);
                        }
                        mpwrong.start();
                    } catch (Exception err) {err.printStackTrace();}
                    findViewById(R.id.img2).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img2)).setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                    sqlLife--;
                    dataBaseHandler.updatedetails("life", sqlLife);
                    totalLife.setText("" + sqlLife);
                } else {
                    new DialogStop(TimeQuiz.this).show();
                }
                break;
            case R.id.suggestion3:
                Log.i("quizdebug", suggestion3.getText().toString() + "  " + quizModelList.get(i).getAns());
                if (answer.getText().toString().equalsIgnoreCase(suggestion3.getText().toString())) {

                    try {
                        if (mpright.isPlaying())
                        {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(this, R.raw.right);
                        }
                        mpright.start();
                    } catch (Exception err) {err.printStackTrace();}
                    button1.setVisibility(View.VISIBLE);
                    findViewById(R.id.img3).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img3)).setImageDrawable(getResources().getDrawable(R.drawable.correct));

                } else if (sqlLife > -10) {
                    try {
                        if (mpwrong.isPlaying())
                        {
                            mpwrong.stop();
                            mpwrong.release();
                            mpwrong = MediaPlayer.create(this, R.raw.wrong);
                        }
                        mpwrong.start();
                    } catch (Exception err) {err.printStackTrace();}
                    findViewById(R.id.img3).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img3)).setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                    sqlLife--;
                    dataBaseHandler.updatedetails("life", sqlLife);
                    totalLife.setText("" + sqlLife);
                } else {
                    new DialogStop(TimeQuiz.this).show();
                }
                break;
            case R.id.suggestion4:
                Log.i("quizdebug", suggestion4.getText().toString() + "  " + quizModelList.get(i).getAns());
                if (answer.getText().toString().equalsIgnoreCase(suggestion4.getText().toString())) {
                    try {
                        if (mpright.isPlaying()) {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(this, R.raw.right);
                        }
                        mpright.start();
                    } catch (Exception err) {err.printStackTrace();}
                    button1.setVisibility(View.VISIBLE);
                    findViewById(R.id.img4).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img4)).setImageDrawable(getResources().getDrawable(R.drawable.correct));

                } else if (sqlLife > -10) {
                    try {
                        if (mpwrong.isPlaying())
                        {
                            mpwrong.stop();
                            mpwrong.release();
                            mpwrong = MediaPlayer.create(this, R.raw.wrong);
                        }
                        mpwrong.start();
                    } catch (Exception err) {err.printStackTrace();}
                    findViewById(R.id.img4).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.img4)).setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                    sqlLife--;
                    dataBaseHandler.updatedetails("life", sqlLife);
                    totalLife.setText("" + sqlLife);
                } else {
                    new DialogStop(TimeQuiz.this).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 2 is set before super.onBackPressed() finishes the activity, and matches the
        // back view's result. The caller receives the same code either way.
        setResult(2, new Intent());
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown keeps onFinish from running after the screen is gone; the
        // players and database helper are released with it.
        mCountDown.cancel();
        if (mpright != null) mpright.release();
        if (mpwrong != null) mpwrong.release();
        dataBaseHandler.close();
    }
}
