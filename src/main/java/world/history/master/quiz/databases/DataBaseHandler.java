/*
 * Keeps the quiz's SQLite store: a Quiz table of questions carrying two solved flags, and a
 * user_score table with one score row per mode. Questions are added with insertQuestion, and
 * CheckIsDataAlreadyInDBorNot can first test whether a question text is already present. Unsolved
 * rows are read back as QuizModel lists. Normal and hard questions share one table and are told
 * apart only by the length of the Ans column. The stat flag is shared by simple and hard play,
 * while statA belongs to timed play. The constructor opens one writable handle that every method
 * uses.
 */
package world.history.master.quiz.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import world.history.master.quiz.model.QuizModel;

public class DataBaseHandler extends SQLiteOpenHelper {

    private final Context context;
    /**
     * When an installed database is at version 2, onUpgrade empties the Quiz table on reaching
     * this version.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "user";
    private SQLiteDatabase db;

    public DataBaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // Opening the writable database here creates or upgrades the file on first use, so
        // onCreate or onUpgrade run inside the constructor.
        db = this.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column positions matter: SrNo is 0, Question 1, optA to optD 2 to 5 and Ans 6, and the
        // readers below fetch by index. stat has no default while statA defaults to 0, so
        // insertQuestion sets both.
        String CREATE_QUIZ_TABLE = "CREATE TABLE IF NOT EXISTS " + "`Quiz`" + " ("
                + "`SrNo`" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "`Question`" + " TEXT, "
                + "`optA`" + " TEXT, "
                + "`optB`" + " TEXT, "
                + "`optC`" + " TEXT, "
                + "`optD`" + " TEXT, "
                + "`Ans`" + " TEXT, "
                + "`stat`" + " INTEGER, "
                + "`statA`" + " INTEGER DEFAULT 0)";

        db.execSQL(CREATE_QUIZ_TABLE);
        String CREATE_SCORE_TABLE = "CREATE TABLE IF NOT EXISTS " + "`user_score`" + " ("
                + "`type`" + " TEXT, "
                + "`score`" + " INTEGER, "
                + "`max_score`" + " INTEGER)";

        db.execSQL(CREATE_SCORE_TABLE);

        // Seeds one row each for simple, time, hard and life with score 0. updatedetails only
        // updates and never inserts, so these rows must exist for scores to be stored.
        String default_scores = "INSERT INTO `user_score` VALUES " +
                "('simple',0,'')," +
                " ('time',0,'')," +
                " ('hard',0,NULL)," +
                " ('life',0,NULL)";
        db.execSQL(default_scores);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
        // Only the 2 to 3 step clears the questions; any other version change leaves both tables
        // as they are, and user_score is never touched.
        if (oldversion==2 && newVersion==3){
            db.execSQL("DELETE from Quiz");
        }
    }

    public synchronized void closeDataBase() throws SQLException {
        if (db != null)
            db.close();

        super.close();

    }

    /**
     * Returns the score of the last row matching type, or 0 when no row matches or the read fails.
     */
    public int checkScore(String type) {
        int result = 0;
        String selectQuery = "SELECT score FROM user_score where type = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{type});
        try {
            if (cursor.moveToFirst()) {
                do {
                    result = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        } finally {
            cursor.close();
        }
        return result;
    }

    public void updatedetails(String type, int score) {

        // score is an int, so concatenating it yields a plain number, while type is bound as an
        // argument. When no row has that type, nothing changes.
        String updateQuery = "UPDATE user_score SET score = " + score + " WHERE type = ?";
        db.execSQL(updateQuery, new Object[]{type});
    }

    public void updateStatus(int id) {
        // Sets the stat flag that both getSolvedCount and getHardSolved read.
        String updateQuery = "UPDATE Quiz SET stat = 1 WHERE SrNo = " + id;
        db.execSQL(updateQuery);
    }
    public void updateStatusTime(int id) {
        String updateQuery = "UPDATE Quiz SET statA = 1 WHERE SrNo = " + id;
        db.execSQL(updateQuery);
    }

    public void updateColumn() {

        // Multiplying by 0 resets every row to 0, while a NULL stays NULL because SQL arithmetic
        // on NULL yields NULL. This clears progress for simple and hard at once; updateColumnA
        // does the same for timed play.
        String updateQuery = "UPDATE Quiz SET stat = stat*0";
        db.execSQL(updateQuery);
    }
    public void updateColumnA() {

        String updateQuery = "UPDATE Quiz SET statA = statA*0";
        db.execSQL(updateQuery);
    }

    public void insertQuestion(QuizModel quizModel) {

        try {
            ContentValues values = new ContentValues();

            values.put("Question", quizModel.getQuestion());
            values.put("optA", quizModel.getOptA());
            values.put("optB", quizModel.getOptB());
            values.put("optC", quizModel.getOptC());
            values.put("optD", quizModel.getOptD());
            values.put("Ans", quizModel.getAns());
            values.put("stat", 0);
            values.put("statA",0);
            // insert reports failure by returning -1 rather than throwing, and a SQLiteException
            // is swallowed below, so a failed insert passes silently.
            db.insert("Quiz", null, values);
        } catch (SQLiteException sq) {

        }
    }

    /**
     * Counts by walking every row, so the result equals the number of rows, including hard ones,
     * unlike getQuestionsCount.
     */
    public int totalQuestion() {
        int result = 0;
        String selectQuery = "SELECT  * FROM Quiz";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    result = result + 1;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {

        } finally {
            cursor.close();
        }
        return result;
    }

    public List<QuizModel> getAllQuestion() {
        List<QuizModel> quizModelList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM Quiz where stat = 0";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                QuizModel cm = new QuizModel();
                cm.setId(cursor.getString(0));
                cm.setQuestion(cursor.getString(1));
                cm.setOptA(cursor.getString(2));
                cm.setOptB(cursor.getString(3));
                cm.setOptC(cursor.getString(4));
                cm.setOptD(cursor.getString(5));
                cm.setAns(cursor.getString(6));
                // Only answers longer than 3 characters are kept: "1914" (4) is included, "B" (1)
                // is not.
                if (cursor.getString(6).length() > 3)
                    quizModelList.add(cm);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return quizModelList;
    }
    public List<QuizModel> getAllTimeQuestion() {
        List<QuizModel> quizModelList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM Quiz where statA = 0";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                QuizModel cm = new QuizModel();
                cm.setId(cursor.getString(0));
                cm.setQuestion(cursor.getString(1));
                cm.setOptA(cursor.getString(2));
                cm.setOptB(cursor.getString(3));
                cm.setOptC(cursor.getString(4));
                cm.setOptD(cursor.getString(5));
                cm.setAns(cursor.getString(6));
                // Uses a limit of 2 rather than 3, so a three-character answer such as "USA"
                // appears here but not in getAllQuestion.
                if (cursor.getString(6).length() > 2)
                    quizModelList.add(cm);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return quizModelList;
    }

    /**
     * Counts rows whose answer has more than 2 characters and returns a String, ready to join into
     * the progress labels.
     */
    public String getQuestionsCount() {
        String selectQuery = "SELECT * FROM Quiz";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(6).length() > 2)
                    count = count + 1;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return String.valueOf(count);
    }
    public String getSolvedCount() {
        String selectQuery = "SELECT * FROM Quiz where stat = 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(6).length() > 2)
                    count = count + 1;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return String.valueOf(count);

    }

    public String getSolvedTimeCount() {
        String selectQuery = "SELECT * FROM Quiz where statA = 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(6).length() > 2)
                    count = count + 1;
            } while (cursor.moveToNext());
        }
        cursor.close();

