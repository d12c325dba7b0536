/*
 * Lists installed apps through AppAdapter so the user can toggle each lock, and writes every
 * toggle to DBHelper (positions 1 and 2 also go to the wifiLock and btLock preferences). While
 * passSet is still true it forces pattern creation through LockPatternActivity, and where usage
 * access is missing it shows the permission dialog. onPause checks DBHelper for locked apps and
 * then either starts MyAppLockService or broadcasts a stop. onStop schedules a check one second
 * later that closes this screen and MainActivity.main when the app has left the foreground, a call
 * is ringing or the screen is off. An optional accelerometer listener runs a face-down action.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltenia.AppLock.AppListElement;
import com.daltenia.AppLock.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import norsatro.app.lock.photovodeo.daltenia.Calculator_Activity;
import norsatro.app.lock.photovodeo.daltenia.MainActivity;
import norsatro.app.lock.photovodeo.daltenia.R;

public class ListApplicationActivity extends Activity implements
        OnItemClickListener,
        AppAdapter.OnEventListener {

    /**
     * Set in onCreate to the newest instance; used as the Context for the permission check and
     * dialog, the service start in onPause and the foreground-process check in onStop.
     */
    public static ListApplicationActivity act;
    public static AppAdapter mAdapter;
    /**
     * Request code that onActivityResult matches to recognise the result from LockPatternActivity.
     */
    private final int REQ_CREATEPWD = 1231;
    public static final int REQ_SETTINGS = 111;
    /**
     * Flag for the double-press exit in onBackPressed; a Handler clears it again after 2000 ms.
     */
    public boolean backPressed;
    /**
     * Chooses the face-down action, read from "selectedPos" in onCreate: 0 goes to the home
     * screen, 1 launches the stored Package_Name and 2 opens the stored URL_Name.
     */
    public int newPosition;
    public String pendingUrl;
    public Sensor sensor;
    public SensorManager sensorManager;
    public TextView statusText;
    /**
     * Set when the face-down action fires and never cleared in this class, so the action runs at
     * most once for each instance.
     */
    public boolean actionTriggered;
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is acceleration along the z axis in m/s²; a phone lying screen-down
                // reads about -9.8. For example, z = -9.6 passes the test and z = 9.8 (screen up)
                // does not.
                float z = event.values[2];
                // only the face-down range triggers the action
                if ((z <= 9.0F || z >= 10.0F) && z > -10.0F && z < -9.0F) {
                    if (!actionTriggered) {
                        actionTriggered = true;
                        if (newPosition == 1) {
                            Utils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (newPosition == 2) {
                            pendingUrl = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl)));
                        }
                        if ((newPosition == 0)) {
                            // Sending the user to the launcher moves this screen to the
                            // background, so onStop's check can then close it.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }
                    }
                }
            } catch (Exception ec) {
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    public TelephonyManager telephonyManager;
    public PowerManager powerManager;
    public DBHelper dbHelper;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * True from startSettingIntent until the next onStart, so the onStop check does not finish the
     * activity while the user is in the usage access settings.
     */
    private boolean stayOpenForSetting;

    /**
     * Writes the bitmap to lock_bg.jpg as a JPEG at quality 100 off the main thread;
     * try-with-resources closes the stream even when compress or the write fails.
     */
    public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {

        private final android.graphics.Bitmap bitmap;

        public SaveBitmapTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Void doInBackground(Void... param) {
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Static accessor for the private flag, used by the anonymous TimerTask in onStop.
     */
    public static boolean isStayOpenForSetting(ListApplicationActivity listApplicationActivity) {
        return listApplicationActivity.stayOpenForSetting;
    }

    public void saveBackgroundBitmap(Context context, Bitmap bitmap) {
        new SaveBitmapTask(bitmap).execute();
    }

    /**
     * True when at least one activity can handle the intent; used so the permission dialog is
     * shown only where a usage access settings screen exists.
     */
    public boolean isIntentAvailable(Intent intent) {
        return getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // passSet turns false, so onCreate stops launching pattern creation, and isPattern records
        // that a pattern is now set.
        if ((resultCode == RESULT_OK) && (requestCode == REQ_CREATEPWD)) {
            prefsEditor.putBoolean("passSet", false);
            prefsEditor.putBoolean("isPattern", true);
            prefsEditor.commit();
        } else if ((requestCode == REQ_CREATEPWD) && (resultCode != RESULT_OK)) {
            Toast.makeText(this, "Must Create a pattern for your app lock", Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // With MainActivity.main present, one press goes back. Otherwise two presses within 2000
        // ms are needed: a press at 0 s shows the toast, and a second press at 1.5 s exits, while
        // a second press at 2.5 s finds the flag already cleared and shows the toast again.
        if (MainActivity.main != null)
            super.onBackPressed();
        else if (backPressed) {
            super.onBackPressed();
        } else {
            backPressed = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_LONG).show();

            // The TimerTask serves only as a Runnable here; the Handler runs it on the main
            // thread.
            new Handler().postDelayed(new TimerTask() {

                @Override
                public void run() {
                    backPressed = false;
                }
            }, 2000);
        }
    }

    @TargetApi(22)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        int sdkVersion = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applist);
        // permitAll lifts StrictMode's checks on the main thread for this process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // act is assigned before the permission check and the delayed tasks below, which use it.
        act = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The keep-screen-on flag is cleared again in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Utils.setViewNightMode(findViewById(R.id.viewNightMode));
        Utils.tf = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

        statusText = (TextView) findViewById(R.id.textView2);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        prefsEditor = prefs.edit();
        ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView2)).setTypeface(Utils.tf);

        ListView mListView = (ListView) findViewById(R.id.listView1);

        // The adapter reports back through onLoadComplete, which hides statusText, and
        // onDirtyStateChanged.
        mAdapter = new AppAdapter(this);
        mAdapter.setOnEventListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        dbHelper = new DBHelper(this);

        // The screen size lets decodeSampledBitmapFromAsset scale the default wallpaper to the
        // display.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The default background is written only when lock_bg.jpg is missing, so an existing
        // background is kept on later starts.
        if (!new File(getFilesDir() + "/lock_bg.jpg").exists())
            saveBackgroundBitmap(this, Utils.decodeSampledBitmapFromAsset(this,
                    "bg/wallpaper1.jpg", dm.widthPixels, dm.heightPixels));

        // sdkVersion > 20 means API 21 or higher; the dialog waits 1000 ms before it is shown.
        if (sdkVersion > 20) {
            if (!Utils.hasApplockPermission(act)) {
                new Handler().postDelayed(new TimerTask() {

                    @Override
                    public void run() {
                        if (isIntentAvailable(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)))
                            Utils.showApplockPermissionDialog(act);
                    }
                }, 1000);
            }
        }

        // passSet defaults to true, so on the first start, with no stored value, pattern creation
        // opens; onActivityResult sets it to false on success.
        if (prefs.getBoolean("passSet", true)) {
            startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                    this, LockPatternActivity.class), REQ_CREATEPWD);
        }

        // The back button is shown only when MainActivity.main exists; otherwise it is hidden and
        // back needs the double press.
        if (MainActivity.main != null)
            findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        else
            findViewById(R.id.rlBack).setVisibility(View.GONE);

        findViewById(R.id.rlSettings).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(getApplicationContext(), ApplockSettingActivity.class));
                } catch (Exception e) {
                    // If the first start throws, it is retried once with FLAG_ACTIVITY_NEW_TASK.
                    Intent newIntent = new Intent(getApplicationContext(), ApplockSettingActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(newIntent);
                }
                overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
            }
        });

        try {
            if (prefs.getBoolean("faceDown", false)) {
                newPosition = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // If no accelerometer is listed, get(0) throws, the empty catch ends the setup,
                // and no listener is registered here.
                sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }

        // The package installer is stored with state 0 (unlocked, since onItemClick writes 1 for
        // locked); its package name differs from API 23 on.
        if (sdkVersion >= 23)
            dbHelper.insertApp("com.google.android.packageinstaller", 0);
        else
            dbHelper.insertApp("com.android.packageinstaller", 0);

    }

    @Override
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public void onDirtyStateChanged(boolean dirty) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppListElement item = (AppListElement) mAdapter.getItem(position);
        // Ignore click events on the dividers
        if (item.isApp()) {
            // The lock state flips in memory and the icon changes at once; the database write
            // follows below.
            item.locked = !item.locked;
            ((ImageView) view.findViewById(R.id.applist_item_image))
                    .setImageResource(item.locked ? R.drawable.locked : R.drawable.unlock);

            // The rows at positions 1 and 2 also store their state under wifiLock and btLock
            // respectively.
            if (position == 1 || position == 2) {
                if (position == 1)
                    prefsEditor.putBoolean("wifiLock", item.locked);
                else if (position == 2)
                    prefsEditor.putBoolean("btLock", item.locked);

                prefsEditor.commit();
            }

            dbHelper.updateApp(item.packageName, item.locked ? 1 : 0);
        }
    }

    @Override
    public void onLoadComplete() {
        statusText.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {

        // Locked apps exist when DBHelper returns at least one app whose state is true.
        boolean hasLockedApps = dbHelper != null && dbHelper.getApsHasStateTrue().size() > 0;

        // When isFrozen is true, the service is neither started nor stopped here.
        if (!prefs.getBoolean("isFrozen", false)) {
            if (hasLockedApps) {
                prefsEditor.putBoolean("startApplock", true);
                prefsEditor.commit();
                // When isAccess is set, only the stop broadcast is sent; otherwise the service is
                // started and then told to refresh through ACTION_UPDATE.
                if (prefs.getBoolean("isAccess", false))
                    sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                else {
                    startService(new Intent(act, MyAppLockService.class));
                    sendBroadcast(new Intent(Utils.ACTION_UPDATE));
                }
            } else {
                prefsEditor.putBoolean("startApplock", false);
                prefsEditor.commit();
                sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        try {
            // Registers the listener again after onStop unregistered it; sensorManager is non-null
            // only when faceDown was on in onCreate.
            if (sensorManager != null)
                sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception ec) {
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        stayOpenForSetting = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(accelerometerListener);
        } catch (Exception ec) {
        }
        if (telephonyManager != null) {

            // The Timer runs the task once, after 1000 ms, on its own thread; timer.cancel() at
            // the end then ends that thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        // If a call is ringing or this package is no longer among the processes
                        // from getInActivityProcess, both screens close, unless the user is in the
                        // usage access settings.
                        if (Utils.isRinging(telephonyManager)
                                || !Utils.getInActivityProcess(act).contains(getPackageName()))
                            if (!isStayOpenForSetting(ListApplicationActivity.this)) {
                                if (MainActivity.main != null) {
                                    MainActivity.main.finish();
                                    MainActivity.main = null;
                                }
                                finish();
                            }

                        // With the screen off, Calculator_Activity is started and both screens are
                        // closed, whether or not the previous check already finished them.
                        if (!Utils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                            if (MainActivity.main != null) {
                                MainActivity.main.finish();
                                MainActivity.main = null;
                            }
                            finish();
                        }
                    } catch (Exception e) {
                    }
                    // Runs after the try block, so the timer is cancelled even when a check
                    // throws.
                    timer.cancel();
                }
            }, 1000);
        }
    }

    public void startAppLockService() {
        startService(new Intent(getApplicationContext(), MyAppLockService.class));
        Toast.makeText(act, "Applications now Secured", Toast.LENGTH_LONG).show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startSettingIntent() {
        // Set before leaving for the settings screen so that onStop's check keeps this activity
        // open; onStart clears it when the user returns.
        stayOpenForSetting = true;
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, REQ_SETTINGS);
    }

    public void stopApplockService() {
        stopService(new Intent(getApplicationContext(), MyAppLockService.class));
    }

}
