/*
 * Runs the app locker's settings screen. onCreate loads saved values from the default
 * SharedPreferences into toggles and labels, then wires each row so that a tap flips a toggle,
 * opens a small dialog, or starts another activity. Nearly every choice is written back at once
 * through the shared editor with commit. Changing the pattern or passcode runs as a chain of
 * startActivityForResult calls, and onActivityResult tells them apart by request code. Freezing
 * the lock schedules a wake-up alarm through scheduleAlarm, while onStart, onResume and onStop
 * keep the accessibility status, the optional face-down sensor and the screen's lifetime in step
 * with what the user does outside the app.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daltenia.Adapter.Color_Adapter;
import com.daltenia.AppLock.Utils;
import com.daltenia.Service.AlarmReciever;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import norsatro.app.lock.photovodeo.daltenia.AppIntruderActivity;
import norsatro.app.lock.photovodeo.daltenia.Calculator_Activity;
import norsatro.app.lock.photovodeo.daltenia.MainActivity;
import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.SettingActivity;

/*
 * used as Settings screen of app locker
 * changes password
 * other things related to settings
 */
public class ApplockSettingActivity extends Activity {

    /**
     * Set in onCreate to the running instance. onStop's timer passes it to
     * Utils.getInActivityProcess, and onActivityResult uses it as the Toast context.
     */
    public static ApplockSettingActivity act;
    /**
     * These are request codes for startActivityForResult. onActivityResult matches them together
     * with the literal 121 used for changing the password, so all four values must stay distinct.
     */
    private final int selectPasscodeType = 987;
    private final int selectPatternType = 654;
    /**
     * Request code for confirming the current pattern before a new one may be drawn. A RESULT_OK
     * under this code leads straight into startPatternCreateActivity.
     */
    private int confirm_pattern = 998;
    public FrameLayout backgroundRow;
    public View nightModeView;
    public View patternLayout, passcodeLayout;
    /**
     * Set on the first face-down reading, and nothing in this class sets it back to false, so
     * FaceDownListener acts at most once per instance of the screen.
     */
    public boolean faceDownTriggered;
    /**
     * Whether the app's accessibility service is on, read in onCreate and again in every onStart.
     * It decides which path the accessibility row takes, whether re-enabling the lock starts
     * MyAppLockService, and whether onDestroy sends the stop broadcast.
     */
    public boolean accessibilityEnabled;
    public ToggleButton uninstallToggle;
    public TextView newIntruderBadge, freezeTimeText, newFakeCoverBadge;
    public ToggleButton stealthToggle;
    public FrameLayout uninstallRow, fakeCoverRow, accessRow, intruderRow, instaLockRow;
    public ToggleButton soundToggle, vibToggle, instaLockToggle;
    /**
     * editor is created once from preferences in onCreate and shared by every listener. Each
     * listener commits right after its own put calls, so every write is saved synchronously.
     */
    public SharedPreferences preferences, colorPreferences;
    public SharedPreferences.Editor editor;
    public FrameLayout changePasswordRow;
    public TelephonyManager telephonyManager;
    /**
     * Raised just before the system accessibility settings are opened. While it is set, onStop's
     * timer does not finish the screens when this app leaves the foreground, and onStart clears it
     * when the user comes back.
     */
    public boolean pendingAccessibilityReturn;
    public TextView lockTypeText;
    /**
     * Candidate lock-background values shown in the grid of showColorDialog; the tapped cell's
     * value is stored under "clr". The array has 36 entries and some values repeat, so different
     * cells can save the same value.
     */
    public int[] colors = {-14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992,
            -8825528, -16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454,
            -11922292, -6381922, -8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190,
            -16725933, -16540699, -720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155};
    public String url;
    public Dialog colorDialog;
    public PowerManager powerManager;
    public TextView accessibilityStatusText;
    public Color_Adapter colorAdapter;
    /**
     * Both stay null unless "faceDown" was on when the screen was created. That makes the null
     * checks in onResume and onStop skip all sensor work.
     */
    public SensorManager sensorManager;
    public Sensor sensor;
    /**
     * Face-down action, read once from "selectedPos" in onCreate. A value of 0 goes to the home
     * screen, 1 launches the saved package, and 2 opens the saved URL; any other value does
     * nothing.
     */
    public int newPosition;
    public TextView relockText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applock_setting);
        // Lifts StrictMode's thread checks for the main thread, so disk or network work done there
        // is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Keeps the screen awake and hides the status bar while the settings are open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        nightModeView = findViewById(R.id.viewNightMode);
        Utils.setViewNightMode(nightModeView);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        act = ApplockSettingActivity.this;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        editor = preferences.edit();

        lockTypeText = (TextView) findViewById(R.id.textView6);

        TextView intruderSelfPicturesText = (TextView) findViewById(R.id.tvfakecover);
        TextView snapShotsText = (TextView) findViewById(R.id.tvfake);
        TextView intruderText = (TextView) findViewById(R.id.tvIntruder);
        TextView requireYourPasscodeText = (TextView) findViewById(R.id.tvUnlockPrevent);
        TextView appProtectedText = (TextView) findViewById(R.id.tvRequire);
        TextView forTextHere = (TextView) findViewById(R.id.tvFreeze);
        TextView relockAfter = (TextView) findViewById(R.id.tvRelock);
        TextView lockThemesText = (TextView) findViewById(R.id.tvLockNew);
        TextView uninstalProtectionText = (TextView) findViewById(R.id.tvLockNew1);
        TextView acessText = (TextView) findViewById(R.id.tvAccess);
        TextView snapshotsText = (TextView) findViewById(R.id.tpattren);
        TextView enablePassCodeText = (TextView) findViewById(R.id.passcode);
        TextView lockThemesTewxt = (TextView) findViewById(R.id.textView41);
        TextView hidePatternText = (TextView) findViewById(R.id.textV);

        // The lock type is the single boolean "isPattern", where the default false means passcode.
        // It picks the label and which of the pattern or passcode option blocks is visible, and
        // onActivityResult changes all three together.
        boolean isLockTypePatter = isLockTypePattern();
        lockTypeText.setText(isLockTypePatter ? "Pattern" : "Passcode");
        changePasswordRow = (FrameLayout) findViewById(R.id.rl_changePassword);
        View lockTypeRow = findViewById(R.id.rl_LockType);
        backgroundRow = (FrameLayout) findViewById(R.id.rlbackground);
        patternLayout = findViewById(R.id.llPattern);
        passcodeLayout = findViewById(R.id.llPasscode);
        patternLayout.setVisibility(isLockTypePatter ? View.VISIBLE : View.GONE);
        passcodeLayout.setVisibility(isLockTypePatter ? View.GONE : View.VISIBLE);
        View changePatterRow = findViewById(R.id.rl_changePattern);
        View lockThemesRow = findViewById(R.id.rl_lock_themes);
        // First read of the accessibility state; onStart reads it again each time the screen
        // becomes visible.
        accessibilityEnabled = Utils.isAccessibilitySettingsOn(getApplicationContext());
        intruderRow = (FrameLayout) findViewById(R.id.rl_intruder);
        fakeCoverRow = (FrameLayout) findViewById(R.id.rl_fakecover);
        accessRow = (FrameLayout) findViewById(R.id.rlAccess);
        instaLockRow = (FrameLayout) findViewById(R.id.rlLockNew);
        freezeTimeText = (TextView) findViewById(R.id.tvFreezeTime);
        relockText = (TextView) findViewById(R.id.tvImmediately);
        accessibilityStatusText = (TextView) findViewById(R.id.tvAccessibility);
        FrameLayout rlHint = (FrameLayout) findViewById(R.id.rlHint);
        // Shows a help dialog whose only control dismisses it.
        rlHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ApplockSettingActivity.this,
                        R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.hint, null);
                LinearLayout liCancel = (LinearLayout) customView.findViewById(R.id.li);
                dialog.setContentView(customView);
                dialog.show();
                liCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        accessibilityStatusText.setText(accessibilityEnabled ? "Enabled" : "Turn on Accessibility Service");
        newFakeCoverBadge = (TextView) findViewById(R.id.tvNewFakeCover);
        newIntruderBadge = (TextView) findViewById(R.id.tvNewIntruder);

        // Both badges default to visible, so they show until the user first opens the matching
        // screen. That screen's row handler then hides the badge and saves false.
        newFakeCoverBadge.setVisibility(preferences.getBoolean("tvNewFakeCover", true) ? View.VISIBLE : View.GONE);
        newIntruderBadge.setVisibility(preferences.getBoolean("tvNewIntruder", true) ? View.VISIBLE : View.GONE);
        // frozenTime holds the clock text that scheduleAlarm saved, so after a restart the label
        // still reads, for example, "Disabled until 05:05 PM".
        if (preferences.getBoolean("isFrozen", false))
            freezeTimeText.setText("Disabled until " + preferences.getString("frozenTime", ""));

        relockText.setText(preferences.getBoolean("immediately", true) ? "Immediately" : "After screen turns off");
        TextView tv = (TextView) findViewById(R.id.setting);
        tv.setTypeface(Utils.tf);
        tv = (TextView) findViewById(R.id.tvapp);
        soundToggle = (ToggleButton) findViewById(R.id.sound_btn);
        vibToggle = (ToggleButton) findViewById(R.id.vib_btn);
        stealthToggle = (ToggleButton) findViewById(R.id.stealth_btn);

        // Initial states are set before the listeners are attached below, so loading them does not
        // write anything back to preferences.
        stealthToggle.setChecked(preferences.getBoolean("stealthMode", false));
        soundToggle.setChecked(preferences.getBoolean("sound_flag_app", true));
        vibToggle.setChecked(preferences.getBoolean("vib_flag_app", false));


        soundToggle.setOnCheckedChangeListener(new SoundToggleListener());
        vibToggle.setOnCheckedChangeListener(new VibToggleListener());
        stealthToggle.setOnCheckedChangeListener(new StealthToggleListener());

        // The on-screen back row behaves like the system back button.
        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());

        View stealthModeLayout = findViewById(R.id.rl_stealth);
        // Each whole row flips its toggle, which fires that toggle's own listener and so saves the
        // value. The rows never write preferences themselves.
        stealthModeLayout.setOnClickListener(new StealthRowClickListener());

        View soundRow = findViewById(R.id.rlSound);
        soundRow.setOnClickListener(new SoundRowClickListener());

        View vibRow = findViewById(R.id.rlVib);
        vibRow.setOnClickListener(new VibRowClickListener());
        uninstallToggle = (ToggleButton) findViewById(R.id.uninstall_btn);
        // Checked before its listener exists, so opening the screen does not touch the database or
        // the locked lists.
        uninstallToggle.setChecked(preferences.getBoolean("uninstallProtection", false));

        instaLockToggle = (ToggleButton) findViewById(R.id.lock_new_btn);
        instaLockToggle.setChecked(preferences.getBoolean("instaLock", false));
        // Only stores the "instaLock" flag; its effect depends on the code that reads the key.
        instaLockToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("instaLock", isChecked);
                editor.commit();
            }
        });
        uninstallToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("uninstallProtection", isChecked);
                editor.commit();

                DBHelper db = new DBHelper(getApplicationContext());
                // The package installer's name is chosen by API level, with 23 and up using the
                // Google package. The same name goes to the database and to the in-memory list, so
                // both name the same app.
                String pkgName = Build.VERSION.SDK_INT >= 23 ? "com.google.android.packageinstaller" : "com.android.packageinstaller";
                // Marks that package as locked (1) or unlocked (0) in the app table.
                db.updateApp(pkgName, isChecked ? 1 : 0);

                if (isChecked) {
                    // Only one in-memory list is updated: MyAppLockService's if it exists,
                    // otherwise WindowChangeDetectingService's. If both are null, only the
                    // database row changes.
                    if (MyAppLockService.locked_list != null)
                        MyAppLockService.locked_list.add(pkgName);
                    else if (WindowChangeDetectingService.locked_list != null)
                        WindowChangeDetectingService.locked_list.add(pkgName);
                } else {
                    if (MyAppLockService.locked_list != null)
                        MyAppLockService.locked_list.remove(pkgName);
                    else if (WindowChangeDetectingService.locked_list != null)
                        WindowChangeDetectingService.locked_list.remove(pkgName);
                }
            }
        });

        View freezeApplockRow = findViewById(R.id.rlFreeze);
        // The freeze dialog has six rows: lv1 re-enables the lock at once, and lv2 to lv6 disable
        // it for 1, 3, 6, 9 or 12 hours.
        freezeApplockRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ApplockSettingActivity.this,
                        R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.freeze, null);

                LinearLayout lv1 = (LinearLayout) customView.findViewById(R.id.lv1);
                LinearLayout lv2 = (LinearLayout) customView.findViewById(R.id.lv2);
                LinearLayout lv3 = (LinearLayout) customView.findViewById(R.id.lv3);
                LinearLayout lv4 = (LinearLayout) customView.findViewById(R.id.lv4);
                LinearLayout lv5 = (LinearLayout) customView.findViewById(R.id.lv5);
                LinearLayout lv6 = (LinearLayout) customView.findViewById(R.id.lv6);


                dialog.setContentView(customView);
                dialog.show();
                lv1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This PendingIntent uses the same request code, target class and flags as
                        // the one built in scheduleAalarm, so it matches the pending freeze alarm.
                        // Cancelling it, and passing it to AlarmManager.cancel, removes that
                        // alarm.
                        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 1,
                                new Intent(getApplicationContext(), AlarmReciever.class),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        sender.cancel();
                        AlarmManager alarmManager = (AlarmManager) getApplicationContext()
                                .getSystemService(Context.ALARM_SERVICE);
                        alarmManager.cancel(sender);

                        freezeTimeText.setText("App Lock Enabled");
                        // Setting startApplock to true and isFrozen to false together undoes a
                        // freeze. onCreate reads isFrozen to decide whether to show the saved end
                        // time.
                        editor.putBoolean("startApplock", true);
                        editor.putBoolean("isFrozen", false);
                        editor.commit();
                        // The service is started and told to refresh only when accessibility is
                        // off.
                        if (!accessibilityEnabled) {
                            startService(new Intent(getApplicationContext(), MyAppLockService.class));
                            sendBroadcast(new Intent(Utils.ACTION_UPDATE));
                        }
                        dialog.dismiss();
                    }
                });
                lv2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 60 * 60000 ms is 3,600,000 ms, one hour from now. scheduleAlarm also
                        // updates the label and saves the end time before the flags below are
                        // written.
                        scheduleAlarm(System.currentTimeMillis() + 60 * 60000);
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        // The flags are committed before the stop broadcast goes out, so the
                        // stored state already says frozen when it is sent.
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        dialog.dismiss();
                    }
                });
                lv3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 3 * 60 * 60000 = 10,800,000 ms, which is three hours after the current
                        // time.
                        scheduleAlarm(System.currentTimeMillis() + (3 * 60 * 60000));
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        dialog.dismiss();
                    }
                });
                lv4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Six hours: 6 * 60 * 60000 = 21,600,000 ms.
                        scheduleAlarm(System.currentTimeMillis() + (6 * 60 * 60000));
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        dialog.dismiss();
                    }
                });
                lv5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nine hours: 9 * 60 * 60000 = 32,400,000 ms.
                        scheduleAlarm(System.currentTimeMillis() + (9 * 60 * 60000));
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        dialog.dismiss();
                    }
                });
                lv6.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Twelve hours is 43,200,000 ms, well under the int limit, so the int
                        // product is exact before it is added to the long time.
                        scheduleAlarm(System.currentTimeMillis() + (12 * 60 * 60000));
                        editor.putBoolean("startApplock", false);
                        editor.putBoolean("isFrozen", true);
                        editor.commit();
                        sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
                        dialog.dismiss();
                    }
                });
            }
        });
        View relockLayout = findViewById(R.id.rlRelock);
        // The relock dialog saves "immediately". true shows "Immediately" and false shows "After
        // screen turns off", the same mapping onCreate uses, where true is the default.
        relockLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ApplockSettingActivity.this,
                        R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.relock, null);
                LinearLayout immediatelyRow = (LinearLayout) customView.findViewById(R.id.tvimm);
                LinearLayout afterScreenOffRow = (LinearLayout) customView.findViewById(R.id.tvturn);
                dialog.setContentView(customView);
                dialog.show();
                immediatelyRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        editor.putBoolean("immediately", true);
                        editor.commit();
                        relockText.setText("Immediately");
                        dialog.dismiss();
                    }

                });
                afterScreenOffRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editor.putBoolean("immediately", false);
                        editor.commit();
                        relockText.setText("After screen turns off");
                        dialog.dismiss();
                    }
                });
            }
        });

        uninstallRow = (FrameLayout) findViewById(R.id.rlUninstallProtection);

        try {
            // The accelerometer is set up only when the face-down feature is on. Any exception
            // here, such as get(0) on an empty sensor list, is swallowed, and the screen works
            // without the sensor.
            if (preferences.getBoolean("faceDown", false)) {
                newPosition = preferences.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                // Uses the first accelerometer the device reports.
                sensor = deviceSensors.get(0);
                sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {

        }
        // Picking the lock type already in use only shows a toast. Picking the other type starts
        // the matching setup flow, and the type flag changes only when that flow returns
        // RESULT_OK.
        lockTypeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(ApplockSettingActivity.this,
                        R.style.Theme_AppCompat_Dialog);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                View customView = inflater.inflate(R.layout.lock_type, null);
                LinearLayout passcodeTypeLayout = (LinearLayout) customView.findViewById(R.id.tvpasscode);
                LinearLayout patternTypeLayout = (LinearLayout) customView.findViewById(R.id.tvpattern);
                dialog.setContentView(customView);
                dialog.show();
                passcodeTypeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLockTypePattern()) {
                            startPasscodeCreateActivity();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Passcode Already set", Toast.LENGTH_LONG).show();
                        }
                        dialog.dismiss();
                    }
                });
                patternTypeLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isLockTypePattern()) {
                            Toast.makeText(getApplicationContext(),
                                    "Pattern lock Already set", Toast.LENGTH_LONG).show();
                        } else {
                            startPatternCreateActivity();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        fakeCoverRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CoverActivity.class));

                // The badge is hidden and saved as seen only on the first tap; later taps skip the
                // write and just open the screen.
                if (newFakeCoverBadge.getVisibility() == View.VISIBLE) {
                    newFakeCoverBadge.setVisibility(View.GONE);
                    editor.putBoolean("tvNewFakeCover", false);
                    editor.commit();
                }
            }
        });
        backgroundRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorDialog();
            }
        });
        intruderRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), AppIntruderActivity.class));

                // Clears the badge once, as the fake-cover row does, but under the "tvNewIntruder"
                // key.
                if (newIntruderBadge.getVisibility() == View.VISIBLE) {
                    newIntruderBadge.setVisibility(View.GONE);
                    editor.putBoolean("tvNewIntruder", false);
                    editor.commit();
                }
            }
        });
        uninstallRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallToggle.setChecked(!uninstallToggle.isChecked());
            }
        });
        instaLockRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                instaLockToggle.setChecked(!instaLockToggle.isChecked());
            }
        });

        accessRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the service is on, the user is asked to confirm first; when it is off, the
                // system accessibility settings open at once. Both paths set
                // pendingAccessibilityReturn, so leaving the app for settings does not close this
                // screen.
                if (accessibilityEnabled) {
                    showDisableDialog();
                } else {
                    pendingAccessibilityReturn = true;
                    startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                    Toast.makeText(getApplicationContext(), "Tap on Calculaltor", Toast.LENGTH_LONG).show();
                }
            }
        });

        changePatterRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the pattern first asks for the current one. Only a RESULT_OK under
                // confirm_pattern leads on to drawing a new pattern.
                Intent it = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, getApplicationContext(),
                        LockPatternActivity.class);
                it.putExtra("isStealthMode", false);
                it.putExtra("fromReset", true);
                startActivityForResult(it, confirm_pattern);
            }
        });

        changePasswordRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the passcode screen with isFromReset set. Any result other than RESULT_OK
                // under 121 shows a toast saying the password did not change.
                Intent i = new Intent(getApplicationContext(), SetAppPwdActivity.class);
                i.putExtra("isFromReset",true);
                startActivityForResult(i, 121);
            }
        });
        lockThemesRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BackGroundsActivity.class));
            }
        });
    }

    /**
     * Reads the same "isPattern" key that onActivityResult writes; false, the default, means
     * passcode.
     */
    public boolean isLockTypePattern() {
        return preferences.getBoolean("isPattern", false);
    }

    /**
     * Confirms before sending the user to the accessibility settings; Cancel only closes the
     * dialog.
     */
    private void showDisableDialog() {
        final Dialog dialog = new Dialog(ApplockSettingActivity.this, R.style.Theme_AppCompat_Dialog);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.exit_dialog, null);

        dialog.setContentView(customView);

        TextView textView = (TextView) customView.findViewById(R.id.tv_dialogText);
        // The text size is given in pixels, converted from 10 dp by Utils.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.convertDpToPixel(10, getApplicationContext()));
        textView.setText("Disable accessibily service for app lock?");

        View rlCancel = customView.findViewById(R.id.rlCancel);

        View rlExit = customView.findViewById(R.id.rlExit);
        rlExit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving, so onStop's timer does not finish this screen and onStart
                // can react when the user returns.
                pendingAccessibilityReturn = true;
                startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
                Toast.makeText(getApplicationContext(), "Turn on for Calculator", Toast.LENGTH_LONG).show();

                dialog.dismiss();
            }
        });

        rlCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A list-style freeze picker in which lockTimes is indexed by the same position as
     * freezeOptions. For example, index 2 pairs "Disable for 3 hour" with 10,800,000 ms.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showFreezeAlertDialog() {
        final long[] lockTimes = {0, 60 * 60000, 3 * 60 * 60000, 6 * 60 * 60000, 9 * 60 * 60000, 12 * 60 * 60000};

        final CharSequence[] freezeOptions = {"Enable App Lock", "Disable for 1 hour", "Disable for 3 hour",
                "Disable for 6 hour", "Disable for 9 hour", "Disable for 12 hour"};
        AlertDialog.Builder builder = null;
        // The Material light alert theme is passed only from Lollipop on, the first level where
        // that style exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);

        builder.setTitle("Set Time");
        builder.setItems(freezeOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int value) {
                if (value == 0) {
                    // Position 0 builds the same matching PendingIntent as the freeze dialog's
                    // first row and cancels the pending alarm with it, then restores the lock
                    // flags.
                    PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 1,
                            new Intent(getApplicationContext(), AlarmReciever.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    sender.cancel();
                    AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(sender);

                    freezeTimeText.setText("App Lock Enabled");
                    editor.putBoolean("startApplock", true);
                    editor.putBoolean("isFrozen", false);
                    editor.commit();

                    if (!accessibilityEnabled) {
                        startService(new Intent(getApplicationContext(), MyAppLockService.class));
                        sendBroadcast(new Intent(Utils.ACTION_UPDATE));
                    }
                }
                scheduleAlarm(System.currentTimeMillis() + lockTimes[value]);
                editor.putBoolean("startApplock", false);
                editor.putBoolean("isFrozen", true);
                editor.commit();
                sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
            }
        });

        builder.create().show();
    }

    /**
     * Request code 121 is checked on its own first; the other three codes are tested inside the
     * else branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 121) {
            if (resultCode != Activity.RESULT_OK) {
                // For 121 only failure is reported; a successful change shows nothing here.
                Toast.makeText(act, "Password did not changed ", Toast.LENGTH_LONG).show();
            }
        } else {
            if (requestCode == selectPasscodeType) {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();
                    // On success the flag, the label and the two option blocks are updated
                    // together, so the screen matches the stored type without reloading.
                    editor.putBoolean("isPattern", false);
                    editor.commit();
                    lockTypeText.setText("Passcode");
                    patternLayout.setVisibility(View.GONE);
                    passcodeLayout.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == selectPatternType) {
                if (resultCode == Activity.RESULT_OK) {
                    editor.putBoolean("isPattern", true);
                    editor.commit();
                    lockTypeText.setText("Pattern");
                    patternLayout.setVisibility(View.VISIBLE);
                    passcodeLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == confirm_pattern) {

                // A cancelled or failed confirmation does nothing, and the old pattern stays in
                // place.
                if (resultCode == Activity.RESULT_OK) {
                    startPatternCreateActivity();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts passcode setup without isFromReset, under selectPasscodeType, so a successful result
     * switches the lock type to passcode.
     */
    public void startPasscodeCreateActivity() {
        Intent intent = new Intent(getApplicationContext(), SetAppPwdActivity.class);
        startActivityForResult(intent, selectPasscodeType);
    }

    /**
     * Starts pattern creation under selectPatternType. It is used both when switching from
     * passcode and after the old pattern has been confirmed.
     */
    public void startPatternCreateActivity() {
        Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, this,
                LockPatternActivity.class);
        startActivityForResult(intent, selectPatternType);
    }

    /**
     * A list-style relock picker that stores the same "immediately" key and labels as the relock
     * dialog in onCreate. Position 0 means Immediately and 1 means after the screen turns off, and
     * commit runs once after either case.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showRelockAppsDialog() {

        final CharSequence[] relockOptions = {"Immediately", "After screen turns off"};

        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(this);

        builder.setTitle("Re-Lock App");
        builder.setItems(relockOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int value) {
                switch (value) {
                    case 0:
                        editor.putBoolean("immediately", true);
                        relockText.setText("Immediately");
                        break;
                    case 1:
                        editor.putBoolean("immediately", false);
                        relockText.setText("After screen turns off");
                        break;
                }
                editor.commit();
            }
        });
        builder.create().show();

    }

    /**
     * Shows the color grid in a full-screen translucent dialog. The dialog is kept in colorDialog
     * so the item handler can close it, and tapping the surrounding layout also closes it.
     */
    public void showColorDialog() {
        colorDialog = new Dialog(ApplockSettingActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.custom_colorbox, null);
        colorDialog.setContentView(customView);
        RelativeLayout rlColor = (RelativeLayout) customView.findViewById(R.id.rl);
        GridView gv_image = (GridView) customView.findViewById(R.id.grid);

        // A new adapter over the same colors array is built each time the dialog opens.
        colorAdapter = new Color_Adapter(ApplockSettingActivity.this, colors);

        gv_image.setAdapter(colorAdapter);
        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen index is stored in Utils.colorPosition before notifyDataSetChanged, so
                // the adapter can mark the selection. position always indexes into colors.
                Utils.colorPosition = position;
                colorAdapter.notifyDataSetChanged();
                // The value is saved as an int under "clr", with "clr1" set to true, in the
                // default preferences, the same store that preferences points to.
                colorPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor colorEditor = colorPreferences.edit();
                colorEditor.putInt("clr", colors[position]);
                colorEditor.putBoolean("clr1", true);
                colorEditor.commit();
                Toast.makeText(getApplicationContext(), "Lock Background set",
                        Toast.LENGTH_LONG).show();
                colorDialog.dismiss();

            }
        });


        // The outside-tap listener is attached after show; this still works, because it only
        // dismisses the dialog.
        colorDialog.show();
        rlColor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colorDialog.dismiss();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The stop broadcast is sent on the way out only when the accessibility service is on.
        if (accessibilityEnabled)
            sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Plays the exit animation whenever the screen pauses.
        overridePendingTransition(0, R.anim.exit);
    }

    @Override
    public void onResume() {
        // Re-registers the face-down listener that onStop removed. When sensorManager is null
        // because the feature was off at creation, nothing happens.
        try {
            if (sensorManager != null)
                sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {

        }
        super.onResume();
    }

    /**
     * One instance is shared by the register and unregister calls, since unregistering needs the
     * same listener object.
     */
    private SensorEventListener accelerometerListener = new FaceDownListener();

    @Override
    public void onStart() {
        // Refreshed on each start, because the user may have changed the service in system
        // settings. The result is also saved as "isAccess".
        accessibilityEnabled = Utils.isAccessibilitySettingsOn(getApplicationContext());
        accessibilityStatusText.setText(accessibilityEnabled ? "Enabled" : "Turn on Accessibility Service");
        editor.putBoolean("isAccess", accessibilityEnabled);
        editor.commit();

        // Consumed once when the user returns from the accessibility settings. If the service is
        // now on, the stop broadcast is sent.
        if (pendingAccessibilityReturn) {
            pendingAccessibilityReturn = false;

            if (accessibilityEnabled)
                sendBroadcast(new Intent(Utils.ACTION_STOP_SELF));
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // Stops sensor updates while the screen is hidden; onResume registers the listener
            // again.
            if (sensorManager != null)
                sensorManager.unregisterListener(accelerometerListener);
        } catch (Exception e) {

        }
        if (telephonyManager != null) {
            // A one-shot Timer checks the state 500 ms after the screen stops, which gives a call
            // or another app time to take the foreground. run ends with timer.cancel, which ends
            // the timer's thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // If a call is ringing, or the foreground process is no longer this
                        // package, the app's open screens are finished, unless the user was
                        // deliberately sent to the accessibility settings. Exceptions from the
                        // check are only printed.
                        if (Utils.isRinging(telephonyManager) || !Utils.getInActivityProcess(act).equals(getPackageName())) {
                            if (!pendingAccessibilityReturn) {
                                if (MainActivity.main != null)
                                    MainActivity.main.finish();
                                if (SettingActivity.act != null)
                                    SettingActivity.act.finish();
                                if (ListApplicationActivity.act != null)
                                    ListApplicationActivity.act.finish();
                                finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // As a separate check, if the screen is off the calculator screen is started
                    // and the same screens are finished, so waking the device shows the
                    // calculator.
                    if (!Utils.isScreenOn(powerManager)) {
                        startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                        if (MainActivity.main != null)
                            MainActivity.main.finish();
                        if (SettingActivity.act != null)
                            SettingActivity.act.finish();
                        if (ListApplicationActivity.act != null)
                            ListApplicationActivity.act.finish();
                        finish();
                    }
                    timer.cancel();
                }
            }, 500);
        }
        super.onStop();
    }

    /**
     * Sets one RTC_WAKEUP alarm for the given wall-clock time. Request code 1 with the same Intent
     * means a new freeze replaces any earlier alarm rather than adding a second one.
     */
    public void scheduleAlarm(long time) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 1,
                new Intent(getApplicationContext(), AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.set(AlarmManager.RTC_WAKEUP, time, sender);

        // Formats the end time in 12-hour form. For example, 14:05 plus three hours gives "05:05
        // PM", which is shown in the label and saved as frozenTime for the next onCreate.
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
        String s = sdf.format(new Date(time));
        freezeTimeText.setText("Disabled until " + s);
        editor.putString("frozenTime", s);
        editor.commit();
    }

    /**
     * Listens to accelerometer readings and runs the saved face-down action once.
     */
    public class FaceDownListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is the z-axis acceleration in m/s², about +9.8 lying face up and about
                // -9.8 face down. For any z between -10 and -9 the first clause below already
                // holds, so a reading of -9.8 passes and -8.5 does not.
                float z = event.values[2];
                // only a device lying face down triggers the action
                if ((z <= 9 || z >= 10) && z > -10 && z < -9) {
                    // The flag stops the action repeating while the phone keeps lying face down.
                    if (!faceDownTriggered) {
                        faceDownTriggered = true;
                        if (newPosition == 1) {
                            // Launches through Utils with the saved "Package_Name", whose default
                            // here is null.
                            Utils.launchApp(getApplicationContext(), getPackageManager(), preferences.getString("Package_Name", null));
                        }
                        if (newPosition == 2) {
                            // Any exception from these actions is swallowed by the surrounding
                            // catch. faceDownTriggered is already true by then, so the action is
                            // not retried.
                            url = preferences.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                        if (newPosition == 0) {
                            // Sends the user to the home screen, using the NEW_TASK flag on the
                            // home intent.
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Saves stealth mode. StealthRowClickListener reaches this listener too, by flipping the
     * toggle.
     */
    public class StealthToggleListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editor.putBoolean("stealthMode", isChecked);
            editor.commit();
        }
    }

    /**
     * Saves the lock sound flag, which defaults to on when the screen loads it.
     */
    public class SoundToggleListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editor.putBoolean("sound_flag_app", isChecked);
            editor.commit();
        }
    }

    /**
     * Saves the vibration flag, which defaults to off when the screen loads it.
     */
    public class VibToggleListener implements OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            editor.putBoolean("vib_flag_app", isChecked);
            editor.commit();
        }
    }

    public class BackClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Flips the stealth toggle, so its checked-change listener does the saving.
     */
    public class StealthRowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            stealthToggle.setChecked(!stealthToggle.isChecked());
        }
    }

    public class SoundRowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            soundToggle.setChecked(!soundToggle.isChecked());
        }
    }

    public class VibRowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            vibToggle.setChecked(!vibToggle.isChecked());
        }
    }
}
