/*
 * Runs a multiple-choice quiz over the question list read from DataBaseHandler, one question at a
 * time, with a life count stored under "life". setQuestionView shows the question at index i and
 * hides the markers and the next button. Tapping an option in onClick marks it right, which
 * reveals button1, or wrong, which costs a life. button1 records the shown question with
 * updateStatus, gives one life back and moves to the next question. The reveal area costs two
 * lives and marks the answer. When lives are -10 or fewer, DialogStop appears in place of the
 * usual step, and after the last question a congratulations dialog closes the screen.
 */
package world.history.master.quiz.view;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

import java.util.List;

import world.history.master.quiz.R;
import world.history.master.quiz.databases.DataBaseHandler;
import world.history.master.quiz.dialog.DialogStop;
import world.history.master.quiz.model.QuizModel;

public class SimpleQuiz extends AppCompatActivity implements View.OnClickListener {


    /**
     * id shows the current question's id as text; button1 parses it back to an int for
     * updateStatus, so it must hold digits.
     */
    TextView id,question,suggestion1,suggestion2,suggestion3,suggestion4;
    /**
     * Read once in onCreate; setQuestionView picks the entry at index i.
     */
    List<QuizModel> quizModelList;
    /**
     * Refreshed from getSolvedCount for each question and only written to the log.
     */
    int score;
    Button button1;
    String tempAns;
    /**
     * answer holds the correct answer, rendered from HTML like the options, so each check compares
     * displayed text with displayed text, ignoring case.
     */
    TextView answer,totalLife;
    /**
     * The life count in memory; every change is written back with updatedetails and shown in
     * totalLife. The threshold is -10: above it play goes on, at or below it DialogStop is shown.
     */
    int sqlLife=0;
    LinearLayout linear_layout_life;

    int sdk= Build.VERSION.SDK_INT;
    DataBaseHandler dataBaseHandler;
    /**
     * The sound players are swapped for new instances when one is restarted while playing, and the
     * fields' current instances are released in onDestroy.
     */
    MediaPlayer mpright,mpwrong;

    /**
     * Index into quizModelList of the question on screen; only button1 advances it.
     */
    int i=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_quiz);
        dataBaseHandler=new DataBaseHandler(this);

        answer=findViewById(R.id.answer);
        question = findViewById(R.id.question);
        suggestion1 = findViewById(R.id.suggestion1);
        suggestion2 = findViewById(R.id.suggestion2);
        suggestion3 = findViewById(R.id.suggestion3);
        suggestion4 = findViewById(R.id.suggestion4);
        id = findViewById(R.id.id);
        button1=findViewById(R.id.button1);
        mpright = MediaPlayer.create(this, R.raw.right);
        mpwrong = MediaPlayer.create(this, R.raw.wrong);

        sqlLife=dataBaseHandler.checkScore("life");
        totalLife=findViewById(R.id.totalLife);
        linear_layout_life=findViewById(R.id.linear_layout_life);

        quizModelList = dataBaseHandler.getAllQuestion();
        // getSolvedCount returns text, which is parsed as an int here.
        score=Integer.parseInt(dataBaseHandler.getSolvedCount());
        setQuestionView();

        // Read again after the first question is shown; a stored count of -10 or less opens
        // DialogStop at once, while -9 lets play begin.
        sqlLife=dataBaseHandler.checkScore("life");
        totalLife.setText(""+sqlLife);
        if(sqlLife>-10){
            dataBaseHandler.updatedetails("life",sqlLife );
            totalLife.setText(""+sqlLife);
        }
        else{
            Dialog dialog=new DialogStop(SimpleQuiz.this);
            dialog.show();
        }

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps run in order: the index advances, one life is added and stored, and the
                // question still on screen (its id not yet replaced) is recorded with updateStatus
                // before setQuestionView loads the next. For example, -3 lives become -2.
                i = i + 1;
                sqlLife = sqlLife + 1;
                dataBaseHandler.updatedetails("life", sqlLife);
                totalLife.setText("" + sqlLife);
                dataBaseHandler.updateStatus(Integer.parseInt(id.getText().toString()));
                // Because a life was just added, the next question appears unless the count is
                // still -10 or lower after the tap, that is, unless it was -11 or lower before.
                if (sqlLife > -10) {
                    setQuestionView();
                } else {
                    Dialog dialog = new DialogStop(SimpleQuiz.this);
                    dialog.show();
                }
            }
        });
        // Reveal: costs two lives, saved and shown at once, and marks the correct option.
        linear_layout_life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the next button so the player can go on after the answer is revealed; for
                // example, 1 life becomes -1.
                button1.setVisibility(View.VISIBLE);
                sqlLife=sqlLife-2;
                dataBaseHandler.updatedetails("life", sqlLife);
                totalLife.setText(""+sqlLife);
                // The options are checked in order, ignoring case, and only the first match gets
                // the correct marker; if none matches, no marker appears.
                if (suggestion1.getText().toString().equalsIgnoreCase(answer.getText().toString())){
                    findViewById(R.id.img1).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img1)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                }
                else if(suggestion2.getText().toString().equalsIgnoreCase(answer.getText().toString())){
                    findViewById(R.id.img2).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img2)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                }
                else if(suggestion3.getText().toString().equalsIgnoreCase(answer.getText().toString())){
                    findViewById(R.id.img3).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img3)).setImageDrawable(getResources().getDrawable(R.drawable.correct));
                }
                else if(suggestion4.getText().toString().equalsIgnoreCase(answer.getText().toString())){
                    findViewById(R.id.img4).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img4)).setImageDrawable(getResources().getDrawable(R.drawable.correct));

                }


