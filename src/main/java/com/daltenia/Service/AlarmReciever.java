package com.daltenia.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.daltenia.AppLock.Utils;

import calculator.applock.MyAppLockService;

/**
 * Fires when the freeze chosen in ApplockSettingActivity runs out (PendingIntent request code 1):
 * the app lock is enabled again as the "Enable App Lock" choice does there.
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("isFrozen", false).putBoolean("startApplock", true).commit();
        // With the accessibility service on, it does the locking and the lock service stays off.
        if (!Utils.isAccessibilitySettingsOn(context)) {
            // Started from the background, so as a foreground service: it calls startForeground in
            // onCreate.
            ContextCompat.startForegroundService(context, new Intent(context, MyAppLockService.class));
            context.sendBroadcast(new Intent(Utils.ACTION_UPDATE));
        }
    }
}
