/*
 * Reacts to Wi-Fi and Bluetooth state broadcasts when the "wifiLock" or "btLock" preference is
 * true. When a guarded radio turns on, it switches the radio off again. One second later, if the
 * radio is still off, it opens a lock screen: the pattern screen through confirmPattern when
 * "isPattern" is true, otherwise AppLockActivity. Either screen gets an extra naming which radio
 * triggered it. The "wifiDisabled" and "btDisabled" preferences record the radio-off state, and
 * mContext, saved in onReceive, is read later by the delayed runnables.
 */
package calculator.applock;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import norsatro.app.lock.photovodeo.daltenia.ResetActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Set on each broadcast and read one second later by the posted runnables through getContext.
     */
    private Context mContext;

    /**
     * Static bridges that let the anonymous runnables reach the private method and field.
     */
    public static void invokeConfirmPattern(WifiBluetoothReceiver receiver, SharedPreferences sp, String packName) {
        receiver.confirmPattern(sp, packName);
    }

    public static Context getContext(WifiBluetoothReceiver receiver) {
        return receiver.mContext;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        mContext = context;
        // Both flags default to false, so nothing is done for a radio until its lock has been
        // switched on.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor editor = sp.edit();
        boolean wifiLock = sp.getBoolean("wifiLock", false);
        boolean btLock = sp.getBoolean("btLock", false);

        if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            if (wifiLock) {
                int wifi_state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);

                // Disabled events only record the state; the lock reacts on the enabled event.
                if (wifi_state == WifiManager.WIFI_STATE_DISABLED) {
                    editor.putBoolean("wifiDisabled", true);
                    editor.apply();
                }

                if (wifi_state == WifiManager.WIFI_STATE_ENABLED) {
                    final WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    // Read with a default of true, so with no stored value the radio is still
                    // forced off.
                    boolean wifiDisabled = sp.getBoolean("wifiDisabled", true);

                    if (wifiDisabled) {
                        wifiManager.setWifiEnabled(false);
                        // The Handler is bound to the thread that runs onReceive. After 1000 ms
                        // the lock screen opens only if Wi-Fi really stayed off.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!wifiManager.isWifiEnabled())
                                {
                                    if(sp.getBoolean("isPattern", false)) {
                                        invokeConfirmPattern(WifiBluetoothReceiver.this, sp, "com.wifi");
                                    }else{
                                        Intent intent = new Intent(getContext(WifiBluetoothReceiver.this), AppLockActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("wifiLock", true);
                                        getContext(WifiBluetoothReceiver.this).startActivity(intent);

                                    }
                                }
                            }
                        }, 1000);
                    }
                }
            }
        }
        else if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if (btLock) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                switch (state) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // Same default of true as for Wi-Fi. The delayed check below is posted
                        // whatever this flag holds, so the lock screen still opens if the adapter
                        // ends up off.
                        boolean btDisabled = sp.getBoolean("btDisabled", true);

                        if(btDisabled){
                            bluetoothAdapter.disable();
                        }
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                if (!bluetoothAdapter.isEnabled())
                                {

                                    if(sp.getBoolean("isPattern", false)) {
                                        invokeConfirmPattern(WifiBluetoothReceiver.this, sp, "com.bt");
                                    }else{
                                        Intent intent = new Intent(getContext(WifiBluetoothReceiver.this), AppLockActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("btLock", true);
                                        getContext(WifiBluetoothReceiver.this).startActivity(intent);

                                    }

                                }
                            }
                        }, 1000);
                        // Both the turning-on and the off states store btDisabled as true.
                        editor.putBoolean("btDisabled", true);
                        editor.commit();
                        break;

                    case BluetoothAdapter.STATE_ON:
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    case BluetoothAdapter.STATE_OFF:
                        editor.putBoolean("btDisabled", true);
                        editor.commit();
                        break;
                }
            }
        }
    }

    /**
     * Builds a pending intent to ResetActivity marked "isFromReset" and passes it as the
     * forgot-pattern action. It then starts LockPatternActivity in compare mode with the stealth
     * setting and a radio flag: "com.wifi" sets wifiLock, and any other name sets btLock.
     */
    private void confirmPattern(SharedPreferences sp, String packName) {

        Intent intent = new Intent(mContext, ResetActivity.class);
        intent.putExtra("isFromReset", true);
        // FLAG_CANCEL_CURRENT with the fixed request code 12345 replaces any earlier pending
        // intent built here.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 12345,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent i = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN,
                null, mContext, LockPatternActivity.class);
        i.putExtra("packName", packName);
        i.putExtra("isStealthMode", sp.getBoolean("stealthMode", false));
        i.putExtra("isFromLock", true);

        if(packName.equals("com.wifi")) {
            i.putExtra("wifiLock", true);
        } else {
            i.putExtra("btLock", true);
        }

        // NEW_TASK is needed because the start comes from a receiver context and not from an
        // activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN,
                pendingIntent);
        mContext.startActivity(i);
    }
}
