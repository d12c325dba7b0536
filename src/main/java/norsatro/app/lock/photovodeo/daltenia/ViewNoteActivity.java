/*
 * Opens a text note from the filePath extra for editing and creates an empty file when none
 * exists. On save it writes the text back and renames the file after the note's first eight
 * characters. Cancel and back both report RESULT_CANCELED, and they delete the file when the
 * caller marked the note new with the isnew extra. For a note whose file already existed and with
 * the faceDown preference on, onCreate and onResume register an accelerometer listener and onStop
 * removes it; the listener reacts once to the device lying face down. Each onStop schedules a
 * one-second check that can close this editor together with the other vault screens.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ViewNoteActivity extends Activity implements View.OnClickListener {
    public EditText noteEditor;
    /**
     * Points at the path the note was opened with; saveNote renames the file on disk but does not
     * update this field.
     */
    public File noteFile;
    public PowerManager powerManager;
    public TelephonyManager telephonyManager;
    public String filePath;
    /**
     * Taken from the caller's isnew extra, not from whether the file existed, and decides whether
     * cancel or back deletes the file.
     */
    public boolean isNew;


    public int newPosition;
    public SharedPreferences prefs;
    public Sensor sensor;
    public SensorManager sensorManager;
    public String url;
    public boolean launched;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_note);
        // The note file is read and written on the main thread below, and this relaxed policy
        // keeps StrictMode from flagging that disk access.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs= PreferenceManager.getDefaultSharedPreferences(this);

        Utils.setViewNightMode(findViewById(R.id.viewNightMode));
        this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        TextView notedate = (TextView) findViewById(R.id.tv_for_Date);
        notedate.setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.tvSave)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.tvCancel)).setTypeface(Utils.tf);
        this.noteEditor = (EditText) findViewById(R.id.etText);
        findViewById(R.id.rlBtnSave).setOnClickListener(this);
        findViewById(R.id.rlBtnCancel).setOnClickListener(this);
        Intent intent = getIntent();
        // filePath is required, because new File(null) throws a NullPointerException before
        // anything is shown.
        this.filePath = intent.getStringExtra("filePath");
        this.isNew = intent.getBooleanExtra("isnew", false);
        this.noteFile = new File(this.filePath);
        if (this.noteFile.exists()) {
            // Every line gets a trailing newline, so text that did not end in one gains an extra
            // one. For example, "a\nb" loads as "a\nb\n" and is saved that way.
            StringBuilder text = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new FileReader(this.noteFile))) {
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    text.append(line).append("\n");
                }
                this.noteEditor.setText(text);
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Face-down handling is set up only on this branch, so for a note whose file did not
            // exist, sensorManager stays null and the sensor is never registered in this instance.
            try {
                 boolean linked = this.prefs.getBoolean("faceDown", false);
                  if (linked) {
                     this.newPosition = this.prefs.getInt("selectedPos", 0);
                       this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                     this.sensor = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                   this.sensorManager.registerListener(this.accelerometerListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
                   }
               }catch (Exception e) {
    e.printStackTrace();
}
        } else {
            try {
                // The empty file exists from this point on, so an unsaved new note is removed only
                // by the delete on cancel or back, and that runs only when isnew was true.
                this.noteFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Shows the current time when the screen opens, not the time of the file's last change.
        notedate.setText(new SimpleDateFormat("MMM,d hh:mm:a").format(Calendar.getInstance().getTime()));
        this.noteEditor.setTypeface(Utils.tf);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBtnCancel:
                // Same cleanup as onBackPressed, so both ways out remove the file of an unsaved
                // new note.
                if (this.isNew) {
                    this.noteFile.delete();
                }
                setResult(RESULT_CANCELED);
                finish();
                return;
            case R.id.rlBtnSave:
                // The text is checked as typed, so a note of only spaces or newlines has length 1
                // or more and is saved.
                if (this.noteEditor.getText().toString().length() >= 1) {
                    // -1 is RESULT_OK. saveNote already finishes the activity, so these calls
                    // repeat that result. If saving throws, the screen stays open with the text.
                    if (saveNote()) {
                        setResult(RESULT_OK);
                        finish();
                    }
                    return;
                }
                Toast.makeText(getBaseContext(), "Can not create empty notes", Toast.LENGTH_LONG).show();
                return;
            default:
                return;
        }
    }

    private boolean saveNote() {
        // FileOutputStream truncates the file first, so the file then holds exactly the editor's
        // text, encoded in OutputStreamWriter's default charset.
        try (OutputStreamWriter outStreamWriter = new OutputStreamWriter(new FileOutputStream(new File(this.filePath)))) {
            outStreamWriter.write(this.noteEditor.getText().toString());
            outStreamWriter.close();
            // The new name is the first eight characters; for example, "Shopping list" becomes
            // Shopping.txt and "Hi" becomes Hi.txt.
            String textString = this.noteEditor.getText().toString();
            if (textString.length() > 8) {
                textString = textString.substring(0, 8);
            }
            // If the text contains "/" or a newline, the name is not a plain file in the same
            // folder and the rename can fail. A file of that name already in the folder is not
            // replaced. In both cases the note keeps its old name.
            File renamed = new File(this.noteFile.getParent() + "/" + textString + ".txt");
            // When the note already has that name, for example Shopping.txt saved with text still
            // starting "Shopping", the target exists and no rename is attempted. renameTo's
            // boolean result is not checked, so the save still counts as done when the rename does
            // not happen.
            if (!renamed.exists())
                this.noteFile.renameTo(renamed);
            setResult(RESULT_OK);
            finish();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            try {
                // Only readings strictly between -10 and -9 pass: -9.8 continues, while -8.5 or a
                // face-up 9.8 returns.
                float z = event.values[2];
                // React only when the device lies face down (z-axis reads about -9.8)
                if (!((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f)) {
                    return;
                }
                // launched is set before any launch and never cleared, so each instance acts at
                // most once, even when the launch throws and the catch below swallows it.
                if (!ViewNoteActivity.this.launched) {
                    ViewNoteActivity.this.launched = true;
                    // selectedPos picks the action: 0 opens the home screen, 1 the app named by
                    // Package_Name and 2 the page at URL_Name; other values do nothing.
                    if (ViewNoteActivity.this.newPosition == 1) {
                        Utils.launchApp(ViewNoteActivity.this.getApplicationContext(), ViewNoteActivity.this.getPackageManager(), ViewNoteActivity.this.prefs.getString("Package_Name", null));
                    }
                    if (ViewNoteActivity.this.newPosition == 2) {
                        ViewNoteActivity.this.url = ViewNoteActivity.this.prefs.getString("URL_Name", null);
                        ViewNoteActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(ViewNoteActivity.this.url)));
                    }
                    if (ViewNoteActivity.this.newPosition == 0) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ViewNoteActivity.this.startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void onBackPressed() {
        // Reports cancel and deletes a new note's file before the default back handling finishes
        // the screen.
        setResult(RESULT_CANCELED);
        if (this.isNew) {
            this.noteFile.delete();
        }
        super.onBackPressed();
    }

    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public void onPause() {
        // No enter animation, and R.anim.exit for the screen being left.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    public void onResume() {
        try {//sensor
            if (this.sensorManager != null) {
                // Registers the listener again after onStop removed it; launched keeps its value,
                // so a note that already reacted stays inactive.
                this.sensorManager.registerListener(this.accelerometerListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
             e.printStackTrace();
     }
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        try {
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this.accelerometerListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One second after stopping, the vault closes if a call is ringing or another app is in
        // front. If the screen is off, the calculator front screen is opened first. The add screen
        // closes last: when the note was opened from the vault list, ImportActivity.act is null and
        // the catch ends the run there, after the vault and this editor have closed.
        if (this.telephonyManager != null) {
            final Timer timer = new Timer();
            // The task runs on the Timer's own thread after 1000 ms, not on the main thread.
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (Utils.isRinging(ViewNoteActivity.this.telephonyManager) || !Utils.getInActivityProcess(ViewNoteActivity.this.getApplicationContext()).equals(ViewNoteActivity.this.getPackageName())) {
                            MainActivity.main.finish();
                            ViewNoteActivity.this.finish();
                            ImportActivity.act.finish();
                        }
                        if (!Utils.isScreenOn(ViewNoteActivity.this.powerManager)) {
                            ViewNoteActivity.this.startActivity(new Intent(ViewNoteActivity.this.getApplicationContext(), Calculator_Activity.class));
                            MainActivity.main.finish();
                            ViewNoteActivity.this.finish();
                            ImportActivity.act.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached after the catch too, so the Timer's thread ends after this single
                    // run.
                    timer.cancel();
                }
            }, 1000);
        }
        super.onStop();
    }
}
