/*
 * Runs as a foreground service that checks the foreground package every 500 ms while the screen is
 * on. When that package is in a locked list loaded from DBHelper, it opens a pattern or PIN lock
 * screen. A receiver registered in onCreate lets components of this app reload the list, stop the
 * service, or remove one package from the list. The static flag marks that a lock screen was
 * shown, and the next time the home package is in front the flag is cleared. While the screen is
 * off, the list is reloaded once per off period. An empty list stops the service.
 */
package calculator.applock;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.daltenia.AppLock.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import norsatro.app.lock.photovodeo.daltenia.Calculator_Activity;
import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.ResetActivity;

public class MyAppLockService extends Service {


    /**
     * Replaced as a whole by refreshList and by the poll task's reload on return to home, and
     * edited in place by the receiver's remove action.
     */
    public static ArrayList<String> locked_list;
    public static boolean isRunning = false;
    public Timer timer;
    public UsageStatsManager usageStats;
    public String HomePackage;
    /**
     * The package that a lock screen was most recently launched for.
     */
    public static String pack;

    public SharedPreferences prefs;
    public static Thread th;
    public boolean run = true;
    public PowerManager pm;

    /**
     * Set only by doStopSelf, so that onDestroy neither unregisters the receiver a second time nor
     * sends the restart broadcast.
     */
    public boolean stopRequested;
    /**
     * True from the moment a lock screen is launched until the poll task next sees the home
     * package in front.
     */
    private static boolean flag = false;
    public static boolean isLauncher = false;
    public static int BuildV = Build.VERSION.SDK_INT;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {

        // Lifts StrictMode limits for the calling thread, so database reads such as refreshList
        // from the receiver do not trip the policy.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // UsageStatsManager exists only from Lollipop on; on older systems usageStats stays null
        // when it is passed to Utils.getProcess.
        if (BuildV >= Build.VERSION_CODES.LOLLIPOP) {
            usageStats = (UsageStatsManager) getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        }

        startNotification();
        // Resolves the default launcher's package, which the poll task uses to tell when the user
        // has gone back home.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        HomePackage = resolveInfo.activityInfo.packageName;


        commandReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Utils.ACTION_UPDATE)) {
                    refreshList();
                } else if (intent.getAction().equals(Utils.ACTION_STOP_SELF)) {
                    doStopSelf();
                } else if (intent.getAction().equals(Utils.ACTION_REMOVE_APP)) {
                    String app = intent.getStringExtra("packName");
                    removeAppFromLockedList(app);
                }
            }
        };


        IntentFilter filter = new IntentFilter(Utils.ACTION_UPDATE);
        filter.addAction(Utils.ACTION_STOP_SELF);
        filter.addAction(Utils.ACTION_REMOVE_APP);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        ContextCompat.registerReceiver(this, commandReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // If the list is empty, doStopSelf runs here. onDestroy only follows after onCreate
        // returns, so the timer scheduled below still gets cancelled.
        refreshList();
        screenPollTask = new TimerTask() {

            @SuppressLint("NewApi")
            public void run() {
                if (Utils.isScreenOn(pm)) {
                    // Marks the list as stale, so the next screen-off pass reloads it once.
                    setListRefreshed(false);
                    String name = "";
                    // A failure is ignored and leaves name as the empty string it started with.
                    try {
                        name = Utils.getProcess(usageStats, getApplicationContext());
                    } catch (Exception e) {
                    }
                    if (name != null) {
                        // With the "immediately" preference (default true), the list is reloaded
                        // straight from the database here rather than through refreshList. An
                        // empty result therefore does not stop the service at this point.
                        if (getFlag() && name.equals(HomePackage)) {
                            if (prefs.getBoolean("immediately", true)) {
                                DBHelper mDatabaseOpenHelper = new DBHelper(getApplicationContext());
                                locked_list = mDatabaseOpenHelper.getApsHasStateTrue();
                            }
                            setFlag(false);
                        }
                        if (!name.equals(HomePackage)) {
                            if (locked_list.contains(name)) {
                                if (BuildV >= Build.VERSION_CODES.M) {
                                    // Lock only when the latest usage event moved this app to the foreground
                                    long time = System.currentTimeMillis();
                                    // Reads the last 10 seconds of events. getNextEvent overwrites
                                    // the same object, so after the loop event holds only the
                                    // newest one. With no events, its package name matches
                                    // nothing.
                                    UsageEvents mUsageEvents = usageStats.queryEvents(time - 10000, time);
                                    UsageEvents.Event event = new UsageEvents.Event();
                                    while (mUsageEvents.hasNextEvent()) {
                                        mUsageEvents.getNextEvent(event);
                                    }
                                    if (name.equals(event.getPackageName())) {
                                        // Requiring the newest event to be this app's move to the
                                        // foreground keeps an app that stays open from being
                                        // locked again on every 500 ms tick.
                                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                                            pack = name;
                                            if (prefs.getBoolean("isPattern", false))
                                                launchPatternLock(name);
                                            else {
                                                Intent intent = new Intent(getApplicationContext(), AppLockActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                getApplicationContext().startActivity(intent);
                                            }
                                            setFlag(true);
                                        }
                                    }
                                } else {
                                    // Below Marshmallow there is no event check, so the lock
                                    // screen is launched on each tick while a locked app is
                                    // reported in front.
                                    pack = name;
                                    if (prefs.getBoolean("isPattern", false))
                                        launchPatternLock(name);
                                    else {
                                        Intent intent = new Intent(getApplicationContext(), AppLockActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getApplicationContext().startActivity(intent);
                                    }

                                    setFlag(true);
                                }
                            }
                        }
                    }
                } else {

                    // Screen off: the list is reloaded once, and isRefreshedList stays true until
                    // a screen-on tick resets it.
                    if (!isListRefreshed()) {
                        refreshList();
                    }
                }

            }
        };

        timer = new Timer();
        // The first run comes 500 ms after scheduling, then every 500 ms, on the Timer's own
        // thread rather than the main thread.
        timer.schedule(screenPollTask, 500, 500);
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, START_STICKY, startId);
    }

    public TimerTask screenPollTask;
    public BroadcastReceiver commandReceiver;

    private void removeAppFromLockedList(String app) {
        // ArrayList.remove(Object) removes only the first match. A package that is not in the list
        // leaves it unchanged.
        locked_list.remove(app);
    }

    public void onDestroy() {

        try {
            // Cancelling the timer stops further polls.
            timer.cancel();
            screenPollTask.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unless the service stopped itself (doStopSelf has unregistered the receiver), the
        // receiver is unregistered here and a broadcast is sent so a listener can start it again.
        if (!stopRequested) {
            unregisterReceiver(commandReceiver);
            Intent intent = new Intent("sure.unstoppable.service");
            sendBroadcast(intent);
        }

    }


    private boolean isRefreshedList;

    /**
     * Returns the value it was given, so the call can be used as an expression.
     */
    private boolean setListRefreshed(boolean listRefreshed) {
        isRefreshedList = listRefreshed;
        return listRefreshed;
    }

    private boolean isListRefreshed() {
        return isRefreshedList;
    }

    public static final int NOTIFICATION_ID = 11259186;
    public static final String CHANNEL_ID = "applock";
    /**
     * Never assigned in this class, so it stays false and startNotification always calls
     * HelperService.removeNotification after going foreground.
     */
    private boolean mShowNotification;

    @SuppressLint("InlinedApi")
    private void startForegroundWithNotification() {
        Intent notificationIntent = new Intent(this, Calculator_Activity.class);
        // Tapping the notification opens Calculator_Activity. FLAG_IMMUTABLE is required for
        // pending intents on Android 12 and later.
        PendingIntent pending = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        String contentTitle = getString(R.string.app_name);
        String contentText = getString(R.string.app_name);
        // The channel must exist before the notification is posted on Android 8 and later.
        // Creating it again with the same ID leaves the existing channel in place.
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW).setName(contentTitle).build());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_transparent);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pending);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_DEFAULT);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private void startNotification() {
        startForegroundWithNotification();
        if (!mShowNotification) {
            HelperService.removeNotification(this);
        }
    }

    /**
     * Opens LockPatternActivity in compare mode with the locked package, the stealth setting, and
     * a "forgot pattern" PendingIntent that leads to ResetActivity. FLAG_CANCEL_CURRENT with
     * request code 12345 replaces any earlier pending intent made with that code.
     */
    private void confirmPattern(String name) {

        Intent reset = new Intent(getApplicationContext(), ResetActivity.class);
        reset.putExtra("isFromReset", true);

        PendingIntent forgot = PendingIntent.getActivity(getApplicationContext(), 12345, reset, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Intent lockIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                getApplicationContext(), LockPatternActivity.class);
        lockIntent.putExtra("packName", name);
        lockIntent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        lockIntent.putExtra("isFromLock", true);
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        lockIntent.putExtra(
                LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, forgot);
        startActivity(lockIntent);

    }

    /**
     * Called at startup, on ACTION_UPDATE, and once per screen-off period. Sets isRefreshedList
     * even when the empty list has just triggered doStopSelf.
     */
    public void refreshList() {
        DBHelper mDatabaseOpenHelper = new DBHelper(getApplicationContext());
        locked_list = mDatabaseOpenHelper.getApsHasStateTrue();
        if (locked_list.size() == 0) {
            doStopSelf();
        }
        isRefreshedList = true;
    }

    private void doStopSelf() {
        // Must be set before stopSelf triggers onDestroy; otherwise onDestroy would unregister the
        // receiver again and send the restart broadcast.
        stopRequested = true;
        unregisterReceiver(commandReceiver);
        // true also removes the foreground notification.
        stopForeground(true);
        stopSelf();

    }

    /**
     * Static, so the value is shared by every instance and read and written from the timer thread.
     */
    public static boolean getFlag() {
        return flag;
    }

    public static boolean setFlag(boolean val) {
        return flag = val;
    }

    private void launchPatternLock(String name) {

        // Delegates to confirmPattern with the package that triggered the lock.
        confirmPattern(name);

    }


}
