/*
 * Robolectric tests drive the app locker's activities and services directly and check what they
 * leave behind: default SharedPreferences, the DBHelper lock table, started activities and
 * services, broadcasts, alarms, dialogs and toasts. setUp makes AsyncTasks run inline and clears
 * the static lock lists and package fields of both lock services, which would otherwise carry over
 * between tests in the same process. The lock-service tests cancel the polling timer and call
 * screenPollTask by hand after feeding foreground changes through the shadow UsageStatsManager.
 * The accessibility tests pass AccessibilityEvents straight to the service. Helpers build
 * ResolveInfos so the package manager resolves the launcher and home intents the code queries.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltenia.AppLock.AppListElement;
import com.daltenia.AppLock.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import norsatro.app.lock.photovodeo.daltenia.R;

/**
 * The app locker: app list, lock service, accessibility locking, app-lock settings, fake cover and
 * the Wifi/Bluetooth lock, each from the screen or event that starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockerTest {

    /**
     * Package marked locked in the lock table; it is registered with the package manager only
     * where the app list must show it.
     */
    private static final String LOCKED = "com.example.mail";
    /**
     * Package resolved for the home intent; seeing it in the foreground is what re-arms the lock
     * after an unlock.
     */
    private static final String HOME = "com.example.launcher";
    /**
     * Package that uninstall protection is expected to put into the lock table.
     */
    private static final String INSTALLER = "com.google.android.packageinstaller";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // AsyncTasks (the app list loader) run at once; their results still come through the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These statics outlive a single test, so each test starts with no loaded lock list, no
        // remembered package and the flag off.
        MyAppLockService.locked_list = null;
        MyAppLockService.pack = null;
        MyAppLockService.setFlag(false);
        WindowChangeDetectingService.locked_list = null;
        WindowChangeDetectingService.pack = null;
    }

    private static void idle() {
        // Runs every task already posted to the main looper, which delivers broadcasts and
        // AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a ResolveInfo with its activity and application package set; nonLocalizedLabel gives
     * a label without any resources.
     */
    private static ResolveInfo resolveInfo(String pkg, String name) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = name;
        ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = pkg;
        ri.nonLocalizedLabel = name;
        return ri;
    }

    private void addLauncherApp(String pkg, String label) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // After this, a query for launcher activities returns the given app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo(pkg, label));
    }

    private void addHomeApp() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Only HOME answers the home intent, so it is the package the services treat as the
        // launcher.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(home, resolveInfo(HOME, "Home"));
    }

    private void moveToForeground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is dated 100 ms in the past so it falls inside a query window that ends now.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** Starts MyAppLockService with its 500 ms timer stopped, so the test runs each poll. */
    private MyAppLockService startLockService() {
        MyAppLockService service = Robolectric.buildService(MyAppLockService.class).create().get();
        service.timer.cancel();
        return service;
    }

    // The first visit of the app list asks for a pattern; cancelling leaves the list.
    @Test
    public void appList_firstVisitCreatesPattern() {
        // setup runs create, start and resume, so the first-visit check has already happened here.
        ListApplicationActivity activity = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        // The default of true makes this check fail unless the result handler actually wrote
        // "passSet" as false.
        assertFalse(prefs.getBoolean("passSet", true));
        assertTrue(prefs.getBoolean("isPattern", false));
        assertFalse(activity.isFinishing());
    }

    // Without usage access, the list offers the usage-access setting.
    @Test
    public void appList_offersUsageAccess() {
        // Storing "passSet" false skips the first-visit pattern request, so the test reaches the
        // usage-access check.
        prefs.edit().putBoolean("passSet", false).commit();
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED makes the usage-stats permission read as not granted for this app.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        // A settings activity is registered for the usage-access action so the intent has a
        // target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                resolveInfo("com.android.settings", "UsageAccess"));

        ListApplicationActivity activity = Robolectric.buildActivity(ListApplicationActivity.class).setup().get();
        // The looper is advanced 1000 ms of clock time, not just idled, so a delayed task that
        // shows the dialog can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The settings screen is started for result, so it is read from the for-result queue.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    // The list shows Wifi and Bluetooth at 1 and 2 and the apps; a tap locks and stores;
    // leaving starts the lock service.
    @Test
    public void appList_tapLocksAndLeavingStartsService() {
        // Skips the first-visit pattern request so the list loads straight away.
        prefs.edit().putBoolean("passSet", false).commit();
        addLauncherApp(LOCKED, "Mail");
        ActivityController<ListApplicationActivity> controller =
                Robolectric.buildActivity(ListApplicationActivity.class).setup().visible();
        ListApplicationActivity activity = controller.get();
        // Delivers the loader's result, which fills ListApplicationActivity.mAdapter.
        idle();

        AppAdapter adapter = ListApplicationActivity.mAdapter;
        // Rows 1 and 2 are the fixed Wifi and Bluetooth entries; row 0 is not checked here.
        assertEquals("com.wifi", ((AppListElement) adapter.getItem(1)).packageName);
        assertEquals("com.bt", ((AppListElement) adapter.getItem(2)).packageName);
        // textView2 must be hidden once the list has loaded.
        assertEquals(View.GONE, activity.findViewById(R.id.textView2).getVisibility());
        int mail = -1;
        for (int i = 0; i < adapter.getCount(); i++)
            if (LOCKED.equals(((AppListElement) adapter.getItem(i)).packageName))
                mail = i;
        // Installed apps come after the fixed rows, so Mail must sit above index 2.
        assertTrue(mail > 2);

        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // A tap on row 1 sets the "wifiLock" preference, while a tap on the Mail row writes the
        // lock table.
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(mail), mail, mail);
        assertTrue(prefs.getBoolean("wifiLock", false));
        assertTrue(new DBHelper(app).getApsHasStateTrue().contains(LOCKED));

        // Pausing with something locked sets "startApplock" and starts MyAppLockService.
        controller.pause();
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // With nothing locked, leaving the list stops the lock service.
    @Test
    public void appList_nothingLockedStopsService() {
        prefs.edit().putBoolean("passSet", false).commit();
        // With no app and no Wifi or Bluetooth locked, pausing the list counts as nothing locked.
        Robolectric.buildActivity(ListApplicationActivity.class).setup().pause();
        assertFalse(prefs.getBoolean("startApplock", true));
        // No service is started; the stop happens through a broadcast instead.
        assertNull(shadowOf(app).getNextStartedService());
        boolean stopSent = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            stopSent |= Utils.ACTION_STOP_SELF.equals(sent.getAction());
        assertTrue(stopSent);
    }

    // The service opens the PIN screen over a locked app; the unlock (remove-app) keeps
    // it open until home is seen.
    @Test
    public void lockService_locksForegroundAppUntilHome() {
        // A state of 1 marks the package locked; the service reads the table when it is created.
        new DBHelper(app).updateApp(LOCKED, 1);
        addHomeApp();
        MyAppLockService service = startLockService();

        moveToForeground(LOCKED);
        service.screenPollTask.run();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        // The service remembers the package it locked in the static pack field.
        assertEquals(LOCKED, MyAppLockService.pack);

        // what LockPatternActivity sends after a correct pattern
        app.sendBroadcast(new Intent(app.getPackageName() + ".removeapp").putExtra("packName", LOCKED));
        // Idling delivers the broadcast to the service's receiver before the next poll.
        idle();
        service.screenPollTask.run();
        // After the unlock broadcast, the same foreground app opens no second lock screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        moveToForeground(HOME);
        // A poll that sees home in the foreground re-arms the lock for LOCKED.
        service.screenPollTask.run();
        moveToForeground(LOCKED);
        service.screenPollTask.run();
        // The next poll with LOCKED in front locks it again.
        assertEquals(AppLockActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    // With a pattern lock the service opens the pattern screen for the package.
    @Test
    public void lockService_patternOpensPatternScreen() {
        // With "isPattern" on, the service starts the pattern screen instead of the PIN screen.
        prefs.edit().putBoolean("isPattern", true).commit();
        new DBHelper(app).updateApp(LOCKED, 1);
        addHomeApp();
        MyAppLockService service = startLockService();

        moveToForeground(LOCKED);
        service.screenPollTask.run();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        assertEquals(LOCKED, lock.getStringExtra("packName"));
        // "isFromLock" marks the request as coming from the lock service rather than from
        // settings.
        assertTrue(lock.getBooleanExtra("isFromLock", false));
    }

    // Update reloads the list from the database; stop ends the service; the helper
    // service removes the notification.
    @Test
    public void lockService_updateAndStopCommands() {
        new DBHelper(app).updateApp(LOCKED, 1);
        addHomeApp();
        MyAppLockService service = startLockService();
        // Creating the lock service starts HelperService first.
        assertEquals(HelperService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A table change alone is not seen; it reaches locked_list only after the ACTION_UPDATE
        // broadcast below.
        new DBHelper(app).updateApp("com.example.chat", 1);
        app.sendBroadcast(new Intent(Utils.ACTION_UPDATE));
        idle();
        assertTrue(MyAppLockService.locked_list.contains("com.example.chat"));

        app.sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());

        // startCommand(0, 1) delivers flags 0 and start id 1.
        HelperService helper = Robolectric.buildService(HelperService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(helper).isForegroundStopped());
        assertTrue(shadowOf(helper).getNotificationShouldRemoved());
        // HelperService drops its foreground state, asks for the notification to be removed and
        // stops itself in one command.
        assertTrue(shadowOf(helper).isStoppedBySelf());
    }

    // Both services post their foreground notification to a channel they create (Android 8+).
    @Test
    public void lockService_notificationsHaveAChannel() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(HelperService.class).create().startCommand(0, 1);
        // After HelperService runs, exactly one notification channel exists.
        assertEquals(1, manager.getNotificationChannels().size());

        new DBHelper(app).updateApp(LOCKED, 1);
        addHomeApp();
        Notification posted = shadowOf(startLockService()).getLastForegroundNotification();
        // The lock service posts on that same single channel, found at index 0.
        assertEquals(manager.getNotificationChannels().get(0).getId(), posted.getChannelId());
    }

    // The settings show the accessibility service as on, and the service opens the lock
    // screen from a window change.
    @Test
    public void accessibility_locksFromWindowChange() {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        // The enabled-services string names this app's WindowChangeDetectingService component,
        // which is what the settings screen checks.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + WindowChangeDetectingService.class.getName());
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        assertEquals("Enabled", ((TextView) settings.findViewById(R.id.tvAccessibility)).getText().toString());
        // Opening the settings with the service enabled stores "isAccess" true.
        assertTrue(prefs.getBoolean("isAccess", false));

        new DBHelper(app).updateApp(LOCKED, 1);
        addHomeApp();
        WindowChangeDetectingService service =
                Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        // Called by hand, since the test does not bind the service through the system; afterwards
        // locked_list is loaded, which the next test relies on.
        service.onServiceConnected();
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(LOCKED);
        service.onAccessibilityEvent(event);

        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        // "fromAccess" tells the lock screen that the accessibility service opened it, not the
        // polling service.
        assertTrue(lock.getBooleanExtra("fromAccess", false));
        assertEquals(LOCKED, WindowChangeDetectingService.pack);
    }

    // An unlocked app stays open until home, then locks again; a freeze stops locking.
    @Test
    public void accessibility_relocksAfterHomeAndHonoursFreeze() {
        new DBHelper(app).updateApp(LOCKED, 1);
        addHomeApp();
        WindowChangeDetectingService service =
                Robolectric.buildService(WindowChangeDetectingService.class).create().get();
        service.onServiceConnected();
        AccessibilityEvent locked = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        locked.setPackageName(LOCKED);
        AccessibilityEvent home = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        home.setPackageName(HOME);

        // what the lock screens do on a correct PIN or pattern
        WindowChangeDetectingService.locked_list.remove(LOCKED);
        // With LOCKED removed from the list, its window change opens nothing.
        service.onAccessibilityEvent(locked);
        assertNull(shadowOf(app).getNextStartedActivity());

        service.onAccessibilityEvent(home);
        // The home event restores the lock, so the next LOCKED event opens the lock screen.
        service.onAccessibilityEvent(locked);
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // "isFrozen" is read on every event, so setting it takes effect without restarting the
        // service.
        prefs.edit().putBoolean("isFrozen", true).commit();
        service.onAccessibilityEvent(locked);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Switching from pattern to passcode goes through SetAppPwdActivity.
    @Test
    public void settings_switchPatternToPasscode() {
        prefs.edit().putBoolean("isPattern", true).commit();
        ApplockSettingActivity activity = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        // The lock-type label reads "Pattern" when "isPattern" is stored.
        assertEquals("Pattern", ((TextView) activity.findViewById(R.id.textView6)).getText().toString());

        activity.findViewById(R.id.rl_LockType).performClick();
        // The passcode choice in the lock-type dialog opens SetAppPwdActivity for result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvpasscode).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetAppPwdActivity.class.getName(), request.intent.getComponent().getClassName());

        // Only a RESULT_OK answer switches the type: "isPattern" is cleared and the passcode row
        // becomes visible.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertFalse(prefs.getBoolean("isPattern", true));
        assertEquals("Passcode", ((TextView) activity.findViewById(R.id.textView6)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llPasscode).getVisibility());
    }

    /**
     * Clicks the keypad keys by id, in the order given.
     */
    private static void type(SetAppPwdActivity activity, int... keys) {
        for (int key : keys)
            activity.findViewById(key).performClick();
    }

    // A new passcode is entered twice and stored.
    @Test
    public void setPasscode_enterAndConfirm() {
        SetAppPwdActivity activity = Robolectric.buildActivity(SetAppPwdActivity.class).setup().get();
        // The keys r11 to r44 enter the digits 1 to 4, as the stored "1234" shows.
        type(activity, R.id.r11, R.id.r22, R.id.r33, R.id.r44);
        // After four digits the screen asks for the same passcode again.
        assertEquals("Confirm Passcode", activity.statusTextView.getText().toString());
        type(activity, R.id.r11, R.id.r22, R.id.r33, R.id.r44);

        assertEquals("1234", prefs.getString("password", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new passcode is returned to the caller in the "pass" extra as well as stored under
        // "password".
        assertEquals("1234", shadowOf(activity).getResultIntent().getStringExtra("pass"));
        assertTrue(activity.isFinishing());
        // the new passcode is not shown in clear
        assertFalse(ShadowToast.getTextOfLatestToast().contains("1234"));
    }

    // A confirmation that does not match shakes the dots and stores nothing.
    @Test
    public void setPasscode_mismatchShakes() {
        SetAppPwdActivity activity = Robolectric.buildActivity(SetAppPwdActivity.class).setup().get();
        type(activity, R.id.r11, R.id.r22, R.id.r33, R.id.r44);
        // The reversed sequence "4321" does not match "1234".
        type(activity, R.id.r44, R.id.r33, R.id.r22, R.id.r11);

        assertEquals("Wrong Match", activity.statusTextView.getText().toString());
        // On a mismatch the shake animation is set on the dots layout.
        assertSame(activity.shakeAnimation, activity.dotsLayout.getAnimation());
        // Nothing is stored and the screen stays open, so the user can try again.
        assertNull(prefs.getString("password", null));
        assertFalse(activity.isFinishing());
    }

    // The switches store their settings; uninstall protection locks the package installer.
    @Test
    public void settings_switchesStoreChoices() {
        ApplockSettingActivity activity = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        // Each click toggles its setting once from its default.
        activity.findViewById(R.id.rl_stealth).performClick();
        activity.findViewById(R.id.rlSound).performClick();
        activity.findViewById(R.id.rlVib).performClick();
        activity.findViewById(R.id.rlLockNew).performClick();
        activity.findViewById(R.id.rlUninstallProtection).performClick();

        assertTrue(prefs.getBoolean("stealthMode", false));
        // Sound starts on, so one click turns it off; the other switches start off and turn on.
        assertFalse(prefs.getBoolean("sound_flag_app", true));
        assertTrue(prefs.getBoolean("vib_flag_app", false));
        assertTrue(prefs.getBoolean("instaLock", false));
        assertTrue(prefs.getBoolean("uninstallProtection", false));
        // Turning on uninstall protection also adds the package installer to the lock table.
        assertTrue(new DBHelper(app).getApsHasStateTrue().contains(INSTALLER));
    }

    // Freezing stops the lock for the chosen hours; the alarm enables it again.
    @Test
    public void settings_freezeUntilAlarm() {
        ApplockSettingActivity activity = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.rlFreeze).performClick();
        // The lv3 entry freezes the lock for 3 hours.
        ShadowDialog.getLatestDialog().findViewById(R.id.lv3).performClick();

        assertTrue(prefs.getBoolean("isFrozen", false));
        // Freezing also clears "startApplock".
        assertFalse(prefs.getBoolean("startApplock", true));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm must fire no earlier than 3 * 60 * 60000 = 10,800,000 ms after the click.
        assertTrue(alarm.getTriggerAtMs() >= before + 3 * 60 * 60000L);
        assertTrue(((TextView) activity.findViewById(R.id.tvFreezeTime)).getText().toString().startsWith("Disabled until "));

        // Firing the alarm clears "isFrozen", sets "startApplock" again and restarts
        // MyAppLockService.
        shadowOf(alarms).fireAlarm(alarm);
        idle();
        assertFalse(prefs.getBoolean("isFrozen", true));
        assertTrue(prefs.getBoolean("startApplock", false));
        assertEquals(MyAppLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    // The relock choice is kept (it was put but never committed).
    @Test
    public void settings_relockChoiceIsKept() {
        ApplockSettingActivity activity = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        activity.findViewById(R.id.rlRelock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvturn).performClick();

        // The value is read through a freshly fetched preferences object, not the one the activity
        // holds.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("immediately", true));
        assertEquals("After screen turns off", activity.relockText.getText().toString());
        // Choosing an option closes the relock dialog and updates relockText.
        assertFalse(dialog.isShowing());
    }

    // The fake cover is enabled only after the trial swipe; disabling is immediate.
    @Test
    public void fakeCover_enableNeedsTrialSwipe() {
        CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        cover.findViewById(R.id.flIcon1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(cover).getNextStartedActivityForResult();
        // The cover screen starts the trial under request code 131.
        assertEquals(131, request.requestCode);

        // The trial is built with the request intent so it sees the same extras as a real start.
        CoverTrialActivity trial = Robolectric.buildActivity(CoverTrialActivity.class, request.intent)
                .setup().visible().get();
        idle();
        FrameLayout frame = (FrameLayout) trial.findViewById(R.id.frame);
        // Down at time 0, x 1, y 10 with no meta state: the swipe starts at the left edge.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10, 0));
        // Up 50 ms later one pixel short of the right edge, so the swipe covers almost the full
        // width.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, frame.getWidth() - 1, 10, 0));
        assertTrue(trial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(trial).getResultCode());

        // The trial's result is handed to the cover screen by hand, because the test does not
        // route it between the activities.
        shadowOf(cover).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.getBoolean("isFakeCover", false));
        assertEquals(View.VISIBLE, cover.ivTick1.getVisibility());

        // Choosing the first cover turns the fake cover off at once, with no trial.
        cover.findViewById(R.id.flIcon0).performClick();
        assertFalse(prefs.getBoolean("isFakeCover", true));
        assertEquals(View.VISIBLE, cover.ivTick0.getVisibility());
    }

    // A short swipe does not pass the trial.
    @Test
    public void fakeCoverTrial_shortSwipeFails() {
        CoverTrialActivity trial = Robolectric.buildActivity(CoverTrialActivity.class).setup().visible().get();
        idle();
        FrameLayout frame = (FrameLayout) trial.findViewById(R.id.frame);
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 10, 0));
        // Ending at a quarter of the width fails; the threshold lies somewhere between this and
        // the full width.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, frame.getWidth() / 4, 10, 0));
        assertFalse(trial.isFinishing());
    }

    // Turning a locked Wifi on turns it off and opens the lock screen.
    @Test
    public void wifiLock_turnsWifiOffAndLocks() {
        // Wifi is marked locked before the state change is broadcast.
        prefs.edit().putBoolean("wifiLock", true).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi is turned on first, so the receiver has something to turn off.
        wifi.setWifiEnabled(true);

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // The looper is advanced 1000 ms so delayed work in the receiver can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertFalse(wifi.isWifiEnabled());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        // The "wifiLock" extra tells the lock screen that Wifi, not an app, is locked.
        assertTrue(lock.getBooleanExtra("wifiLock", false));
    }

    private void bluetoothState(int state) {
        // Broadcasts a Bluetooth state change and advances the looper 1000 ms so the receiver and
        // its delayed work run.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    // Turning a locked Bluetooth on turns it off and opens the lock screen; unlocking turns
    // it on with no second lock screen; turning it off opens nothing.
    @Test
    public void bluetoothLock_turnsBluetoothOffAndLocksUntilUnlocked() {
        // The stored PIN 2580 is what the keys r2, r5, r8 and r0 enter below.
        prefs.edit().putBoolean("btLock", true).putString("password", "2580").commit();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is turned on first, so the receiver has something to turn off.
        bluetooth.enable();

        bluetoothState(BluetoothAdapter.STATE_TURNING_ON);
        // The receiver turns Bluetooth off when it reports turning on.
        assertFalse(bluetooth.isEnabled());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("btLock", false));

        AppLockActivity screen = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
        for (int id : new int[]{R.id.r2, R.id.r5, R.id.r8, R.id.r0})
            screen.findViewById(id).performClick();
        // The correct PIN finishes the lock screen and turns Bluetooth back on.
        assertTrue(screen.isFinishing());
        assertTrue(bluetooth.isEnabled());
        bluetoothState(BluetoothAdapter.STATE_TURNING_ON);
        // The turning-on broadcast after the unlock neither turns Bluetooth off nor opens a lock
        // screen.
        assertTrue(bluetooth.isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());

        bluetooth.disable();
        bluetoothState(BluetoothAdapter.STATE_OFF);
        // Turning Bluetooth off opens no lock screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
