/*
 * Drives the vault app end to end under Robolectric, starting from the calculator screen. Each
 * test builds Calculator_Activity and clicks its keys to type digits. It then takes the intent the
 * calculator starts and builds the next screen from it, so data passes from screen to screen as it
 * does on a device. Files are created under the vault folder before the browser opens. The main
 * looper is idled so posted task results arrive before the checks. The checks read files on disk,
 * preferences, toasts, view visibility and the static MainActivity.list_dirs, which holds what the
 * browser currently lists.
 */
package norsatro.app.lock.photovodeo.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.KeyguardManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.fingerprint.FingerprintManager;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import calculator.applock.ListApplicationActivity;

import com.daltenia.stubs.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

/**
 * The calculator and the vault behind it, from the launcher Calculator_Activity through the real
 * screens, on files the tests make in the app's vault folder.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * The Robolectric application; its files directory and system services are shared by every
     * screen a test builds.
     */
    private Context context;
    /**
     * The default preferences, which the app reads for its password, flags and view choices; tests
     * write here to choose a starting state.
     */
    private SharedPreferences prefs;
    /**
     * The folder the vault browser lists; after leaving a subfolder, Utils.TMP_DIRECTORY is
     * expected to point back to it.
     */
    private File vault;

    @Before
    public void setUp() {
        // AsyncTasks run inline; their results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // ShakeDetector is torn down through a static call, so it is cleared here before each test
        // instead of relying on an activity's teardown.
        Calculator_Activity.ShakeDetector.destroy();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With isFirstTime false the calculator skips the setup screen, and mpass 1234 is the
        // password that openVault types. commit() writes synchronously, so the activity built next
        // reads these values.
        prefs.edit().putBoolean("isFirstTime", false).putString("mpass", "1234")
                .putBoolean("showHinttNew", false).commit();
        // Nothing is created here; tests that need the folder make it, or let make() create it
        // through a file's parent.
        vault = new File(context.getFilesDir(), "locker1762");
    }

    private static void idle() {
        // Runs every task now queued on the main looper, which is how inline AsyncTask results and
        // posted clicks take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(Activity activity, int... ids) {
        // Clicks are handled synchronously in the given order, so a key sequence such as 1,2,3,4
        // behaves like typing.
        for (int id : ids)
            activity.findViewById(id).performClick();
    }

    private static String answer(Activity calc) {
        return ((EditText) calc.findViewById(R.id.ans_edittext)).getText().toString();
    }

    /**
     * Writes the file's own name as its content, so a later read shows which file ended where; for
     * example, make(vault/"Trip/a.jpg") creates Trip and writes the text "a.jpg".
     */
    private static File make(File file) throws IOException {
        // Parents are created first so nested paths such as Trip/sub/a.jpg can be written in one
        // call.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(file.getName().getBytes());
        }
        return file;
    }

    private Calculator_Activity calculator() {
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist when the method returns.
        return Robolectric.buildActivity(Calculator_Activity.class).setup().get();
    }

    /** Types the password into the calculator and starts the vault browser it opens. */
    private MainActivity openVault() {
        Calculator_Activity calc = calculator();
        press(calc, R.id.char1, R.id.char2, R.id.char3, R.id.char4);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be checked only once.
        Intent intent = shadowOf(calc).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The browser is built from the calculator's own intent so any extras it carries reach
        // MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets the browser's listing task deliver its result, which fills list_dirs and the
        // adapter.
        idle();
        return main;
    }

    private static ListView list(MainActivity main) {
        return main.listView;
    }

    private static int indexOf(String name) {
        // A linear search by name over the browser's current listing; it returns -1 when the name
        // is absent, and callers then fail on the bad index.
        for (int i = 0; i < MainActivity.list_dirs.size(); i++)
            if (MainActivity.list_dirs.get(i).fileName.equals(name))
                return i;
        return -1;
    }

    /** Moves the list down a pixel with no new measure, as its parent's layout may while a task works. */
    private static void layOut(View view) {
        view.layout(view.getLeft(), view.getTop() + 1, view.getRight(), view.getBottom() + 1);
    }

    /** Long-presses the first item, then ticks the selection boxes of the others. */
    private static void select(MainActivity main, String... names) {
        ListView listView = list(main);
        // The listener is called directly, with a null view and an id of 0, at the first name's
        // index; this puts the browser into selection mode.
        listView.getOnItemLongClickListener().onItemLongClick(listView, null, indexOf(names[0]), 0);
        // Idling lets the adapter redraw with its checkboxes before the other items are ticked.
        idle();
        for (int i = 1; i < names.length; i++)
            listView.getChildAt(indexOf(names[i])).findViewById(R.id.cbSelect).performClick();
        idle();
    }

    // First run sets the password and the security question, then the password opens the vault.
    @Test
    public void firstRunSetsPasswordAndQuestion() {
        // Clearing removes isFirstTime and mpass, so the calculator opens the setup screen for a
        // result; showHinttNew is put back false.
        prefs.edit().clear().putBoolean("showHinttNew", false).commit();
        Calculator_Activity calc = calculator();
        ShadowActivity.IntentForResult start = shadowOf(calc).getNextStartedActivityForResult();
        assertEquals(StartSetPasswordActivity.class.getName(), start.intent.getComponent().getClassName());
        StartSetPasswordActivity setup = Robolectric.buildActivity(StartSetPasswordActivity.class, start.intent).setup().get();

        setup.findViewById(R.id.create_btn).performClick();
        assertEquals("This app needs permissions.", ShadowToast.getTextOfLatestToast());
        // Granting is done on the shadow application and then reported straight to the activity
        // with request code 124 and results of 0 (PERMISSION_GRANTED), because no system
        // permission dialog runs.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf((Application) context).grantPermissions(perms);
        setup.onRequestPermissionsResult(124, perms, new int[]{0, 0, 0});

        EditText newPwd = setup.findViewById(R.id.new_pwd), repeat = setup.findViewById(R.id.repeat_pwd);
        // Both password fields are still empty at this point.
        setup.findViewById(R.id.create_btn).performClick();
        assertEquals("Please Enter New Password", ShadowToast.getTextOfLatestToast());
        newPwd.setText("5678");
        // "567" differs from "5678", so the repeat check fails.
        repeat.setText("567");
        setup.findViewById(R.id.create_btn).performClick();
        assertEquals("Please reEnter Correct Password", ShadowToast.getTextOfLatestToast());
        repeat.setText("5678");
        setup.findViewById(R.id.create_btn).performClick();
        // Matching passwords reveal the llOp2 section, which holds the security question.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.llOp2).getVisibility());

        setup.findViewById(R.id.save_btn).performClick();
        assertEquals("Please Enter Question", ShadowToast.getTextOfLatestToast());
        ((EditText) setup.findViewById(R.id.et_que)).setText("Pet?");
        ((EditText) setup.findViewById(R.id.et_ans)).setText("Rex");
        setup.findViewById(R.id.save_btn).performClick();
        assertTrue(setup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        // The stored password, question and answer are checked only after the calculator has
        // received the result, and the vault folder exists by then.
        shadowOf(calc).receiveResult(start.intent, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        assertEquals("5678", prefs.getString("mpass", null));
        assertEquals("Pet?", prefs.getString("seq_question", null));
        assertEquals("Rex", prefs.getString("seq_answer", null));
        assertTrue(vault.isDirectory());
        // 8765 is 5678 reversed, which opens the app lock list; the plain password then needs a
        // reset to clear the field first.
        press(calc, R.id.char8, R.id.char7, R.id.char6, R.id.char5);
        assertEquals(ListApplicationActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
        press(calc, R.id.reset_btn, R.id.char5, R.id.char6, R.id.char7, R.id.char8);
        assertEquals(MainActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
    }

    // The calculator calculates, deletes and resets; the colour box recolours the answer panel.
    @Test
    public void calculatorCalculatesAndKeepsColour() {
        Calculator_Activity calc = calculator();
        // Typing 12 + 3 = gives 15.
        press(calc, R.id.char1, R.id.char2, R.id.plus_btn, R.id.char3, R.id.equal_btn);
        assertEquals("15", answer(calc));
        // 9 ÷ 2 gives 4.5, so division keeps the fraction.
        press(calc, R.id.reset_btn, R.id.char9, R.id.divide_btn, R.id.char2, R.id.equal_btn);
        assertEquals("4.5", answer(calc));
        // Delete removes the last digit: 789 becomes 78.
        press(calc, R.id.reset_btn, R.id.char7, R.id.char8, R.id.char9, R.id.del_btn);
        assertEquals("78", answer(calc));
        // In this case a long click also removes one digit: 78 becomes 7.
        calc.findViewById(R.id.del_btn).performLongClick();
        assertEquals("7", answer(calc));
        press(calc, R.id.reset_btn);
        assertEquals("0", answer(calc));

        press(calc, R.id.rlColor);
        Dialog box = ShadowDialog.getLatestDialog();
        GridView grid = box.findViewById(R.id.grid);
        // Position and id are both 3, which selects the fourth colour of the palette.
        grid.performItemClick(null, 3, 3);
        int colour = calc.colorPalette[3];
        // The chosen colour is stored under CalcColor, and the dialog closes on the pick.
        assertEquals(colour, prefs.getInt("CalcColor", 0));
        assertFalse(box.isShowing());
        // A fresh calculator reads CalcColor to colour the answer panel, which shows the choice
        // outlives the screen.
        Calculator_Activity again = calculator();
        assertEquals(colour, ((ColorDrawable) again.findViewById(R.id.rlAnswer).getBackground()).getColor());
    }

    // Fingerprint on with a secure lock screen but no fingerprint enrolled: the calculator
    // asks for one and works by password.
    @Test
    public void fingerprintWithNoneEnrolledLeavesThePassword() {
        AndroidKeyStoreStandIn.install();
        // The fingerprint path needs isFinger, the USE_FINGERPRINT permission, detected hardware
        // and a secure keyguard; only enrolment is left missing.
        prefs.edit().putBoolean("isFinger", true).commit();
        shadowOf((Application) context).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        Calculator_Activity calc = calculator();
        assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());
        // With no fingerprint enrolled, no handler is created and only the toast is shown.
        assertNull(calc.fingerprintHandler);
        press(calc, R.id.char1, R.id.char2, R.id.char3, R.id.char4);
        assertEquals(MainActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
    }

    // The password opens the vault, its reverse the app lock list, 00112233 the reset screen.
    @Test
    public void passwordsOpenVaultAppLockAndReset() {
        Calculator_Activity calc = calculator();
        // 4321 is the stored 1234 reversed.
        press(calc, R.id.char4, R.id.char3, R.id.char2, R.id.char1);
        assertEquals(ListApplicationActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());

        calc = calculator();
        // The sequence 00112233 followed by equals opens the reset screen, not the vault.
        press(calc, R.id.char0, R.id.char0, R.id.char1, R.id.char1, R.id.char2, R.id.char2, R.id.char3, R.id.char3, R.id.equal_btn);
        assertEquals(ResetActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());

        // With needEqual on, the password alone starts nothing; the equals key confirms it and the
        // calculator finishes behind the vault.
        prefs.edit().putBoolean("needEqual", true).commit();
        calc = calculator();
        press(calc, R.id.char1, R.id.char2, R.id.char3, R.id.char4);
        assertNull(shadowOf(calc).getNextStartedActivity());
        press(calc, R.id.equal_btn);
        assertEquals(MainActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
        assertTrue(calc.isFinishing());
    }

    /** Sends eight readings step nanoseconds apart, alternating in sign; returns the last time. */
    private static long shake(SensorManager sensors, Sensor accelerometer, long time, long step, float x, float y, float z) {
        // Even readings are positive and odd ones negative, so every axis flips direction at each
        // step. For time 0 and step 20 ms, the timestamps run 20 to 160 ms and the method returns
        // 160 000 000.
        for (int i = 0; i < 8; i++) {
            int sign = i % 2 == 0 ? 1 : -1;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{sign * x, sign * y, sign * z}).setTimestamp(time += step).build());
        }
        return time;
    }

    // With "shake" on, the password opens the vault only after a shake along every axis.
    @Test
    public void shakeOpensVaultAfterPassword() {
        // The accelerometer is added after the activity is set up, so the listener can only be
        // registered when the password is typed.
        prefs.edit().putBoolean("shake", true).commit();
        ActivityController<Calculator_Activity> controller = Robolectric.buildActivity(Calculator_Activity.class).setup();
        Calculator_Activity calc = controller.get();
        SensorManager sensors = (SensorManager) calc.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        press(calc, R.id.char1, R.id.char2, R.id.char3, R.id.char4);
        // With shake on, the password starts no screen until a shake is detected.
        assertNull(shadowOf(calc).getNextStartedActivity());
        // Typing the password again keeps one listener.
        press(calc, R.id.reset_btn, R.id.char1, R.id.char2, R.id.char3, R.id.char4);
        assertEquals(1, shadowOf(sensors).getListeners().size());

        // Readings 20 ms apart count once per 200 ms: a short buzz is not a shake.
        long time = shake(sensors, accelerometer, 0, 20_000_000L, 5, 5, 5);
        assertNull(shadowOf(calc).getNextStartedActivity());
        // Shaking along z alone is not a shake: each axis has its own counts.
        time = shake(sensors, accelerometer, time, 250_000_000L, 0, 0, 5);
        assertNull(shadowOf(calc).getNextStartedActivity());
        // The same spacing on all three axes completes the shake, and the vault opens.
        shake(sensors, accelerometer, time, 250_000_000L, 5, 5, 5);
        assertEquals(MainActivity.class.getName(), shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
        // The calculator's end releases the sensor.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    // The vault browser lists, switches to grid, sorts, opens folders, selects and exits.
    @Test
    public void vaultBrowserListsSortsAndNavigates() throws IOException {
        make(new File(vault, "Trip/a.jpg"));
        // One folder and one file give the browser two entries to list and sort.
        make(new File(vault, "b.txt"));
        MainActivity main = openVault();
        assertEquals(View.VISIBLE, list(main).getVisibility());
        assertEquals(2, list(main).getAdapter().getCount());
        // By default folders come first, so Trip is listed at index 0.
        assertFalse(MainActivity.list_dirs.get(0).isFile);
        // textView2 holds the add-files hint shown for an empty vault; it is hidden while items
        // are listed.
        assertEquals(View.GONE, main.findViewById(R.id.textView2).getVisibility());

        press(main, R.id.rlSort);
        PopupWindow sort = shadowOf((Application) context).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.radioFiles).performClick();
        // Choosing files first reorders the list at once and stores foldersFirst as false.
        assertTrue(MainActivity.list_dirs.get(0).isFile);
        assertFalse(prefs.getBoolean("foldersFirst", true));

        press(main, R.id.grid_style);
        assertTrue(prefs.getBoolean("isGrid", false));
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridView1).getVisibility());
        // Switching back to the list makes the later item clicks and the listView lookups reach
        // the visible view.
        press(main, R.id.list_style);

        list(main).performItemClick(null, indexOf("Trip"), 0);
        idle();
        assertEquals(1, MainActivity.list_dirs.size());
        assertEquals("a.jpg", MainActivity.list_dirs.get(0).fileName);
        // Removing a.jpg leaves Trip empty; the parent listing still has two entries, so an empty
        // folder stays listed.
        new File(vault, "Trip/a.jpg").delete();
        main.onBackPressed();
        // Runs up to two seconds of delayed looper work that back posts while it reloads the
        // parent folder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(vault.getAbsolutePath(), Utils.TMP_DIRECTORY);
        assertEquals(2, MainActivity.list_dirs.size());

        select(main, "b.txt");
        assertEquals(View.VISIBLE, main.findViewById(R.id.header_edit).getVisibility());
        assertEquals(1, main.adapter.getSelectedModel().size());
        // While items are selected, back only clears the selection and does not leave the screen.
        main.onBackPressed();
        assertEquals(0, main.adapter.getSelectedModel().size());

        // Back from the root needs two presses: the first shows a toast, and the second opens the
        // calculator and finishes the browser.
        main.onBackPressed();
        assertEquals("back twice to exit", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals(Calculator_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // An empty vault shows the add hint; the grid choice is kept for the next visit.
    @Test
    public void emptyVaultShowsHintAndGridIsKept() {
        // The folder exists but is empty, so the listing has no items and the hint is shown.
        vault.mkdirs();
        // isGrid set before opening makes the browser start in grid view.
        prefs.edit().putBoolean("isGrid", true).commit();
        MainActivity main = openVault();
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridView1).getVisibility());
        assertEquals(context.getString(R.string.add_files_string), ((android.widget.TextView) main.findViewById(R.id.textView2)).getText().toString());
    }

    // Unhide moves the selected items, with their folders, out of the vault.
    @Test
    public void unhideRestoresSelectedItemsOutside() throws IOException {
        make(new File(vault, "Trip/a.jpg"));
        make(new File(vault, "b.txt"));
        make(new File(vault, "c.mp4"));
        MainActivity main = openVault();
        // The folder Trip and the file b.txt are selected; c.mp4 is left out to show that only the
        // selection moves.
        select(main, "Trip", "b.txt");
        press(main, R.id.rlRestore);
        ListView dirs = ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        // Entry 0 of the target list is the app-named folder in external storage, as the checks
        // below show.
        dirs.performItemClick(null, 0, 0);
        // The list is moved without a new measure before the task's result is idled in.
        layOut(list(main));
        idle();

        File outside = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        assertTrue(new File(outside, "Trip/a.jpg").isFile());
        assertTrue(new File(outside, "b.txt").isFile());
        assertFalse(new File(vault, "Trip").exists());
        assertFalse(new File(vault, "b.txt").exists());
        // Only the unselected c.mp4 is left in the vault listing.
        assertEquals(1, MainActivity.list_dirs.size());
        assertEquals("c.mp4", MainActivity.list_dirs.get(0).fileName);
        assertEquals("Files are restored", ShadowToast.getTextOfLatestToast());
    }

    // Delete removes the selected items, folders with their contents.
    @Test
    public void deleteRemovesSelectedItems() throws IOException {
        // The nested sub folder checks that a folder is deleted together with everything inside
        // it.
        make(new File(vault, "Trip/sub/a.jpg"));
        make(new File(vault, "b.txt"));
        make(new File(vault, "c.mp4"));
        MainActivity main = openVault();
        select(main, "Trip", "c.mp4");
        press(main, R.id.rlDelete);
        // Nothing is removed until the confirm button in the dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.rlConfirm).performClick();
        layOut(list(main));
        idle();

        assertFalse(new File(vault, "Trip").exists());
        assertFalse(new File(vault, "c.mp4").exists());
        assertTrue(new File(vault, "b.txt").exists());
        assertEquals(1, MainActivity.list_dirs.size());
        // After the delete, the selection header is hidden again.
        assertEquals(View.GONE, main.findViewById(R.id.header_edit).getVisibility());
    }

    // Move takes the selected items into another vault folder chosen in MoveFileActivity.
    @Test
    public void moveIntoAnotherVaultFolder() throws IOException {
        // Dest starts empty, so the files found inside it afterwards come from the move.
        new File(vault, "Dest").mkdirs();
        make(new File(vault, "b.txt"));
        make(new File(vault, "c.mp4"));
        MainActivity main = openVault();
        select(main, "b.txt", "c.mp4");
        press(main, R.id.rlMove);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The browser asks for the target with its MOVE_FILES request code, which routes the
        // result back to the move.
        assertEquals(MainActivity.MOVE_FILES, request.requestCode);

        MoveFileActivity move = Robolectric.buildActivity(MoveFileActivity.class, request.intent).setup().get();
        idle();
        int dest = -1;
        // The last match wins; -1 stays if Dest is not listed.
        for (int i = 0; i < MoveFileActivity.list_dirs.size(); i++)
            if (MoveFileActivity.list_dirs.get(i).fileName.equals("Dest"))
                dest = i;
        ((ListView) move.findViewById(R.id.listView1)).performItemClick(null, dest, 0);
        idle();
        // Entering a folder changes textView2 to offer moving into it.
        assertEquals("Move Here...", ((android.widget.TextView) move.findViewById(R.id.textView2)).getText().toString());
        press(move, R.id.rlMove);
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());

        // The files are checked only after MainActivity gets the result and its queued work has
        // run.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(new File(vault, "Dest/b.txt").isFile());
        assertTrue(new File(vault, "Dest/c.mp4").isFile());
        // b.txt and c.mp4 have left the root, so only Dest is listed.
        assertEquals(1, MainActivity.list_dirs.size());

        // A file of the same name in the chosen folder is kept; the one moved stays where it was.
        try (FileOutputStream out = new FileOutputStream(new File(vault, "b.txt"))) {
            out.write("other".getBytes());
        }
        main = openVault();
        select(main, "b.txt");
        press(main, R.id.rlMove);
        move = Robolectric.buildActivity(MoveFileActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ((ListView) move.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        idle();
        press(move, R.id.rlMove);
        assertEquals("Source and Destination is same.Please select another folder.", ShadowToast.getTextOfLatestToast());
        // Dest/b.txt keeps its original content, so nothing was overwritten.
        assertEquals("b.txt", new String(java.nio.file.Files.readAllBytes(new File(vault, "Dest/b.txt").toPath())));
        assertEquals("other", new String(java.nio.file.Files.readAllBytes(new File(vault, "b.txt").toPath())));
    }

    // The vault closes when a call rings or another app comes in front, and goes back to the
    // calculator when the screen turns off.
    @Test
    public void screensCloseOnScreenOffRingingOrOtherApp() throws Exception {
        vault.mkdirs();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        // Reporting the device as not interactive stands for the screen turning off; pause and
        // stop follow, as the system does.
        shadowOf(controller.get().powerManager).setIsInteractive(false);
        controller.pause().stop();
        // This is a real sleep, not looper idling, so the checks run after wall-clock time has
        // passed since stop.
        Thread.sleep(1500);
        assertTrue(controller.get().isFinishing());
        assertEquals(Calculator_Activity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<MoveFileActivity> move = Robolectric.buildActivity(MoveFileActivity.class).setup();
        // The call state is set on MoveFileActivity's own TelephonyManager, and the separate
        // MainActivity built just before is expected to close as well.
        shadowOf(move.get().telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
        move.pause();
        Thread.sleep(1500);
        assertTrue(move.get().isFinishing());
        assertTrue(main.isFinishing());

        // A note opened from the vault list, with no add screen ever opened, closes with the vault.
        ImportActivity.act = null;
        make(new File(vault, "memo.txt"));
        MainActivity vaultList = openVault();
        list(vaultList).performItemClick(null, indexOf("memo.txt"), 0);
        ActivityController<ViewNoteActivity> note = Robolectric.buildActivity(ViewNoteActivity.class,
                shadowOf(vaultList).getNextStartedActivity()).setup();
        shadowOf(note.get().telephonyManager).setCallState(TelephonyManager.CALL_STATE_RINGING);
        note.pause().stop();
        Thread.sleep(1500);
        assertTrue(vaultList.isFinishing());
        assertTrue(note.get().isFinishing());

        // Another app's process in front closes the vault too.
        ActivityController<MainActivity> third = Robolectric.buildActivity(MainActivity.class).setup();
        // Before the process list is replaced, the app reports its own package as the one in
        // front.
        assertEquals(context.getPackageName(), Utils.getInActivityProcess(context));
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.other.app";
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // After this, the shadow lists only another app's process, marked as foreground.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        third.pause().stop();
        Thread.sleep(1500);
        assertTrue(third.get().isFinishing());
    }
}
