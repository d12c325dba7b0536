/*
 * Shows every video from one media-store bucket, named by the "albumName" intent extra, as a
 * selectable grid and returns the chosen paths to the caller. onCreate starts a VideoListLoader,
 * which queries the media store off the UI thread and then installs a MyGridVideoAdapter that
 * reports selection counts back through onItemSelected. The select-all, deselect-all and confirm
 * buttons all act on that adapter once it exists. If the "faceDown" preference is set, an
 * accelerometer listener runs one stored action the first time the device lies face down. onStop
 * schedules a check that closes this screen and other open screens when a call rings, another
 * process is in front or the screen goes off.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daltenia.Adapter.GalleryItemSelectListener;
import com.daltenia.Adapter.MyGridVideoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewVidePhotoActivity extends Activity implements GalleryItemSelectListener {

    public FrameLayout deselectAllLayout;
    public FrameLayout getSelectedLayout;
    private GridView mGridView = null;
    public MyGridVideoAdapter photoAdapter;
    public FrameLayout selectAllLayout;
    public TextView countText, selectedCountText, albumNameText;
    public ImageView albumThumb;


    public PowerManager powerManager;
    public TelephonyManager telephonyManager;

    public SensorManager sensorManager;

    public Sensor accelerometer;
    public boolean actionTriggered;
    public int newPosition;

    public SharedPreferences preferences;
    public String url;




    /**
     * Static pass-through so the inner loader can reach the private query method.
     */
    public static ArrayList photoListForAlbum(NewVidePhotoActivity activity, String albumName) {
        return activity.photoListByAlbum(albumName);
    }

    public static GridView getGridView(NewVidePhotoActivity activity) {
        return activity.mGridView;
    }

    /**
     * Returns videos whose bucket_display_name equals the album, newest datetaken first. Column 1
     * of the full projection is used as the file path, and the file name shown is taken from it.
     * An empty result gives an empty list. If the query returns null, getCount throws and the
     * catch returns an empty list. An exception partway through returns the rows already added.
     */
    private ArrayList<ImagesImageModel> photoListByAlbum(String album) {
        ArrayList<ImagesImageModel> selectList = new ArrayList<>();
        Cursor imagecursor = null;
        try {

            imagecursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{album}, "datetaken DESC");
            if (imagecursor.getCount() > 0) {
                imagecursor.moveToFirst();
                do {
                    String path = imagecursor.getString(1);

                    File file = new File(path);

                    ImagesImageModel ivm = new ImagesImageModel(path, true, file.getName(), true);

                    selectList.add(ivm);
                } while (imagecursor.moveToNext());
                // The cursor is closed on both the normal and the failure path, so it is never
                // left open after this method returns.
                imagecursor.close();

            } else {

                imagecursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (imagecursor != null)
                imagecursor.close();
        }
        return selectList;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);


        // Keeps the display awake while the grid is open; onDestroy clears this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_video_images);


        // permitAll stops StrictMode from penalising disk or network work on this thread.
        StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(threadPolicy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.setViewNightMode(findViewById(R.id.viewNightMode));

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);



        mGridView = (GridView) findViewById(R.id.gridview);
        albumThumb = (ImageView) findViewById(R.id.iv_albumThumb);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // The thumbnail is a square a quarter of the screen width, using integer arithmetic: 1080
        // px wide gives 1080*120/480 = 270 px per side.
        RelativeLayout.LayoutParams localLayoutParamsTop = new RelativeLayout.LayoutParams(screenWidth * 120 / 480,
                screenWidth * 120 / 480);

        albumThumb.setLayoutParams(localLayoutParamsTop);
        albumNameText = (TextView) findViewById(R.id.tv_albumName);
        albumNameText.setTypeface(Utils.tf);

        TextView tv_act_name = (TextView) findViewById(R.id.textView1);
        tv_act_name.setText("Video Gallery");
        tv_act_name.setTypeface(Utils.tf);
        countText = (TextView) findViewById(R.id.tv_count);
        selectedCountText = (TextView) findViewById(R.id.tv_selected_count);

        countText.setTypeface(Utils.tf);
        selectedCountText.setTypeface(Utils.tf);

        // Loading starts before the select buttons are wired. photoAdapter stays null until
        // loading finishes with at least one video, so the button handlers check it first.
        new VideoListLoader(getIntent().getStringExtra("albumName")).execute();

        this.selectAllLayout = (FrameLayout) findViewById(R.id.rlSelectAll);
        this.deselectAllLayout = (FrameLayout) findViewById(R.id.rlDeselectAll);
        FrameLayout rlGetSelected = (FrameLayout) findViewById(R.id.rlGetSelected);
        getSelectedLayout = rlGetSelected;
        rlGetSelected.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Returns RESULT_OK with the selected paths under "paths", or shows a toast and
                // stays open when nothing is selected. A null adapter counts as no selection.
                ArrayList<String> selectedModel = photoAdapter == null ? new ArrayList<String>() : photoAdapter.getSelectedModel();
                if (selectedModel.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "must select atleast One Video", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("paths", selectedModel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        this.selectAllLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (photoAdapter != null)
                    photoAdapter.setAllSelected();
            }
        });
        this.deselectAllLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (photoAdapter != null)
                    photoAdapter.clearSelection();
            }
        });

        try {
            // The listener is registered only when "faceDown" is true; otherwise sensorManager
            // stays null and onResume and onStop skip the sensor. If the device lists no
            // accelerometer, get(0) throws and the exception is ignored.
            if (preferences.getBoolean("faceDown", false)) {
                // Chooses which action the face-down gesture runs: 0 goes home, 1 launches a
                // stored package and 2 opens a stored URL.
                newPosition = preferences.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                Sensor defaultSensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                accelerometer = defaultSensor;
                sensorManager.registerListener(accelerometerListener, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
    }

    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * Adapter callback passed in at construction; for example a count of 3 shows "3 items(s)
     * selected".
     */
    public void onItemSelected(int count) {
        selectedCountText.setText(String.valueOf(count) + " items(s) selected");
    }

    public void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    public void onResume() {
        // Re-registers the listener that onStop removed, so face-down detection resumes when the
        // screen returns.
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        try {
            if (sensorManager != null) {
                sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(accelerometerListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One second after stopping, ends the activity task if a call is ringing or another
        // package's process is in front. If the screen is off, it starts Calculator_Activity
        // before finishing. If any finish call throws, the remaining calls are skipped.
        // timer.cancel still runs after the catch.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (Utils.isRinging(telephonyManager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())) {
                            MainActivity.main.finish();
                            NewVideoAlbumActivity.act.finish();
                            ImportActivity.act.finish();
                            finish();
                        }
                        if (!Utils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                            MainActivity.main.finish();
                            NewVideoAlbumActivity.act.finish();
                            ImportActivity.act.finish();
                            finish();
                        }
                    } catch (Exception e) {
                    }
                    timer.cancel();
                }
            }, 1000);
        }
    }

    /**
     * Carries the bucket name from the intent into the background query, then fills the header and
     * the grid on the UI thread.
     */
    public class VideoListLoader extends AsyncTask<Void, Void, ArrayList<ImagesImageModel>> {
        private final String bucketName;

        public VideoListLoader(String bucketName) {
            this.bucketName = bucketName;
        }

        public class ThumbnailTarget extends BitmapImageViewTarget {
            public ThumbnailTarget(ImageView imageView) {
                super(imageView);
            }

            /**
             * Glide delivers the decoded bitmap here; it is wrapped in a RoundedBitmapDrawable and
             * set on the album thumbnail view.
             */
            public void setResource(Bitmap bitmap) {
                albumThumb.setImageDrawable(RoundedBitmapDrawableFactory.create(getResources(), bitmap));
            }
        }

        public ArrayList<ImagesImageModel> doInBackground(Void... params) {
            return NewVidePhotoActivity.photoListForAlbum(NewVidePhotoActivity.this, bucketName);
        }

        /**
         * With an empty list only the name and "0 Video(s)" are shown. photoAdapter then stays
         * null, so the buttons do nothing. Otherwise the first (newest) video supplies the album
         * thumbnail, or error_video if it fails to load.
         */
        public void onPostExecute(ArrayList<ImagesImageModel> list) {
            albumNameText.setText(bucketName);
            countText.setText(list.size() + " Video(s)");
            if (list.size() > 0) {
                Glide.with(getApplicationContext()).asBitmap().load(list.get(0).path).centerCrop().error(R.drawable.error_video).into(new ThumbnailTarget(albumThumb));
                // The activity is passed as both context and selection listener, which routes
                // counts to onItemSelected.
                photoAdapter = new MyGridVideoAdapter(NewVidePhotoActivity.this, list, NewVidePhotoActivity.this);
                photoAdapter.setVisible(View.VISIBLE);
                NewVidePhotoActivity.getGridView(NewVidePhotoActivity.this).setAdapter(photoAdapter);
            }
        }

        public void onPreExecute() {
            // Placeholder title until onPostExecute replaces it with the bucket name.
            albumNameText.setText("Loading Videos");
            super.onPreExecute();
        }
    }

    private SensorEventListener accelerometerListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                // values[2] is the acceleration along the device's z axis in m/s².
                float z = sensorEvent.values[2];
                // Device lying face down: z axis reads close to -g
                if ((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f) {

                    // The action runs at most once per activity instance, because nothing in this
                    // class sets actionTriggered back to false. Any newPosition other than 0, 1 or
                    // 2 does nothing.
                    if (!actionTriggered) {
                        actionTriggered = true;
                        if (newPosition == 1) {
                            Utils.launchApp(getApplicationContext(), getPackageManager(), preferences.getString("Package_Name", null));
                        }
                        if (newPosition == 2) {
                            url = preferences.getString("URL_Name", null);
                            // A missing "URL_Name" gives a null url; the resulting exception is
                            // caught below and only its stack trace is printed.
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        }
                        if (newPosition == 0) {
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.HOME");
                            // The home intent is started with FLAG_ACTIVITY_NEW_TASK so the
                            // launcher opens in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
