/*
 * Gathers static helpers and shared static fields for the app lock. getStaticNightMode copies the
 * stored night-mode flag into isNightMode, and setViewNightMode later applies it to an overlay
 * view, so the first must run for the second to reflect the saved setting; until then the flag is
 * false. Other helpers check call, screen and permission state, find the foreground app from
 * running processes or from the last hour of usage events, and start an app. Both bitmap decoders
 * make two passes: read the bounds, pick a power-of-two sample size with calculateInSampleSize,
 * then decode for real.
 */
package com.daltenia.AppLock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import calculator.applock.ListApplicationActivity;
import calculator.applock.WindowChangeDetectingService;

/**
 * Static helpers and shared state of the app lock. The vault's Utils
 * (norsatro.app.lock.photovodeo.daltenia.Utils) extends this class, so the members both use
 * (tf, isRinging, isScreenOn, getInActivityProcess, launchApp, setViewNightMode, screenWidth,
 * screenHeight, convertDpToPixel, decodeSampledBitmapFromAsset) exist once.
 */
public class Utils {

    // Actions understood by MyAppLockService's command receiver. ACTION_REMOVE_APP is what
    // LockPatternActivity sends: getPackageName() + ".removeapp".
    public static final String ACTION_UPDATE = "norsatro.app.lock.photovodeo.daltenia.update";
    public static final String ACTION_STOP_SELF = "norsatro.app.lock.photovodeo.daltenia.stopself";
    public static final String ACTION_REMOVE_APP = "norsatro.app.lock.photovodeo.daltenia.removeapp";

    public static Typeface tf;
    // Night mode as stored under "isNightMode" in the default preferences.
    public static boolean isNightMode;
    // Index of the chosen colour in the lock colour grid.
    public static int colorPosition;
    /**
     * Read once, when the class first loads, from the system resources rather than an activity, so
     * a later rotation does not change these pixel values.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /**
     * Reads the default preferences on each call; a key that was never written gives false.
     */
    public static void getStaticNightMode(Activity activity) {
        isNightMode = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("isNightMode", false);
    }

    /**
     * Shows the dark overlay view when night mode is on and hides it otherwise.
     */
    public static void setViewNightMode(View view) {
        if (isNightMode) {
            view.setVisibility(View.VISIBLE);
            // Alpha goes back to 1 each time, so a view faded elsewhere shows fully again.
            view.setAlpha(1);
        } else {
            // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
            view.setVisibility(View.GONE);
        }
    }

    public static boolean isRinging(TelephonyManager telephonyManager) {
        // True only while a call is ringing; an answered call (OFFHOOK) or idle state gives false.
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
    }

    public static boolean isScreenOn(PowerManager powerManager) {
        // Interactive means the device is ready for the user, which is normally when the screen is
        // on.
        return powerManager.isInteractive();
    }

    /**
     * Name of the process running in the foreground, or "" when none is.
     */
    public static String getInActivityProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, so an empty result falls through to "".
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The first entry with foreground importance wins, so the list order decides when
                // several qualify.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                    return info.processName;
            }
        }
        return "";
    }

    /**
     * Package of the last app moved to the foreground within the last hour of usage events, or
     * null when there is none.
     */
    public static String getProcess(UsageStatsManager usageStatsManager, Context context) {
        long time = System.currentTimeMillis();
        // Window of one hour: 60 * 60 * 1000 = 3,600,000 ms back from now.
        UsageEvents events = usageStatsManager.queryEvents(time - 60 * 60 * 1000, time);
        // One Event object is reused and filled in place by each getNextEvent call.
        UsageEvents.Event event = new UsageEvents.Event();
        String name = null;
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            // Each later foreground move overwrites name, so the last one wins; e.g. moves to A,
            // B, then A give A.
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                name = event.getPackageName();
        }
        return name;
    }

    public static void launchApp(Context context, PackageManager packageManager, String pkg) {
        // Null for a package with no launchable activity, in which case nothing is started.
        Intent intent = packageManager.getLaunchIntentForPackage(pkg);
        if (intent != null) {
            // NEW_TASK lets a non-activity context, such as a service, start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * True when usage access (needed by MyAppLockService to see the foreground app) is granted.
     */
    public static boolean hasApplockPermission(Activity activity) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow reports a mode instead of throwing; only MODE_ALLOWED counts, so
        // MODE_DEFAULT also gives false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                activity.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void showApplockPermissionDialog(final ListApplicationActivity activity) {
        // Not cancelable by back or an outside touch; Allow dismisses and calls the activity's
        // startSettingIntent, Cancel only closes.
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("To lock apps, allow Usage Access for "
                        + activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                        + " on the next screen.")
                .setCancelable(false)
                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startSettingIntent();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * True when WindowChangeDetectingService is among the enabled accessibility services.
     */
    public static boolean isAccessibilitySettingsOn(Context context) {
        // Entries in the setting have the form package name, slash, full class name, so the
        // service is matched in that form.
        String service = context.getPackageName() + "/" + WindowChangeDetectingService.class.getCanonicalName();
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        // With the global accessibility switch off, no service runs, whatever the list says.
        if (enabled != 1)
            return false;
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null)
            return false;
        // The enabled-services setting is a colon-separated list; each entry is compared ignoring
        // case.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            if (splitter.next().equalsIgnoreCase(service))
                return true;
        }
        return false;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // 160 dpi is the baseline density, so at 480 dpi 10 dp gives 10 * 3 = 30 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Largest power of two that keeps the decoded size at or above the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // outHeight and outWidth must already be filled by a bounds-only decode.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: a 4000x3000 image for 1000x750 halves to 2000x1500; 1 → 2 → 4, then 375 <
            // 750 stops it, so 4 gives exactly 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromAsset(Context context, String assetPath, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass returns no bitmap and only fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            InputStream in = context.getAssets().open(assetPath);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getAssets().open(assetPath);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            // A missing or unreadable asset yields null instead of an exception.
            return null;
        }
    }

    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two passes from a file path; decodeFile returns null when the file cannot be
        // decoded.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
