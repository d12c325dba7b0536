/*
 * Robolectric tests of two SQLite helpers: DBHelper, which stores a lock state for each package
 * name, and DbIntruderData, which stores intruder-photo rows. Each test works on a fresh
 * application context, so both databases start empty.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.daltenia.Adapter.SelfieModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

    @Test
    public void dbHelper_insertUpdateAndLockedList() {
        Context context = RuntimeEnvironment.getApplication();
        // In these calls a state of 1 means locked; getApsHasStateTrue returns only packages
        // stored with state 1.
        DBHelper db = new DBHelper(context);
        db.insertApp("com.example.mail", 0);
        db.insertApp("com.example.chat", 1);
        assertEquals(Collections.singletonList("com.example.chat"), db.getApsHasStateTrue());

        db.updateApp("com.example.mail", 1);
        db.updateApp("com.example.chat", 0);
        assertEquals(Collections.singletonList("com.example.mail"), db.getApsHasStateTrue());

        // inserting again (ListApplicationActivity does it for the installer on every visit)
        // keeps the stored state
        db.insertApp("com.example.mail", 0);
        // A second DBHelper on the same context reads the same database file, so this checks
        // stored data; the repeated insert with state 0 left state 1 in place.
        assertEquals(Collections.singletonList("com.example.mail"), new DBHelper(context).getApsHasStateTrue());

        // uninstall protection updates the installer before any insert
        db.updateApp("com.android.packageinstaller", 1);
        // The installer package was never inserted, yet updateApp alone makes it appear as locked.
        ArrayList<String> locked = db.getApsHasStateTrue();
        // Sorted so that the check does not depend on the order the query returns rows in.
        Collections.sort(locked);
        assertEquals(Arrays.asList("com.android.packageinstaller", "com.example.mail"), locked);
    }

    @Test
    public void dbIntruderData_readsBackNewestFirstAndDeletes() {
        DbIntruderData db = new DbIntruderData(RuntimeEnvironment.getApplication());
        db.insertPath("/data/selfieVault/a.jpg", "2024-01-01 10_00_00", "Mail");
        // The apostrophe in the app name checks that a quote survives the insert and the read.
        db.insertPath("/data/selfieVault/b.jpg", "2024-01-01 10_05_00", "Chat's");

        // Rows come back newest insert first: b.jpg, then a.jpg.
        ArrayList<SelfieModel> rows = db.getAllSelfies();
        assertEquals(2, rows.size());
        assertEquals("/data/selfieVault/b.jpg", rows.get(0).path);
        assertEquals("2024-01-01 10_05_00", rows.get(0).time);
        assertEquals("Chat's", rows.get(0).appName);
        assertEquals("Mail", rows.get(1).appName);

        // Deleting by path removes only b.jpg, so one row remains and it is the Mail row.
        db.deletePath("/data/selfieVault/b.jpg");
        assertEquals("Mail", db.getAllSelfies().get(0).appName);
        assertEquals(1, db.getAllSelfies().size());
    }
}
