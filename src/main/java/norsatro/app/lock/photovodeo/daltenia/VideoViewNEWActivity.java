/*
 * Plays one video full screen from the path given in the intent, using a media controller whose
 * back key closes the screen. onSaveInstanceState saves the playback position and play state, and
 * onCreate reads them back, so a recreated screen resumes at the same spot. When the faceDown
 * preference is on, onCreate and onResume register an accelerometer listener and onStop removes
 * it. The first face-down reading then opens the home screen, another app or a web page. Each
 * onStop also schedules a one-second check that closes this screen and MainActivity.main when a
 * call is ringing, another app is in front or the screen is off.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class VideoViewNEWActivity extends Activity {
    private MediaController controller;
    public VideoView videoView;
    public String videoPath;
    public PowerManager powerManager;
    public TelephonyManager telephonyManager;

    /**
     * Copy of the selectedPos preference, read only when faceDown is on: 0 opens the home screen,
     * 1 launches the app in Package_Name and 2 opens URL_Name. Any other value makes a face-down
     * reading do nothing.
     */
    public int newPosition;
    public SharedPreferences prefs;
    public Sensor sensor;
    public SensorManager sensorManager;
    public String url;
    /**
     * Set on the first face-down reading and never cleared, so one instance of this screen reacts
     * at most once even though the sensor keeps reporting.
     */
    public boolean launched;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lifts StrictMode thread-policy checks for the main thread, so disk or network work done
        // there is not flagged.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_view_new);
        View viewNight = findViewById(R.id.viewNightMode);
        this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VideoViewNEWActivity.this.onBackPressed();
            }
        });


        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        Utils.setViewNightMode(viewNight);

        this.videoView = (VideoView) findViewById(R.id.videoView1);
        // The videoPath extra is required, because Uri.parse throws on null.
        this.videoPath = getIntent().getStringExtra("videoPath");
        this.controller = new KeyAwareMediaController(this);
        this.videoView.setVideoURI(Uri.parse(this.videoPath));
        this.videoView.setMediaController(this.controller);
        // Without saved state the video starts and then seeks to 0. With saved state it seeks to
        // the stored millisecond offset and starts only if it was playing; for example, 42000 with
        // false leaves it paused at 42 s.
        int position = 0;
        boolean loopPlaying = false;
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("videoPosition");
            loopPlaying = savedInstanceState.getBoolean("isPlaying");
        } else {
            this.videoView.start();
        }
        this.videoView.seekTo(position);
        if (loopPlaying) {
            this.videoView.start();
        }
        // The listener is registered only when faceDown is true; otherwise sensorManager stays
        // null, and the null checks in onResume and onStop rely on that. get(0) throws on a device
        // that lists no accelerometer, and the catch then leaves the listener unregistered.
        try {
            boolean linked = this.prefs.getBoolean("faceDown", false);
            if (linked) {
                this.newPosition = this.prefs.getInt("selectedPos", 0);
                this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                this.sensor = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                this.sensorManager.registerListener(this.accelerometerListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    public void onPause() {
        // Sets the animations used for the transition as this screen leaves the front.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
        super.onPause();
    }

    public void onResume() {
        try {
            if (this.sensorManager != null) {
                // Registers the listener again after onStop removed it; launched is not reset, so
                // a second face-down reading still does nothing.
                this.sensorManager.registerListener(this.accelerometerListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Offset in milliseconds and play state, read back in onCreate under the same keys.
        outState.putInt("videoPosition", this.videoView.getCurrentPosition());
        outState.putBoolean("isPlaying", this.videoView.isPlaying());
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
        }
        // The check runs one second after stopping, on the Timer's own thread rather than the main
        // thread. Both conditions are tested in turn, so with the screen off the calculator screen
        // opens even when the first branch has already finished both activities.
        if (this.telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (Utils.isRinging(VideoViewNEWActivity.this.telephonyManager) || !Utils.getInActivityProcess(VideoViewNEWActivity.this.getApplicationContext()).equals(VideoViewNEWActivity.this.getPackageName())) {
                            MainActivity.main.finish();
                            VideoViewNEWActivity.this.finish();
                        }
                        if (!Utils.isScreenOn(VideoViewNEWActivity.this.powerManager)) {
                            VideoViewNEWActivity.this.startActivity(new Intent(VideoViewNEWActivity.this.getApplicationContext(), Calculator_Activity.class));
                            MainActivity.main.finish();
                            VideoViewNEWActivity.this.finish();
                        }
                    } catch (Exception e) {
                    }
                    // Reached after the catch too, so the Timer's thread ends after this single
                    // run.
                    timer.cancel();
                }
            }, 1000);
        }
        super.onStop();
    }

    public class KeyAwareMediaController extends MediaController {
        public KeyAwareMediaController(Context context) {
            super(context);
        }

        public boolean dispatchKeyEvent(KeyEvent event) {
            // Both the down and up events of the back key arrive here; finish is called and the
            // event is still passed on to the controller.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                VideoViewNEWActivity.this.finish();
            }
            return super.dispatchKeyEvent(event);
        }
    }

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            try {
                // values[2] is the acceleration along the axis out of the screen, in m/s². Only
                // readings strictly between -10 and -9 pass: -9.8 continues, while -8.5 or a
                // face-up 9.8 returns.
                float z = event.values[2];
                // React only when the device lies face down (z-axis reads about -9.8)
                if (!((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f)) {
                    return;
                }
                if (!VideoViewNEWActivity.this.launched) {
                    VideoViewNEWActivity.this.launched = true;
                    // Each branch reads its preference at this moment, so a Package_Name or
                    // URL_Name changed after onCreate is picked up. If any launch throws, the
                    // catch ends the event silently with launched already true.
                    if (VideoViewNEWActivity.this.newPosition == 1) {
                        Utils.launchApp(VideoViewNEWActivity.this.getApplicationContext(), VideoViewNEWActivity.this.getPackageManager(), VideoViewNEWActivity.this.prefs.getString("Package_Name", null));
                    }
                    if (VideoViewNEWActivity.this.newPosition == 2) {
                        VideoViewNEWActivity.this.url = VideoViewNEWActivity.this.prefs.getString("URL_Name", null);
                        VideoViewNEWActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(VideoViewNEWActivity.this.url)));
                    }
                    if (VideoViewNEWActivity.this.newPosition == 0) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        VideoViewNEWActivity.this.startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
