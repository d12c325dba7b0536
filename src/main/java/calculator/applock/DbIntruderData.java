/*
 * Keeps one row per captured intruder photo in its own database file. Each method opens the
 * database, runs one statement and closes it again. getAllSelfies turns rows into SelfieModel
 * objects in path, time, app-name order. Time is stored as text, so the list is ordered by the
 * insertion id, not by parsing time.
 */
package calculator.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltenia.Adapter.SelfieModel;

import java.util.ArrayList;

/**
 * The intruder photos: file path, time taken and the name of the app the intruder tried.
 */
public class DbIntruderData extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "intruder.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_INTRUDER = "intruder";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_APP_NAME = "appName";

    public DbIntruderData(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, even after deletes. Ordering by id DESC therefore
        // gives the newest insert first.
        db.execSQL("CREATE TABLE " + TABLE_INTRUDER + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PATH + " TEXT, " + COLUMN_TIME + " TEXT, " + COLUMN_APP_NAME + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every photo record. The image files themselves are not touched by this code.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INTRUDER);
        onCreate(db);
    }

    public void insertPath(String path, String time, String appName) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, path);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_APP_NAME, appName);
        SQLiteDatabase db = getWritableDatabase();
        // Nothing prevents the same path from being stored twice. insert reports a failure only
        // through its return value, which is ignored here.
        db.insert(TABLE_INTRUDER, null, values);
        db.close();
    }

    /**
     * Removes the photo's row(s).
     */
    public void deletePath(String path) {
        SQLiteDatabase db = getWritableDatabase();
        // Matches by exact path text, so the path must be spelled just as it was when inserted.
        db.delete(TABLE_INTRUDER, COLUMN_PATH + " = ?", new String[]{path});
        db.close();
    }

    /**
     * All photos, newest first.
     */
    public ArrayList<SelfieModel> getAllSelfies() {
        ArrayList<SelfieModel> list = new ArrayList<SelfieModel>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_INTRUDER,
                new String[]{COLUMN_PATH, COLUMN_TIME, COLUMN_APP_NAME}, null, null, null, null, COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new SelfieModel(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return list;
    }
}
