/*
 * Runs the hard-level quiz screen. Questions come from DataBaseHandler.getHardQuestion() in
 * onCreate, and setQuestionView shows them one at a time. For each question it builds one empty
 * slot per answer character and a wrapped grid of shuffled tiles: the answer's letters plus six
 * random filler characters. A tile is tested only against the first empty slot, so slots fill left
 * to right; a miss costs one life, and tapping the life area spends a life to reveal the next
 * letter. Lives are stored in the database under "life" and mirrored in sqlLife, and a count of
 * -10 or below shows DialogStop instead of continuing.
 */
package world.history.master.quiz.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import world.history.master.quiz.R;
import world.history.master.quiz.databases.DataBaseHandler;
import world.history.master.quiz.dialog.DialogStop;
import world.history.master.quiz.model.QuizModel;

/**
 * Fields are shared by the nested click listeners and reset by each setQuestionView call, so Ans,
 * tempAns and the view arrays describe the question most recently shown.
 */
public class HardQuiz extends AppCompatActivity {
    DataBaseHandler dataBaseHandler;
    /**
     * Ordered hard questions; questionIndex walks this list one entry per setQuestionView call.
     */
    List<QuizModel> quizModelList;
    /**
     * tempAns collects the letters placed so far and is compared case-insensitively with Ans to
     * detect completion; suggestionLetters is Ans plus filler, shuffled and uppercased.
     */
    String suggestionLetters, tempAns, Ans;
    /**
     * Answer characters in their stored case, indexed like the slot views; each comparison
     * uppercases both sides.
     */
    char[] cArrayAns;
    TextView question, totalLife, next;
    LinearLayout linear_layout_life;
    /**
     * One view per answer character; the text "||" marks an empty slot and is the sentinel both
     * click handlers search for, so changing it means changing those checks too.
     */
    TextView[] textViewArrayAns;
    JSONObject jsonObject = null;
    JSONArray jsonArray = null;
    JSONObject jsonObject1 = null;
    /**
     * sqlLife mirrors the database "life" value, and the handlers reload it from the database
     * before spending a life. score holds getHardSolved() parsed as an int and is only logged.
     * questionIndex is the index of the next question to display.
     */
    int questionIndex = 0, sqlLife, score, total, screenSize;
    /**
     * The right and wrong players are replaced with fresh instances when restarted mid-clip, and
     * onDestroy releases whichever instances the fields hold at that time.
     */
    MediaPlayer mp, mpright, mpwrong;
    /**
     * Emptied along with the tile and slot containers before the next question is built.
     */
    LinearLayout lastSuggestionRow;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hardquiz);
        question = findViewById(R.id.question);
        linear_layout_life = findViewById(R.id.linear_layout_life);
        totalLife = findViewById(R.id.totalLife);
        quizModelList = new ArrayList<>();
        mp = MediaPlayer.create(this, R.raw.sound);
        mpright = MediaPlayer.create(this, R.raw.right);
        mpwrong = MediaPlayer.create(this, R.raw.wrong);
        next = findViewById(R.id.next);
        dataBaseHandler = new DataBaseHandler(this);
        // Replaces the empty list created above with the hard questions read from the database.
        quizModelList = dataBaseHandler.getHardQuestion();
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The first question is built before sqlLife is read; the hint and wrong-tile paths reload
        // the life count from the database themselves, so they do not depend on this order.
        setQuestionView();
        sqlLife = dataBaseHandler.checkScore("life");
        totalLife.setText(sqlLife + "");
        // A stored count of -10 or lower shows DialogStop over the already built question; for
        // example -9 still allows play, -10 does not.
        if (sqlLife > -10) {
            totalLife.setText(sqlLife + "");
        } else {
            DialogStop dialog = new DialogStop(this);
            dialog.show();
        }

        TextView back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets result code 3, the same code onBackPressed sets, before closing the screen.
                setResult(3, new Intent());
                finish();
            }
        });


        // setting screenSize variable according to screen size
        screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Shown once questionIndex runs past the list; its only button dismisses the dialog and
     * finishes the activity.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(HardQuiz.this);
        dialog.setContentView(R.layout.congrats_dialog);
        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                HardQuiz.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Shows the question at index questionIndex and builds its answer slots and suggestion tiles.
     * When questionIndex has passed the end of the list, it hides the quiz and shows the
     * congratulations dialog instead. questionIndex is incremented on both paths, so every call
     * moves one question forward.
     */
    private void setQuestionView() {
        if (quizModelList.size() > questionIndex) {
            tempAns = "";

            // Parsed with Integer.parseInt, so getHardSolved() must return a decimal string,
            // otherwise this throws.
            score = Integer.parseInt(dataBaseHandler.getHardSolved());
            QuizModel data = quizModelList.get(questionIndex);
            question.setText(data.getQuestion());
            TextView id = findViewById(R.id.id);
            // The id kept in this view's text is parsed back with Integer.parseInt when the
            // question is marked solved, so it must be numeric.
            id.setText(data.getId());
            Ans = data.getAns();

            // Six filler characters are added before shuffling; for example, answer "Rome" gives
            // ten uppercase tiles, R, O, M and E plus six random letters.
            suggestionLetters = shuffle(Ans + getSaltString()).toUpperCase();

            cArrayAns = Ans.toCharArray();

            //answer layout---------------------------------------------------------------------------------------------------------
            final LinearLayout llAns = findViewById(R.id.linear_layout_ans);

            // Rebuilt for each question; the next-button handlers remove the old slot views from
            // llAns before this runs again.
            textViewArrayAns = new TextView[Ans.length()];
            for (int i = 0; i < Ans.length(); i++) {
                final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(10, 10, 10, 10);
                textViewArrayAns[i] = new TextView(this);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    textViewArrayAns[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                } else {
                    textViewArrayAns[i].setBackground(getResources().getDrawable(R.drawable.border));
                }
                textViewArrayAns[i].setGravity(Gravity.CENTER);
                textViewArrayAns[i].setText("||");
                textViewArrayAns[i].setTextColor(Color.parseColor("#e7e4e5"));
                textViewArrayAns[i].setPadding(18, 18, 18, 18);
                textViewArrayAns[i].setTextSize(18);
                textViewArrayAns[i].setLayoutParams(llp);
                llAns.addView(textViewArrayAns[i]);
            }

            final LinearLayout llSuggestion = findViewById(R.id.linear_layout_suggestion);


            char[] arraySuggestion = suggestionLetters.toCharArray();
            // Rows of tiles wrap at three sevenths of the display width; a 1080-pixel-wide display
            // gives a limit of 462 pixels.
            int maxLineWidth = getWindowManager().getDefaultDisplay().getWidth() * 3 / 7;
            int currLineWidth = 0;

            final TextView[] textViewArraySuggestion = new TextView[arraySuggestion.length];
            // Since getSaltString always contributes six characters, this holds for every question
            // and at least six tiles are built.
            if (arraySuggestion.length > 0) {
                LinearLayout mainCurrent = new LinearLayout(this);
                mainCurrent.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
                mainCurrent.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < arraySuggestion.length; i++) {
                    final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.gravity = Gravity.CENTER;
                    llp.setMargins(20, 20, 20, 20);
                    textViewArraySuggestion[i] = new TextView(this);
                    textViewArraySuggestion[i].setGravity(Gravity.CENTER);
                    textViewArraySuggestion[i].setText("" + arraySuggestion[i]);
                    textViewArraySuggestion[i].setTextSize(18);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        textViewArraySuggestion[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                    } else {
                        textViewArraySuggestion[i].setBackground(getResources().getDrawable(R.drawable.border));
                    }
                    textViewArraySuggestion[i].setGravity(Gravity.CENTER);
                    textViewArraySuggestion[i].setTextColor(Color.BLUE);
                    textViewArraySuggestion[i].setPadding(18, 18, 18, 18);
                    textViewArraySuggestion[i].setLayoutParams(llp);
                    // Assigned before the wrap check below, so it holds the row that was current
                    // when the tile was processed, not necessarily the row the tile ends up in.
                    lastSuggestionRow = mainCurrent;
                    // Copied into a final local so the listener can refer to its own tile in the
                    // array.
                    final int finalI = i;
                    textViewArraySuggestion[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the first empty slot is tested, because both outcome branches
                            // end with break; a tile matching a later slot but not the first empty
                            // one counts as a miss.
                            for (int a = 0; a < textViewArrayAns.length; a++) {
                                if (textViewArrayAns[a].getText().toString().equals("||")) {
                                    // Tiles are uppercase while the stored answer may be mixed
                                    // case, hence both sides are uppercased; for "Rome", tile "O"
                                    // matches only once slot 0 already holds "R".
                                    if (Character.toUpperCase(cArrayAns[a]) == Character.toUpperCase(textViewArraySuggestion[finalI].getText().toString().charAt(0))) {
                                        textViewArraySuggestion[finalI].setGravity(Gravity.CENTER);
                                        textViewArraySuggestion[finalI].setPadding(18, 18, 18, 18);
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            textViewArraySuggestion[finalI].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_green));
                                        } else {
                                            textViewArraySuggestion[finalI].setBackground(getResources().getDrawable(R.drawable.border_green));
                                        }
                                        // Flashes the tile green for 900 ms on a background
                                        // thread, then restores the dimmed text and plain border
                                        // through runOnUiThread, since views are changed only on
                                        // the UI thread.
                                        Thread t = new Thread() {

                                            @Override
                                            public void run() {
                                                try {
                                                    if (!isInterrupted()) {
                                                        Thread.sleep(900);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                textViewArraySuggestion[finalI].setTextColor(Color.parseColor("#e7e4e5"));
                                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                                    textViewArraySuggestion[finalI].setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                                                                } else {
                                                                    textViewArraySuggestion[finalI].setBackground(getResources().getDrawable(R.drawable.border));
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (InterruptedException e) {
                                                }
                                            }
                                        };
                                        t.start();
                                        textViewArrayAns[a].setText(textViewArraySuggestion[finalI].getText().toString());
                                        // A used tile can no longer be tapped, so each tile
                                        // supplies at most one letter even when the answer repeats
                                        // that letter.
                                        textViewArraySuggestion[finalI].setClickable(false);
                                        textViewArrayAns[a].setTextColor(Color.BLUE);
                                        tempAns = tempAns + textViewArrayAns[a].getText().toString();

                                        textViewArraySuggestion[finalI].setTextColor(Color.parseColor("#e7e4e5"));
                                        try {
                                            // If the clip is still playing, the player is stopped,
                                            // released and replaced so the cue starts from the
                                            // beginning; any failure is only printed and the
                                            // placed letter stands.
                                            if (mpright.isPlaying()) {
                                                mpright.stop();
                                                mpright.release();
                                                mpright = MediaPlayer.create(HardQuiz.this, R.raw.right);
                                            }
                                            mpright.start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Slots fill strictly left to right, so tempAns equals the
                                        // answer exactly when every slot holds its letter.
                                        if (tempAns.equalsIgnoreCase(Ans)) {
                                            llSuggestion.setVisibility(View.GONE);
                                            next.setVisibility(View.VISIBLE);
                                            next.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Finishing a question with tiles earns one life,
                                                    // written to the database at once; the hint path's
                                                    // next handler does not add one.
                                                    sqlLife = sqlLife + 1;
                                                    dataBaseHandler.updatedetails("life", sqlLife);
                                                    totalLife.setText(sqlLife + "");
                                                    TextView id = findViewById(R.id.id);
                                                    dataBaseHandler.updateStatus(Integer.parseInt(id.getText().toString()));
                                                    // Clears tiles, slots and the remembered row so the
                                                    // next setQuestionView starts from empty containers.
                                                    llSuggestion.removeAllViews();
                                                    llAns.removeAllViews();
                                                    lastSuggestionRow.removeAllViews();
                                                    llSuggestion.setVisibility(View.VISIBLE);
                                                    next.setVisibility(View.GONE);
                                                    // Checks the cached sqlLife; at -10 or below
                                                    // DialogStop is shown instead of the next question.
                                                    if (sqlLife > -10) {
                                                        setQuestionView();
                                                    } else {
                                                        DialogStop dialog = new DialogStop(HardQuiz.this);
                                                        dialog.show();
                                                    }
                                                }
                                            });
                                        }
                                        break;
                                    } else {
                                        // Reloads the life count before charging it; at -9 a miss
                                        // stores -10, and any later miss shows DialogStop without
                                        // lowering the count further.
                                        sqlLife = dataBaseHandler.checkScore("life");
                                        if (sqlLife > -10) {
                                            sqlLife = sqlLife - 1;
                                            dataBaseHandler.updatedetails("life", sqlLife);
                                            totalLife.setText(sqlLife + "");
                                        } else {
                                            DialogStop dialog = new DialogStop(HardQuiz.this);
                                            dialog.show();
                                        }
                                        textViewArraySuggestion[finalI].setTextColor(Color.WHITE);
                                        textViewArraySuggestion[finalI].setPadding(5, 5, 5, 5);
                                        textViewArraySuggestion[finalI].setGravity(4);
                                        textViewArraySuggestion[finalI].setGravity(Gravity.CENTER);
                                        textViewArraySuggestion[finalI].setPadding(18, 18, 18, 18);
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            textViewArraySuggestion[finalI].setBackgroundDrawable(getResources().getDrawable(R.drawable.border_red));
                                        } else {
                                            textViewArraySuggestion[finalI].setBackground(getResources().getDrawable(R.drawable.border_red));
                                        }
                                        // Flashes the tile red for 900 ms, then restores blue text
                                        // and the plain border; the tile stays clickable so it can
                                        // be tried again later.
                                        Thread ts = new Thread() {

                                            @Override
                                            public void run() {
                                                try {
                                                    if (!isInterrupted()) {
                                                        Thread.sleep(900);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                textViewArraySuggestion[finalI].setTextColor(Color.BLUE);

                                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                                    textViewArraySuggestion[finalI].setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
                                                                } else {
                                                                    textViewArraySuggestion[finalI].setBackground(getResources().getDrawable(R.drawable.border));
                                                                }
                                                            }
                                                        });
                                                    }
                                                } catch (InterruptedException e) {
                                                }
                                            }
                                        };

                                        ts.start();
                                        try {
                                            if (mpwrong.isPlaying()) {
                                                mpwrong.stop();
                                                mpwrong.release();
                                                mpwrong = MediaPlayer.create(HardQuiz.this, R.raw.wrong);
                                            }
                                            mpwrong.start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    break;

                                }

                            }

                        }
                    });
                    textViewArraySuggestion[i].measure(0, 0);       //must call measure!
                    // Adds each tile's measured width plus 10 to the running row width; with a
                    // 462-pixel limit and 80-pixel tiles the total is 450 after five tiles, and
                    // the sixth makes 540, so it opens a new row.
                    currLineWidth = currLineWidth + textViewArraySuggestion[i].getMeasuredWidth() + 10;
                    // When the limit is reached, the current row is attached and this tile starts
                    // a fresh row, resetting the running width to its own width plus 10.
                    if (currLineWidth >= maxLineWidth) {
                        llSuggestion.addView(mainCurrent);
                        mainCurrent = new LinearLayout(this);
                        mainCurrent.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.WRAP_CONTENT));
                        mainCurrent.setOrientation(LinearLayout.HORIZONTAL);
                        mainCurrent.addView(textViewArraySuggestion[i]);
                        currLineWidth = textViewArraySuggestion[i].getMeasuredWidth() + 10;
                    } else {

                        mainCurrent.addView(textViewArraySuggestion[i]);
                    }
                }
                // Attaches the final, partly filled row, which the loop itself never adds.
                llSuggestion.addView(mainCurrent);
            }
            // Hint control, re-registered for each question: it spends a life and reveals the
            // first empty slot.
            linear_layout_life.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once every slot is filled there is nothing left to give, so no life is taken.
                    if (next.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // Same spending rule as a wrong tile; at -10 or below only DialogStop is
                    // shown, and the reveal below runs on both branches.
                    sqlLife = dataBaseHandler.checkScore("life");
                    if (sqlLife > -10) {
                        sqlLife = sqlLife - 1;
                        dataBaseHandler.updatedetails("life", sqlLife);
                        totalLife.setText(sqlLife + "");
                    } else {
                        DialogStop dialog = new DialogStop(HardQuiz.this);
                        dialog.show();
                    }
                    for (int a = 0; a < textViewArrayAns.length; a++) {
                        if (textViewArrayAns[a].getText().toString().equals("||")) {
                            // Reveals the answer letter uppercased, the same form a matching tile
                            // would place.
                            textViewArrayAns[a].setText("" + Character.toUpperCase(cArrayAns[a]));
                            textViewArrayAns[a].setTextColor(Color.BLUE);
                            tempAns = tempAns + textViewArrayAns[a].getText().toString();
                            if (tempAns.equalsIgnoreCase(Ans)) {
                                llSuggestion.setVisibility(View.GONE);
                                next.setVisibility(View.VISIBLE);
                                // Unlike the tile path, this handler adds no life; it marks the
                                // question solved, clears the containers and advances.
                                next.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        TextView id = findViewById(R.id.id);
                                        dataBaseHandler.updateStatus(Integer.parseInt(id.getText().toString()));
                                        Log.d("scoreplus", score + "");
                                        llSuggestion.removeAllViews();
                                        llAns.removeAllViews();
                                        lastSuggestionRow.removeAllViews();
                                        llSuggestion.setVisibility(View.VISIBLE);
                                        next.setVisibility(View.GONE);
                                        if (sqlLife > -10) {
                                            setQuestionView();
                                        } else {
                                            DialogStop dialog = new DialogStop(HardQuiz.this);
                                            dialog.show();
                                        }
                                    }
                                });

                            }
                            break;
                        }

                    }
                    // The right cue plays after every hint, restarting the clip if it is still
                    // playing.
                    if (mpright.isPlaying()) {
                        mpright.stop();
                        mpright.release();
                        mpright = MediaPlayer.create(HardQuiz.this, R.raw.right);
                    }
                    mpright.start();

                }
            });
        } else {
            // Past the end of the list: the question area is hidden and the congratulations dialog
            // takes over.
            LinearLayout questLayout = findViewById(R.id.quest);
            questLayout.setVisibility(View.GONE);


            showDialog();

        }
        questionIndex++;

    }

    /**
     * Builds the filler characters for the tile set; the loop runs while the length is at most 5,
     * so exactly six are produced.
     */
    protected String getSaltString() {

        String SALTCHARS;
        // Any digit in the answer switches the filler to digits, so numeric answers are padded
        // with digits rather than letters.
        if (Ans.matches(".*\\d+.*")) {
            SALTCHARS = "0123456789";
        } else {
            SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        }

        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() <= 5) { // length of the random string.
            // nextFloat() is below 1, so the index stays in range; with ten digits, 0.95 maps to
            // index 9.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();
    }

    /**
     * Repeatedly removes a random remaining character, so every input character appears exactly
     * once in the output and an empty input gives an empty string.
     */
    public String shuffle(String inputString) {
        // Convert string to a list of characters
        List<Character> characters = new ArrayList<Character>();
        for (char c : inputString.toCharArray()) {
            characters.add(c);
        }
        StringBuilder output = new StringBuilder(inputString.length());
        while (characters.size() != 0) {
            // Math.random() is below 1, so randPicker is always a valid index into the shrinking
            // list.
            int randPicker = (int) (Math.random() * characters.size());
            output.append(characters.remove(randPicker));
        }
        return output.toString();
    }

    @Override
    public void onBackPressed() {
        // Result code 3 is set before the default back handling finishes the activity, matching
        // the back control set up in onCreate.
        setResult(3, new Intent());
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player instances the fields currently reference, including any recreated
        // during play, then closes the database helper.
        if (mp != null) mp.release();
        if (mpright != null) mpright.release();
        if (mpwrong != null) mpwrong.release();
        dataBaseHandler.close();
    }
}
