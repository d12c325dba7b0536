/*
 * Drives the settings, password change, recovery and intruder-photo screens through Robolectric
 * activity controllers, using shadows for toasts, dialogs, sensors, camera and package manager.
 * Every test starts from preferences seeded in setUp, acts by clicking views and typing text, then
 * checks stored preferences, started intents and visible text. Intents returned by one screen are
 * often passed on to start the next screen, so a test follows the same path a user would. One test
 * also starts an external process and polls the main looper until its asynchronous result shows
 * up.
 */
package norsatro.app.lock.photovodeo.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import calculator.applock.AppLockActivity;
import calculator.applock.ApplockSettingActivity;
import calculator.applock.BackgroundsTest;
import calculator.applock.DbIntruderData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Settings, password reset and intruder photos. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives the tests a fresh folder for photo files and the process's data, deleted after each
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private SharedPreferences prefs;
    /**
     * Set only by resetWithAnswerOrByMail; tearDown destroys it so it does not outlive the test.
     */
    private Process stand;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Seeds the state the tests depend on: first run is already done, the password is 1234,
        // and the security answer is blue; commit writes synchronously, so the screens read these
        // values at once.
        prefs.edit().putBoolean("isFirstTime", false).putString("mpass", "1234")
                .putString("seq_question", "Favourite colour?").putString("seq_answer", "blue").commit();
        // This static flag is reset before each test, so a night mode switched on in one test does
        // not carry over into the next.
        com.daltenia.AppLock.Utils.isNightMode = false;
    }

    @After
    public void tearDown() {
        if (stand != null)
            stand.destroy();
    }

    /**
     * setup() drives the activity through create, start and resume; with a null intent,
     * Robolectric supplies a default one.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Drains the main looper after the click so posted work runs, then returns and removes the
     * next started intent from the queue, or returns null if the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each time so
     * callbacks posted from other threads get run; the final assert fails if the condition never
     * became true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void changePasswordOpensVaultWithNewPassword() {
        SettingActivity settings = start(SettingActivity.class, null);
        Intent intent = click(settings, R.id.rl_changePassword);
        assertEquals(ChangePasscodeActivity.class.getName(), intent.getComponent().getClassName());

        ChangePasscodeActivity change = start(ChangePasscodeActivity.class, intent);
        // A wrong old password with a matching new pair only gives a toast.
        type(change, R.id.old_pwd, "9999");
        type(change, R.id.new_pwd, "5678");
        type(change, R.id.repeat_pwd, "5678");
        change.findViewById(R.id.save_btn).performClick();
        assertEquals("Old password is not correct", ShadowToast.getTextOfLatestToast());
        type(change, R.id.old_pwd, "1234");
        // The right old password with a repeat that differs saves nothing, which the check on the
        // next lines confirms.
        type(change, R.id.repeat_pwd, "5679");
        change.findViewById(R.id.save_btn).performClick();
        assertEquals("1234", prefs.getString("mpass", null));
        type(change, R.id.repeat_pwd, "5678");
        change.findViewById(R.id.save_btn).performClick();
        assertEquals("5678", prefs.getString("mpass", null));
        assertTrue(change.isFinishing());

        Calculator_Activity calc = start(Calculator_Activity.class, null);
        // Typing alone is enough to open the vault, since setText fires the field's listeners;
        // null here means the old password no longer opens it.
        type(calc, R.id.ans_edittext, "1234");
        assertEquals(null, shadowOf(calc).getNextStartedActivity());
        type(calc, R.id.ans_edittext, "5678");
        assertEquals(MainActivity.class.getName(),
                shadowOf(calc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recoveryEmailIsCheckedKeptAndShown() {
        SettingActivity settings = start(SettingActivity.class, null);
        Intent intent = click(settings, R.id.rl_recovery);
        // The settings row marks its request with fromReset set to true.
        assertTrue(intent.getBooleanExtra("fromReset", false));

        SetEmailActivity setEmail = start(SetEmailActivity.class, intent);
        // An input that is not an e-mail address keeps the screen open and stores nothing.
        type(setEmail, R.id.et_email, "not-an-address");
        setEmail.findViewById(R.id.save_btn).performClick();
        assertFalse(setEmail.isFinishing());
        assertFalse(prefs.contains("regEmail"));

        type(setEmail, R.id.et_email, "owner@example.com");
        setEmail.findViewById(R.id.save_btn).performClick();
        assertTrue(setEmail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setEmail).getResultCode());
        assertEquals("owner@example.com", prefs.getString("regEmail", null));

        // Hands the result back through onActivityResult with the same request intent; the
        // settings screen then refreshes the shown address from preferences.
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("owner@example.com", ((TextView) settings.findViewById(R.id.textView5)).getText().toString());
    }

    @Test
    public void togglesAndChoicesAreKeptAndRead() {
        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, R.id.rlNightMode);
        click(settings, R.id.rlEqual);
        click(settings, R.id.rlshake);
        settings.findViewById(R.id.rl_interval).performClick();
        // In the interval dialog, the row lv55 stands for 20 seconds, as the two asserts below
        // show.
        ShadowDialog.getLatestDialog().findViewById(R.id.lv55).performClick();
        assertTrue(prefs.getBoolean("isNightMode", false));
        assertTrue(prefs.getBoolean("needEqual", false));
        assertTrue(prefs.getBoolean("shake", false));
        assertEquals(20, prefs.getInt("interval", 0));
        assertEquals("20 sec", ((TextView) settings.findViewById(R.id.tvIntervalTime)).getText().toString());

        // the next screen shows the night overlay; a reopened settings screen shows the kept values
        IntruderSettingActivity other = start(IntruderSettingActivity.class, null);
        assertEquals(View.VISIBLE, other.findViewById(R.id.viewNightMode).getVisibility());
        SettingActivity again = start(SettingActivity.class, null);
        // The new screen reads needEqual back into the toggle's checked state.
        assertTrue(((android.widget.ToggleButton) again.findViewById(R.id.equal_btn)).isChecked());
        assertEquals("20 sec", ((TextView) again.findViewById(R.id.tvIntervalTime)).getText().toString());

        // "=" needed: the right password alone no longer opens the vault
        Calculator_Activity calc = start(Calculator_Activity.class, null);
        type(calc, R.id.ans_edittext, "1234");
        assertEquals(null, shadowOf(calc).getNextStartedActivity());
    }

    @Test
    public void otherRowsAndLinksWork() {
        SettingActivity settings = start(SettingActivity.class, null);
        // no fingerprint hardware: the row explains instead of switching
        click(settings, R.id.rlFingerMode);
        assertEquals("Suitable FingerPrint hardware not detected in your phone", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("isFinger"));

        // The uninstall-protection row is expected to clear this flag.
        prefs.edit().putBoolean("isNew", true).commit();
        click(settings, R.id.rl_uninstall_protection);
        assertFalse(prefs.getBoolean("isNew", true));

        settings.findViewById(R.id.rlHint).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        // In the hint dialog the toggle is hidden, and button1 closes it.
        assertEquals(View.GONE, hint.findViewById(R.id.toggleButton1).getVisibility());
        hint.findViewById(R.id.button1).performClick();
        assertFalse(hint.isShowing());

        Intent rate = click(settings, R.id.rl_rateApp);
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                rate.getDataString());
        Intent applock = click(settings, R.id.btnApplocksettings);
        assertEquals(ApplockSettingActivity.class.getName(), applock.getComponent().getClassName());
    }

    @Test
    public void faceDownLaunchesChosenApp() {
        // Installs a fake package with a launcher activity, so the app chooser has an entry to
        // list and a launch intent can be resolved for it.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "com.example.notes";
        app.nonLocalizedLabel = "Notes";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = app.packageName;
        pkg.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(pkg);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = app.packageName;
        main.activityInfo.name = "com.example.notes.Main";
        main.activityInfo.applicationInfo = app;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), main);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registers an accelerometer with the shadow SensorManager so the app can find one and
        // listen to it.
        shadowOf(sensors).addSensor(accelerometer);

        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, R.id.rlFaceDown);
        assertTrue(prefs.getBoolean("faceDown", false));
        settings.findViewById(R.id.rlFaceDownAction).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks item 1 in the action chooser and confirms; selectedPos is later checked to be 1,
        // which opens the app list dialog.
        chooser.getListView().performItemClick(null, 1, 1);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.lvApp);
        // The test does not fix the order of the app list, so the row is found by package name;
        // index stays -1 if the package is absent.
        int index = -1;
        for (int i = 0; i < apps.getCount(); i++)
            if (((ApplicationInfo) apps.getItemAtPosition(i)).packageName.equals(app.packageName))
                index = i;
        apps.performItemClick(null, index, index);
        assertEquals(1, prefs.getInt("selectedPos", -1));
        assertEquals(app.packageName, prefs.getString("Package_Name", null));

        // on a vault screen, turning the phone face down launches the app
        IntruderSettingActivity screen = start(IntruderSettingActivity.class, null);
        // A z value of -9.5, close to minus gravity, is a phone lying with its screen facing down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, -9.5f}).build());
        // Read from the application's shadow rather than the screen's, since the launch may be
        // started through another context.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(app.packageName, started.getComponent().getPackageName());
    }

    @Test
    public void faceDownToggleStartsAndStopsTheSettingsListener() {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // Sends the same face-down reading as above to every registered listener each time it
        // runs.
        Runnable faceDown = () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0f, 0f, -9.5f}).build());

        // on when the screen opens, turned off: turning the phone face down does nothing
        prefs.edit().putBoolean("faceDown", true).commit();
        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, R.id.rlFaceDown);
        assertFalse(prefs.getBoolean("faceDown", true));
        faceDown.run();
        assertNull(shadowOf(settings).getNextStartedActivity());

        // off when the screen opens, turned on, then the screen is left: it no longer listens
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        click(controller.get(), R.id.rlFaceDown);
        // After pause and stop, the listener must be gone, so the face-down event below must start
        // nothing.
        controller.pause().stop();
        faceDown.run();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void settingsOpenWithoutFingerprintService() {
        // Without a fingerprint service, the settings screen must still open and give the same
        // no-hardware toast.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        SettingActivity settings = start(SettingActivity.class, null);
        click(settings, R.id.rlFingerMode);
        assertEquals("Suitable FingerPrint hardware not detected in your phone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetWithAnswerOrByMail() throws Exception {
        Calculator_Activity calc = start(Calculator_Activity.class, null);
        // This entry followed by "=" opens the reset screen, as the assert below shows.
        type(calc, R.id.ans_edittext, "00112233");
        calc.onClickListenerEqual(null);
        Intent intent = shadowOf(calc).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), intent.getComponent().getClassName());

        ResetActivity reset = start(ResetActivity.class, intent);
        // The stored answer is blue, so the check ignores case.
        type(reset, R.id.et_ans, "BLUE");
        reset.findViewById(R.id.save_btn).performClick();
        assertEquals(View.VISIBLE, reset.findViewById(R.id.llNewPwd).getVisibility());
        type(reset, R.id.new_pwd, "4321");
        type(reset, R.id.repeat_pwd, "4321");
        reset.findViewById(R.id.save_btn).performClick();
        assertEquals("4321", prefs.getString("mpass", null));

        // three wrong answers with a recovery e-mail: the password goes by mail through the service
        prefs.edit().putString("regEmail", "owner@example.com").commit();
        File data = tmp.newFolder("stand");
        // The process runs on the temporary folder and writes mail.log there.
        stand = BackgroundsTest.startStand(data);
        // The same reset intent is reused; the count of wrong answers restarts with the new
        // screen.
        reset = start(ResetActivity.class, intent);
        // After three wrong answers the mail section shows, because a recovery address is stored.
        for (int i = 0; i < 3; i++) {
            type(reset, R.id.et_ans, "red");
            reset.findViewById(R.id.save_btn).performClick();
        }
        assertEquals(View.VISIBLE, reset.findViewById(R.id.llMail).getVisibility());
        reset.findViewById(R.id.send_btn).performClick();
        Dialog mailDialog = ShadowDialog.getLatestDialog();
        assertEquals("owner@example.com", ((TextView) mailDialog.findViewById(R.id.tvmailid)).getText().toString());
        mailDialog.findViewById(R.id.button1).performClick();
        File log = new File(data, "mail.log");
        // Sending is asynchronous, so the test polls until the success toast appears, then reads
        // the log.
        waitFor(() -> "Your password has been sent to owner@example.com".equals(ShadowToast.getTextOfLatestToast()));
        // One tab-separated line that carries the password 4321 set earlier in this test.
        assertEquals("to=owner@example.com\tpassword=4321\n",
                new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void noNetworkIsToldAndNothingSent() {
        prefs.edit().putString("regEmail", "owner@example.com").commit();
        // Starts the reset screen directly with an explicit intent, without going through the
        // calculator.
        ResetActivity reset = start(ResetActivity.class, new Intent(context, ResetActivity.class));
        // Removes the active network after the screen has started, so only the send path sees it
        // as missing.
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        reset.findViewById(R.id.send_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("Please connect to internet", ShadowToast.getTextOfLatestToast());
    }

    /** One wrong PIN on the PIN screen (one try by default): is the system sound muted when the photo is taken? */
    private boolean systemSoundMutedAtIntruderPhoto() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the lock screen finds a front camera for the
        // intruder photo.
        ShadowCamera.addCameraInfo(0, front);
        prefs.edit().putString("password", "2580").commit();
        AppLockActivity pin = start(AppLockActivity.class, null);
        for (int i = 0; i < 4; i++)
            pin.findViewById(R.id.r1).performClick();
        // Moves the looper clock one second forward so delayed camera work runs; the autofocus
        // request shows that the photo path was reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(pin.camera).hasRequestedAutoFocus());
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_SYSTEM);
    }

    @Test
    public void intruderSettingsFromIntruderScreen() {
        AppIntruderActivity photos = start(AppIntruderActivity.class, null);
        Intent intent = click(photos, R.id.rlSetting);
        assertEquals(IntruderSettingActivity.class.getName(), intent.getComponent().getClassName());

        IntruderSettingActivity screen = start(IntruderSettingActivity.class, intent);
        assertEquals("Intruder Detector is turned ON", ((TextView) screen.findViewById(R.id.tvIntruder)).getText().toString());
        // the shutter row says what the lock screens do with the system sound at the photo
        TextView shutterRow = (TextView) ((ViewGroup) screen.findViewById(R.id.rlSound)).getChildAt(0);
        // The row's first child holds its label.
        assertEquals("Play the shutter sound", shutterRow.getText().toString());
        assertTrue(((ToggleButton) screen.findViewById(R.id.shutter_btn)).isChecked());
        assertFalse(systemSoundMutedAtIntruderPhoto());
        // Turning the shutter row off stores isMute false, and after that the intruder photo mutes
        // the system stream.
        click(screen, R.id.rlSound);
        assertFalse(prefs.getBoolean("isMute", true));
        assertTrue(systemSoundMutedAtIntruderPhoto());
        click(screen, R.id.rlEnable);
        assertFalse(prefs.getBoolean("isSelfie", true));
        screen.findViewById(R.id.rl_tryCount).performClick();
        // Row lv999 stands for 10 tries, as the two asserts below show.
        ShadowDialog.getLatestDialog().findViewById(R.id.lv999).performClick();
        assertEquals(10, prefs.getInt("tryCount", 0));
        assertEquals("10 times", ((TextView) screen.findViewById(R.id.tvCount)).getText().toString());

        // Gives every data source an empty MediaInfo, so a MediaPlayer started by the help row can
        // be prepared without registered media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        screen.findViewById(R.id.rl_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.button1).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void intruderPhotosNewestFirstOpenAndDelete() throws Exception {
        // File names and stored times are timestamps; the list is expected to show the later one
        // first.
        File older = tmp.newFile("2024-01-01 10_00_00.jpg");
        File newer = tmp.newFile("2024-01-02 10_00_00.jpg");
        DbIntruderData db = new DbIntruderData(context);
        db.insertPath(older.getPath(), "2024-01-01 10_00_00", "Mail");
        db.insertPath(newer.getPath(), "2024-01-02 10_00_00", "Chat");
        prefs.edit().putBoolean("isNew", true).commit();

        ApplockSettingActivity applock = start(ApplockSettingActivity.class, null);
        Intent intent = click(applock, R.id.rl_intruder);
        assertEquals(AppIntruderActivity.class.getName(), intent.getComponent().getClassName());

        AppIntruderActivity photos = Robolectric.buildActivity(AppIntruderActivity.class, intent).setup().visible().get();
        // Opening the photo screen clears the new-photo flag.
        assertFalse(prefs.getBoolean("isNew", true));
        RecyclerView list = photos.findViewById(R.id.recyclerView);
        // Measures and lays out the list at a fixed 480 by 1600, so the RecyclerView binds view
        // holders; without this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(4, list.getAdapter().getItemCount()); // header, 2 photos, rate footer
        // Position 0 is the header, so position 1 is the newest photo.
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("2024-01-02 10_00_00", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
        first.performClick();
        Intent expand = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(newer.getPath(), expand.getStringExtra("path"));
        assertEquals("Chat", expand.getStringExtra("appName"));
        // pos is the index among the photos, 0 here, not the adapter position 1.
        assertEquals(0, expand.getIntExtra("pos", -1));

        ExpandIntruderActivity one = start(ExpandIntruderActivity.class, expand);
        assertEquals("Chat", ((TextView) one.findViewById(R.id.tvTitle)).getText().toString());
        click(one, R.id.rlDelete);
        assertFalse(newer.exists());
        assertEquals(1, db.getAllSelfies().size());
        // Deleting also updates the open list, from 4 items to 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(one.isFinishing());
    }
}
