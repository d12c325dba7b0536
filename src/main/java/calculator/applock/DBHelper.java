/*
 * Stores one lock state per package in a single table. Each method opens the database, does one
 * statement and closes it again, so callers never hold a connection. insertApp seeds rows without
 * overwriting them. updateApp changes a state, and getApsHasStateTrue returns the packages whose
 * state is exactly 1.
 */
package calculator.applock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app locker's table: one row per package with its lock state (1 locked, 0 not).
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "applock.db";
    /**
     * Raising this number runs onUpgrade, which drops the table and loses every stored lock state.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_APPS = "apps";
    private static final String COLUMN_PACKAGE = "package";
    private static final String COLUMN_STATE = "state";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package column is the primary key, so each package has at most one row. insertApp's
        // conflict-ignore relies on this.
        db.execSQL("CREATE TABLE " + TABLE_APPS + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY, "
                + COLUMN_STATE + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Replaces the table with an empty one, so after an upgrade every app reads as unlocked.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        onCreate(db);
    }

    /**
     * Adds the package with the given state; a package already in the table keeps its state.
     */
    public void insertApp(String pkg, int state) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, pkg);
        values.put(COLUMN_STATE, state);
        SQLiteDatabase db = getWritableDatabase();
        // With the primary key, an existing row ("com.bt", 1) makes insertApp("com.bt", 0) do
        // nothing, and the state stays 1.
        db.insertWithOnConflict(TABLE_APPS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * Sets the package's state, adding the package if it is not in the table yet.
     */
    public void updateApp(String pkg, int state) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATE, state);
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed. A result of 0 means the package has no row
        // yet, so one is inserted with the package and the new state.
        if (db.update(TABLE_APPS, values, COLUMN_PACKAGE + " = ?", new String[]{pkg}) == 0) {
            values.put(COLUMN_PACKAGE, pkg);
            db.insert(TABLE_APPS, null, values);
        }
        db.close();
    }

    /**
     * The locked packages.
     */
    public ArrayList<String> getApsHasStateTrue() {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + COLUMN_PACKAGE + " FROM " + TABLE_APPS
                + " WHERE " + COLUMN_STATE + " = ?", new String[]{"1"});
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            // The finally block closes the cursor and the database even if reading a row throws.
            cursor.close();
            db.close();
        }
        return list;
    }
}