        return String.valueOf(count);

    }

    /**
     * Counts rows whose answer has at most 2 characters, so getQuestionsCount and getHardCount
     * together cover every row.
     */
    public String getHardCount() {
        String selectQuery = "SELECT * FROM Quiz";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(6).length() <= 2)
                    count = count + 1;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return String.valueOf(count);
    }

    /**
     * Reads the same stat flag as getSolvedCount but applies the opposite length filter, so each
     * solved row counts in exactly one of the two.
     */
    public String getHardSolved() {
        String selectQuery = "SELECT * FROM Quiz where stat = 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(6).length() <= 2)
                    count = count + 1;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return String.valueOf(count);

    }

    public List<QuizModel> getHardQuestion() {
        List<QuizModel> quizModelList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM Quiz where stat = 0";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                QuizModel cm = new QuizModel();
                cm.setId(cursor.getString(0));
                cm.setQuestion(cursor.getString(1));
                cm.setOptA(cursor.getString(2));
                cm.setOptB(cursor.getString(3));
                cm.setOptC(cursor.getString(4));
                cm.setOptD(cursor.getString(5));
                // Whitespace is stripped from the stored answer, but the filter below tests the
                // raw length. For example, "A B" has raw length 3, passes, and is stored as "AB".
                // Any row up to 6 characters passes, so "Rome" appears here as well.
                cm.setAns(cursor.getString(6).replaceAll("\\s", ""));
                if (cursor.getString(6).length() <= 6)
                    quizModelList.add(cm);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return quizModelList;
    }

    public boolean CheckIsDataAlreadyInDBorNot(String dbfield) {
        String Query = "Select * from Quiz where Question like ?";
        // Dots and question marks are removed and "%" appended, making this a prefix LIKE match:
        // "Who won?" becomes "Who won%". SQLite's LIKE ignores ASCII case by default.
        Cursor cursor = db.rawQuery(Query, new String[]{dbfield.replace(".", "").replace("?", "") + "%"});
        if (cursor.getCount() <= 0) {

            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

}
