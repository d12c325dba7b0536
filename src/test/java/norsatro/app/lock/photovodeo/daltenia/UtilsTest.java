/*
 * Checks the static helpers in Utils against Robolectric shadows of system services (usage events,
 * running processes, power and telephony) and against real files in a JUnit temporary folder, plus
 * the cache-clearing service. Each test seeds the shadow or file state first, then calls the
 * helper and asserts on its result or on the files left behind.
 */
package norsatro.app.lock.photovodeo.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.daltenia.Service.ClearCacheService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates missing parent folders so nested paths like sub/b.txt can be written; the default
     * charset is used, which is fine for the one-letter contents.
     */
    private static File write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void getProcessReturnsLastAppMovedToForeground() {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // With no usage events at all, the helper returns null.
        assertNull(Utils.getProcess(usm, app));
        long now = System.currentTimeMillis();
        shadowOf(usm).addEvent("com.first", now - 3000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("com.second", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // com.second went to the background later but is still returned, so only
        // MOVE_TO_FOREGROUND events decide the result.
        shadowOf(usm).addEvent("com.second", now - 1000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        assertEquals("com.second", Utils.getProcess(usm, app));
    }

    @Test
    public void foregroundProcessScreenAndRingingState() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo bg = new ActivityManager.RunningAppProcessInfo("com.bg", 1, null);
        bg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo fg = new ActivityManager.RunningAppProcessInfo("com.fg", 2, null);
        fg.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Arrays.asList(bg, fg));
        // The process with IMPORTANCE_FOREGROUND is picked even though it comes second in the
        // list.
        assertEquals("com.fg", Utils.getInActivityProcess(app));

        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIsInteractive(false);
        assertFalse(Utils.isScreenOn(pm));
        shadowOf(pm).setIsInteractive(true);
        assertTrue(Utils.isScreenOn(pm));

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Off-hook, a call in progress, does not count as ringing.
        assertFalse(Utils.isRinging(tm));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(Utils.isRinging(tm));
    }


    @Test
    public void copyMoveAndDeleteFoldersWithContents() throws IOException {
        File src = tmp.newFolder("album");
        write(new File(src, "a.jpg"), "A");
        write(new File(src, "sub/b.txt"), "B");

        File copy = new File(tmp.getRoot(), "copy/album");
        // The copy is recursive and creates the missing copy/ parent, and the source stays in
        // place.
        Utils.copyFile(src, copy);
        assertEquals("B", read(new File(copy, "sub/b.txt")));
        assertTrue(new File(src, "a.jpg").exists());

        File moved = new File(tmp.getRoot(), "restored/album");
        Utils.moveFile(src, moved);
        assertFalse(src.exists());
        assertEquals("A", read(new File(moved, "a.jpg")));

        try {
            // The target already exists from the copy, so the move must throw IOException and
            // leave the source where it is.
            Utils.moveFile(moved, copy);
            throw new AssertionError("moving onto an existing file must fail");
        } catch (IOException expected) {
            assertTrue(moved.exists());
        }

        assertTrue(Utils.deleteQuietly(copy));
        assertFalse(copy.exists());
        // Returns false rather than throwing when the path does not exist.
        assertFalse(Utils.deleteQuietly(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void clearCacheServiceRemovesSharedCopies() throws IOException {
        // The folder under the app's external data directory whose files the service is expected
        // to remove.
        File noMedia = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + app.getPackageName() + "/.noMedia");
        File shared = write(new File(noMedia, "photo.jpg"), "x");
        ClearCacheService service = Robolectric.buildService(ClearCacheService.class).create().get();
        // Calls onStartCommand directly with start id 1; the service is expected to stop itself
        // once the cleanup is done.
        service.onStartCommand(new Intent(app, ClearCacheService.class), 0, 1);
        assertFalse(shared.exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
