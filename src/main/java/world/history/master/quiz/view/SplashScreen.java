/*
 * Shows a splash layout and makes sure the local question table has rows before opening
 * MainActivity. onCreate asks DataBaseHandler for the question count: with rows present it waits
 * 1500 ms and starts MainActivity, and with none it calls fetchData. fetchData downloads text over
 * Volley and parses its "questions" array into QuizModel rows. It then starts MainActivity. A
 * parse failure or a network error both end in showLoadError, which shows a toast and closes the
 * screen.
 */
package world.history.master.quiz.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONObject;

import world.history.master.quiz.MainActivity;
import world.history.master.quiz.R;
import world.history.master.quiz.app.MyKeyKt;
import world.history.master.quiz.databases.DataBaseHandler;
import world.history.master.quiz.model.QuizModel;

public class SplashScreen extends AppCompatActivity {

    /**
     * Log tag taken from the class's simple name, so the messages below are filed under
     * "SplashScreen".
     */
    String TAG = SplashScreen.class.getSimpleName();
    /**
     * Replaced with a fresh QuizModel on each loop pass in fetchData before that element is
     * inserted.
     */
    QuizModel quizModel;
    DataBaseHandler dataBaseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        // Created before the count check because both onCreate and the response callback in
        // fetchData use it.
        dataBaseHandler = new DataBaseHandler(this);
        try {
            // setStatusBarColor exists only from API 21 (Lollipop) on, so older devices skip the
            // colour change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDark));
            Log.e(TAG, "DB Size : " + dataBaseHandler.totalQuestion());
            // Only a count of exactly 0 starts a download; any other count, even a partial one,
            // goes straight on.
            if (dataBaseHandler.totalQuestion() == 0) {
                Log.e(TAG, "DB Size - 0");
                fetchData();
            } else {
                // A Handler built on the main thread in onCreate posts run back to that thread
                // after 1500 ms; finish() then keeps this screen out of the back stack, so Back
                // from MainActivity does not return here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1500);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends a GET to the address from MyKeyKt.getQUIZ(). Volley delivers both listeners on the
     * main thread, so the database work and navigation below run there.
     */
    private void fetchData() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                MyKeyKt.getQUIZ(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Every occurrence of "// [" becomes "[" before parsing; a body without
                        // that text passes through unchanged.
                        String json = s.replace("// [", "[");

                        // All rows go in one transaction, so a failure stores none of them and
                        // the next start downloads the list again.
                        dataBaseHandler.getWritableDatabase().beginTransaction();
                        try {
                            // The body must parse as a JSON object holding a "questions" array;
                            // otherwise the constructor or getJSONArray throws and the catch shows
                            // the error.
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("questions");
                            // Declared outside the loop so the log after it can report how many
                            // rows went in; with 3 elements i ends at 3.
                            int i = 0;
                            // Each element becomes one inserted row. A missing key throws on
                            // getString and stops the loop.
                            for (i = 0; i < jsonArray.length(); i++) {
                                quizModel = new QuizModel();
                                JSONObject questionObject = jsonArray.getJSONObject(i);
                                // Key mapping: "question1" fills the question, "option1" to
                                // "option4" fill A to D, and "answer" the answer.
                                quizModel.setQuestion(questionObject.getString("question1"));
                                quizModel.setOptA(questionObject.getString("option1"));
                                quizModel.setOptB(questionObject.getString("option2"));
                                quizModel.setOptC(questionObject.getString("option3"));
                                quizModel.setAns(questionObject.getString("answer"));
                                quizModel.setOptD(questionObject.getString("option4"));
                                dataBaseHandler.insertQuestion(quizModel);
                            }
                            // Reached only after every insert succeeded; endTransaction in the
                            // finally block commits only when this was called and rolls back
                            // otherwise.
                            dataBaseHandler.getWritableDatabase().setTransactionSuccessful();
                            Log.e(TAG, "Questions inserted : " + i);
                            startActivity(new Intent(SplashScreen.this, MainActivity.class));
                            finish();

                        } catch (Exception err) {
                            Log.e(TAG, "Error : " + err.getMessage());
                            showLoadError();
                        } finally {
                            // Runs on success and on failure alike, so the transaction is always
                            // closed before the callback returns.
                            dataBaseHandler.getWritableDatabase().endTransaction();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network and HTTP errors take the same path as a bad body, closing the
                        // screen with nothing stored.
                        showLoadError();
                    }
                });

        // A queue is built per call; onCreate calls fetchData at most once.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Without the questions there is nothing to play: says so and closes, so that a later start
     * downloads them again.
     */
    private void showLoadError() {
        Toast.makeText(this, "Could not load the questions. Check your connection and try again.", Toast.LENGTH_LONG).show();
        finish();
    }

}
