package calculator.applock;

import android.accessibilityservice.AccessibilityService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import norsatro.app.lock.photovodeo.daltenia.ResetActivity;

/**
 * Accessibility variant of MyAppLockService: instead of polling, it watches window changes and
 * opens the lock screen when a locked app comes to the front. The lock screens are told with
 * "fromAccess" and then remove the unlocked package from locked_list; seeing the home screen
 * (with "immediately") or the screen turning off reloads the list from the database.
 */
public class WindowChangeDetectingService extends AccessibilityService {

    public static String pack;
    public static ArrayList<String> locked_list;

    public SharedPreferences prefs;
    public String HomePackage;
    public BroadcastReceiver screenOffReceiver;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null)
            HomePackage = resolveInfo.activityInfo.packageName;

        refreshList();

        // With the screen off every unlocked app locks again, as in MyAppLockService.
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshList();
            }
        };
        ContextCompat.registerReceiver(this, screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null)
            return;
        // While frozen (ApplockSettingActivity's freeze) nothing is locked until AlarmReciever
        // clears the flag.
        if (prefs.getBoolean("isFrozen", false))
            return;

        String name = event.getPackageName().toString();
        if (name.equals(HomePackage)) {
            if (prefs.getBoolean("immediately", true))
                refreshList();
            return;
        }
        if (locked_list.contains(name)) {
            pack = name;
            if (prefs.getBoolean("isPattern", false)) {
                confirmPattern(name);
            } else {
                Intent intent = new Intent(getApplicationContext(), AppLockActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("fromAccess", true);
                getApplicationContext().startActivity(intent);
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        if (screenOffReceiver != null)
            unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    public void refreshList() {
        locked_list = new DBHelper(getApplicationContext()).getApsHasStateTrue();
    }

    /**
     * Same pattern screen as MyAppLockService opens, marked as coming from this service.
     */
    private void confirmPattern(String name) {
        Intent reset = new Intent(getApplicationContext(), ResetActivity.class);
        reset.putExtra("isFromReset", true);
        PendingIntent forgot = PendingIntent.getActivity(getApplicationContext(), 12345, reset,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent lockIntent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null,
                getApplicationContext(), LockPatternActivity.class);
        lockIntent.putExtra("packName", name);
        lockIntent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
        lockIntent.putExtra("isFromLock", true);
        lockIntent.putExtra("fromAccess", true);
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        lockIntent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, forgot);
        startActivity(lockIntent);
    }
}