// The right sound plays only while the count stays above -10; otherwise DialogStop is shown.
if(sqlLife>-10) {
    // A stopped MediaPlayer cannot start again without being prepared, so a player that is still
    // playing is released and replaced by a new one before start.
    try {
        if (mpright.isPlaying()) {
            mpright.stop();
            mpright.release();
            mpright = MediaPlayer.create(SimpleQuiz.this, R.raw.right);
        }
        mpright.start();
    } catch (Exception e) {
        e.printStackTrace();
    }
}
else{
    Dialog dialog=new DialogStop(SimpleQuiz.this);
    dialog.show();
}
                // Reveal stays off until setQuestionView turns it on again, so it can be used once
                // per question.
                linear_layout_life.setClickable(false);
            }

        });

        TextView back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands result code 1 back to the caller, the same code onBackPressed sets.
                setResult(1, new Intent());
                finish();
            }
        });


        // The banner ad is requested at the end of onCreate, after the quiz is set up.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
    private void setQuestionView() {
        // Turns reveal back on, since a reveal on the previous question turned it off.
        linear_layout_life.setClickable(true);

        // Starts a two-second fade-and-slide-from-right on the question container before the views
        // change, so the changes below animate.
        TransitionSet transitionSet2 = new TransitionSet()
                .setDuration(2000)
                .addTransition(new Fade())
                .addTransition(new Slide(Gravity.RIGHT));
        TransitionManager.beginDelayedTransition
                (findViewById(R.id.myquest)
                        , transitionSet2);
        // Hides the markers and the next button, so every question starts unanswered.
        findViewById(R.id.img1).setVisibility(View.GONE);
        findViewById(R.id.img2).setVisibility(View.GONE);
        findViewById(R.id.img3).setVisibility(View.GONE);
        findViewById(R.id.img4).setVisibility(View.GONE);
        button1.setVisibility(View.GONE);
        score=Integer.parseInt(dataBaseHandler.getSolvedCount());
        Log.d("scorevin",quizModelList.size()+"__"+"__"+score);
        // While i is inside the list, the views are filled; once i equals the size (for example i
        // = 10 with 10 questions, or at once with an empty list), the question area is hidden and
        // the congratulations dialog opens.
        if(quizModelList.size() > i) {
            tempAns = quizModelList.get(i).getAns();

            id.setText(quizModelList.get(i).getId());
            question.setText(quizModelList.get(i).getQuestion());
            suggestion1.setText(Html.fromHtml(quizModelList.get(i).getOptA()));
            suggestion2.setText(Html.fromHtml(quizModelList.get(i).getOptB()));
            suggestion3.setText(Html.fromHtml(quizModelList.get(i).getOptC()));
            suggestion4.setText(Html.fromHtml(quizModelList.get(i).getOptD()));
            answer.setText(Html.fromHtml(quizModelList.get(i).getAns()));

            // The same activity listener is set on all four options for each question.
            suggestion1.setOnClickListener(this);
            suggestion2.setOnClickListener(this);
            suggestion3.setOnClickListener(this);
            suggestion4.setOnClickListener(this);
        }
        else {
            findViewById(R.id.quest).setVisibility(View.GONE);
            showDialog();
        }

    }
    /**
     * The congratulations dialog's OK button dismisses it and finishes the activity.
     */
    public void showDialog(){
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.congrats_dialog);
        Button btnOk=dialog.findViewById(R.id.btnOk);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view){
        // Every case follows the same rule: a matching option plays the right sound, gets the
        // correct marker and shows the next button with no change to lives. A wrong option, while
        // lives are above -10, plays the wrong sound, gets the wrong marker and costs one stored
        // life; at -10 or below, DialogStop opens. Options stay clickable, so each extra wrong tap
        // costs another life; for example, -9 becomes -10, and the next wrong tap opens
        // DialogStop.
        switch(view.getId()){
            case R.id.suggestion1:
                if (answer.getText().toString().equalsIgnoreCase(suggestion1.getText().toString())) {

                    try {
                        if (mpright.isPlaying()) {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(SimpleQuiz.this, R.raw.right);
                        }
                        mpright.start();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    button1.setVisibility(View.VISIBLE);
                    findViewById(R.id.img1).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img1)).setImageDrawable(getResources().getDrawable(R.drawable.correct));

                }
                else{

if(sqlLife>-10) {
    try {
        if (mpwrong.isPlaying()) {
            mpwrong.stop();
            mpwrong.release();
            mpwrong = MediaPlayer.create(SimpleQuiz.this, R.raw.wrong);
        }
        mpwrong.start();
    } catch (Exception e) {
        e.printStackTrace();
    }
    findViewById(R.id.img1).setVisibility(View.VISIBLE);
    ((ImageView) findViewById(R.id.img1)).setImageDrawable(getResources().getDrawable(R.drawable.wrong));
    // The lost life is stored at once, so leaving the screen keeps the penalty.
    sqlLife = sqlLife - 1;
    dataBaseHandler.updatedetails("life", sqlLife);
    totalLife.setText("" + sqlLife);
}
else{
    Dialog dialog=new DialogStop(SimpleQuiz.this);
    dialog.show();
}


                }
                break;
            // Same rule as the first option, using the img2 marker.
            case R.id.suggestion2:
                if (answer.getText().toString().equalsIgnoreCase(suggestion2.getText().toString())) {

                    try {
                        if (mpright.isPlaying()) {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(SimpleQuiz.this, R.raw.right);
                        }
                        mpright.start();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    button1.setVisibility(View.VISIBLE);
                    findViewById(R.id.img2).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img2)).setImageDrawable(getResources().getDrawable(R.drawable.correct));


                } else{
if(sqlLife>-10) {
    try {
        if (mpwrong.isPlaying()) {
            mpwrong.stop();
            mpwrong.release();
            mpwrong = MediaPlayer.create(SimpleQuiz.this, R.raw.wrong);
        }
        mpwrong.start();
    } catch (Exception e) {
        e.printStackTrace();
    }
    findViewById(R.id.img2).setVisibility(View.VISIBLE);
    ((ImageView) findViewById(R.id.img2)).setImageDrawable(getResources().getDrawable(R.drawable.wrong));
    sqlLife = sqlLife - 1;
    dataBaseHandler.updatedetails("life", sqlLife);
    totalLife.setText("" + sqlLife);
}
else{
    Dialog dialog=new DialogStop(SimpleQuiz.this);
    dialog.show();
}
                }
                break;
            // Same rule as the first option, using the img3 marker.
            case R.id.suggestion3:
                if (answer.getText().toString().equalsIgnoreCase(suggestion3.getText().toString())) {

                    try {
                        if (mpright.isPlaying()) {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(SimpleQuiz.this, R.raw.right);
                        }
                        mpright.start();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    button1.setVisibility(View.VISIBLE);
                    findViewById(R.id.img3).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img3)).setImageDrawable(getResources().getDrawable(R.drawable.correct));


                } else{
if(sqlLife>-10) {
    try {
        if (mpwrong.isPlaying()) {
            mpwrong.stop();
            mpwrong.release();
            mpwrong = MediaPlayer.create(SimpleQuiz.this, R.raw.wrong);
        }
        mpwrong.start();
    } catch (Exception e) {
        e.printStackTrace();
    }
    findViewById(R.id.img3).setVisibility(View.VISIBLE);
    ((ImageView) findViewById(R.id.img3)).setImageDrawable(getResources().getDrawable(R.drawable.wrong));
    sqlLife = sqlLife - 1;
    dataBaseHandler.updatedetails("life", sqlLife);
    totalLife.setText("" + sqlLife);
}
else{
    Dialog dialog=new DialogStop(SimpleQuiz.this);
    dialog.show();
}
                }
                break;
            // Same rule as the first option, using the img4 marker.
            case R.id.suggestion4:
                if (answer.getText().toString().equalsIgnoreCase(suggestion4.getText().toString())) {

                    try {
                        if (mpright.isPlaying()) {
                            mpright.stop();
                            mpright.release();
                            mpright = MediaPlayer.create(SimpleQuiz.this, R.raw.right);
                        }
                        mpright.start();
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    button1.setVisibility(View.VISIBLE);
                    findViewById(R.id.img4).setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.img4)).setImageDrawable(getResources().getDrawable(R.drawable.correct));


                } else{

if(sqlLife>-10) {

    try {
        if (mpwrong.isPlaying()) {
            mpwrong.stop();
            mpwrong.release();
            mpwrong = MediaPlayer.create(SimpleQuiz.this, R.raw.wrong);
        }
        mpwrong.start();
    } catch (Exception e) {
        e.printStackTrace();
    }
    findViewById(R.id.img4).setVisibility(View.VISIBLE);
    ((ImageView) findViewById(R.id.img4)).setImageDrawable(getResources().getDrawable(R.drawable.wrong));
    sqlLife = sqlLife - 1;
    dataBaseHandler.updatedetails("life", sqlLife);
    totalLife.setText("" + sqlLife);
}
else{
    Dialog dialog=new DialogStop(SimpleQuiz.this);
    dialog.show();
}

                }
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // super finishes the activity and hands back the result, so the result is set before that
        // call; finish() is then called again.
        setResult(1, new Intent());
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fields may hold replacement players created during restarts; the instances they hold
        // now are released here.
        if (mpright != null) mpright.release();
        if (mpwrong != null) mpwrong.release();
        dataBaseHandler.close();
    }
}
