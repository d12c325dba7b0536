/*
 * Shows the images of one MediaStore album as a selectable grid and returns the chosen paths to
 * the caller. onCreate reads the album name from the launching intent and starts
 * AlbumPhotosLoadTask. Its background step queries MediaStore through photoListByAlbum, and its
 * onPostExecute fills the header, the rounded thumbnail and a MyGridImageAdapter, which reports
 * selection counts back through onItemSelected. When the faceDown preference is on, an
 * accelerometer listener runs a configured action once. onStop unregisters that listener and
 * schedules a one-second check that can close this screen and others.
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
import com.daltenia.Adapter.MyGridImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewImagePhotoActivity extends Activity implements GalleryItemSelectListener {
    /**
     * Private, so the load task reaches it through the static getGridView helper.
     */
    private GridView mGridView = null;
    public ImageView albumThumb;
    public TextView albumNameText;
    public TextView countText;
    public MyGridImageAdapter adapter;
    public TextView selectedCountText;
    /**
     * Action chosen by the "selectedPos" preference: 0 goes to the home screen, 1 launches the
     * stored package and 2 opens the stored URL; other values do nothing. It is read only when
     * faceDown is enabled.
     */
    public int newPosition;
    public String url;
    public FrameLayout selectAllLayout;
    public FrameLayout deselectAllLayout;
    /**
     * Stays null unless the faceDown preference was on in onCreate; onStop and onResume test it
     * before touching the listener.
     */
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public PowerManager pm;
    public TelephonyManager telephonyManager;

    /**
     * Queries on a background thread, then updates views in onPostExecute, which runs on the main
     * thread.
     */
    public class AlbumPhotosLoadTask extends AsyncTask<Void, Void, ArrayList<ImagesImageModel>> {
        private final String albumName;

        public AlbumPhotosLoadTask(String albumName) {
            this.albumName = albumName;
        }

        /**
         * Reads no views here; the static helper forwards to the private query method.
         */
        public ArrayList<ImagesImageModel> doInBackground(Void... params) {
            return NewImagePhotoActivity.loadAlbumPhotos(NewImagePhotoActivity.this, this.albumName);
        }

        public void onPostExecute(ArrayList<ImagesImageModel> arrayList) {
            NewImagePhotoActivity.this.albumNameText.setText(this.albumName);
            NewImagePhotoActivity.this.countText.setText(arrayList.size() + " Picture(s)");
            // An empty album shows tvNoImage and hides the header, the select button and the grid.
            // The adapter is left null, which the click handlers allow for.
            if (arrayList.size() < 1) {
                NewImagePhotoActivity.this.findViewById(R.id.tvNoImage).setVisibility(View.VISIBLE);
                NewImagePhotoActivity.this.findViewById(R.id.ll_header).setVisibility(View.GONE);
                NewImagePhotoActivity.this.findViewById(R.id.rlGetSelected).setVisibility(View.GONE);
                NewImagePhotoActivity.getGridView(NewImagePhotoActivity.this).setVisibility(View.GONE);
                return;
            }
            // The first entry is the newest image because the query sorts by datetaken DESC, so
            // the header thumbnail shows the latest photo. error_image is shown if loading fails.
            Glide.with(NewImagePhotoActivity.this.getApplicationContext()).asBitmap().load(arrayList.get(0).path).centerCrop().error(R.drawable.error_image).into(new RoundedImageTarget(NewImagePhotoActivity.this.albumThumb));
            // Passing this activity as the listener routes selection changes to onItemSelected.
            NewImagePhotoActivity.this.adapter = new MyGridImageAdapter(NewImagePhotoActivity.this, arrayList, false, NewImagePhotoActivity.this);
            NewImagePhotoActivity.this.adapter.setVisible(View.VISIBLE);
            NewImagePhotoActivity.getGridView(NewImagePhotoActivity.this).setAdapter(NewImagePhotoActivity.this.adapter);
        }

        /**
         * Overrides setResource so the decoded bitmap is wrapped in a rounded drawable instead of
         * being set directly; it writes to albumThumb, the same view passed to the constructor.
         */
        public class RoundedImageTarget extends BitmapImageViewTarget {
            public RoundedImageTarget(ImageView imageView) {
                super(imageView);
            }

            public void setResource(Bitmap bitmap) {
                NewImagePhotoActivity.this.albumThumb.setImageDrawable(RoundedBitmapDrawableFactory.create(NewImagePhotoActivity.this.getResources(), bitmap));
            }
        }
    }

    // Runs the configured action once when the device is turned face down
    private SensorEventListener sensorEventListenerAccelerometer = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                float z = sensorEvent.values[2];
                // Face down means the z axis reads about minus gravity, so only values strictly
                // between -10 and -9 fire. Whatever the first clause allows, that range alone
                // decides. actionTriggered latches after the first trigger, so the action runs once per
                // activity instance and is never reset here.
                if ((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f && !NewImagePhotoActivity.this.actionTriggered) {
                    NewImagePhotoActivity.this.actionTriggered = true;
                    // The three checks are separate ifs, but newPosition matches at most one. Any
                    // exception from launching is swallowed after actionTriggered is already true,
                    // so a failed action is not retried.
                    if (NewImagePhotoActivity.this.newPosition == 1) {
                        Utils.launchApp(NewImagePhotoActivity.this.getApplicationContext(), NewImagePhotoActivity.this.getPackageManager(), NewImagePhotoActivity.this.prefs.getString("Package_Name", null));
                    }
                    if (NewImagePhotoActivity.this.newPosition == 2) {
                        NewImagePhotoActivity.this.url = NewImagePhotoActivity.this.prefs.getString("URL_Name", null);
                        NewImagePhotoActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(NewImagePhotoActivity.this.url)));
                    }
                    if (NewImagePhotoActivity.this.newPosition == 0) {
                        Intent intent = new Intent("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        NewImagePhotoActivity.this.startActivity(intent);
                    }
                }
            } catch (Exception unused) {
            }
        }
    };
    /**
     * Assigned in onCreate before the listener is registered, so the listener always sees it set.
     */
    public SharedPreferences prefs;
    /**
     * Starts false; only the sensor listener sets it.
     */
    public boolean actionTriggered;

    /**
     * Matches images whose bucket_display_name equals albumName exactly, newest first, and reads
     * column 1 of each row as the file path.
     */
    private ArrayList<ImagesImageModel> photoListByAlbum(String albumName) {
        Cursor query = null;
        ArrayList<ImagesImageModel> arrayList = new ArrayList<>();
        try {
            query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{albumName}, "datetaken DESC");
            // When there are no rows, the empty list is returned. Any exception is logged, closes
            // the cursor and yields whatever was collected so far.
            if (query.getCount() > 0) {
                query.moveToFirst();
                do {
                    // The display name is the last path segment; for example "/sdcard/DCIM/a.jpg"
                    // gives "a.jpg".
                    String path = query.getString(1);
                    arrayList.add(new ImagesImageModel(path, true, new File(path).getName(), true));
                } while (query.moveToNext());
                query.close();
            } else {
                query.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (query != null)
                query.close();
        }
        return arrayList;
    }

    /**
     * Returns the raw list type and lets the inner task call the private query.
     */
    public static ArrayList loadAlbumPhotos(NewImagePhotoActivity activity, String albumName) {
        return activity.photoListByAlbum(albumName);
    }

    public static GridView getGridView(NewImagePhotoActivity activity) {
        return activity.mGridView;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_video_images);
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        Utils.setViewNightMode(findViewById(R.id.viewNightMode));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.pm = (PowerManager) getSystemService(POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        this.mGridView = findViewById(R.id.gridview);
        this.albumThumb = findViewById(R.id.iv_albumThumb);
        // The thumbnail is a square, a quarter of the chosen dimension: 1080 * 120 / 480 = 270 px.
        // Multiplying before the integer division keeps the result exact for multiples of four.
        // Landscape or tablet layouts use Utils.h; otherwise Utils.w is used.
        int screenHeight = Utils.h;
        int screenWidth = Utils.w;
        if (NewImageAlbumActivity.isLandscape || NewImageAlbumActivity.isTab) {
            this.albumThumb.setLayoutParams(new RelativeLayout.LayoutParams((screenHeight * 120) / 480, (screenHeight * 120) / 480));
            ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        } else {
            this.albumThumb.setLayoutParams(new RelativeLayout.LayoutParams((screenWidth * 120) / 480, (screenWidth * 120) / 480));
            ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        }
        this.albumNameText = findViewById(R.id.tv_albumName);
        this.countText = findViewById(R.id.tv_count);
        this.selectedCountText = findViewById(R.id.tv_selected_count);
        // Loading runs off the main thread. The adapter stays null until onPostExecute, and for
        // an empty album, so the button handlers below check it first.
        new AlbumPhotosLoadTask(getIntent().getStringExtra("albumName")).execute();
        findViewById(R.id.rlGetSelected).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no selection, a toast is shown and the screen stays open. Otherwise the
                // paths go back under "paths" with RESULT_OK and the activity finishes.
                ArrayList<String> selectedModel = NewImagePhotoActivity.this.adapter == null ? new ArrayList<String>() : NewImagePhotoActivity.this.adapter.getSelectedModel();
                if (selectedModel.isEmpty()) {
                    Toast.makeText(NewImagePhotoActivity.this, "must select atleast One Image", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("paths", selectedModel);
                NewImagePhotoActivity.this.setResult(RESULT_OK, intent);
                NewImagePhotoActivity.this.finish();
            }
        });
        this.selectAllLayout = findViewById(R.id.rlSelectAll);
        this.deselectAllLayout = findViewById(R.id.rlDeselectAll);
        this.selectAllLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NewImagePhotoActivity.this.adapter != null)
                    NewImagePhotoActivity.this.adapter.setAllSelected();
            }
        });
        this.deselectAllLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (NewImagePhotoActivity.this.adapter != null)
                    NewImagePhotoActivity.this.adapter.clearSelection();
            }
        });
        try {
            // Takes the first accelerometer in the list. With none, get(0) throws and the listener
            // is never registered, although sensorManager has already been assigned.
            if (this.prefs.getBoolean("faceDown", false)) {
                this.newPosition = this.prefs.getInt("selectedPos", 0);
                this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                this.accelerometer = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                this.sensorManager.registerListener(this.sensorEventListenerAccelerometer, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Callback from the adapter with the current number of selected items.
     */
    public void onItemSelected(int count) {
        this.selectedCountText.setText(count + " items(s) selected");
    }

    /**
     * Unregistering here stops the face-down action while the screen is hidden; onResume registers
     * the listener again.
     */
    public void onStop() {
        super.onStop();
        try {
            if (this.sensorManager != null) {
                this.sensorManager.unregisterListener(this.sensorEventListenerAccelerometer);
            }
        } catch (Exception unused) {
        }
        if (this.telephonyManager != null) {
            // Closes the vault screens if a call comes in, another app takes over or the screen turns off
            final Timer timer = new Timer();
            // Runs once after 1000 ms on the timer's own thread. If the phone is ringing or the
            // foreground process is not this package, the main, album, import and photo screens
            // are finished. If the screen is off, Calculator_Activity is started first and the
            // same screens are finished.
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (Utils.isRinging(NewImagePhotoActivity.this.telephonyManager) || !Utils.getInActivityProcess(NewImagePhotoActivity.this.getApplicationContext()).equals(NewImagePhotoActivity.this.getPackageName())) {
                            // These are static references to other screens. If any one throws, the
                            // rest of this block and the screen-off check are skipped, because the
                            // catch covers both.
                            MainActivity.main.finish();
                            NewImageAlbumActivity.act.finish();
                            ImportActivity.act.finish();
                            NewImagePhotoActivity.this.finish();
                        }
                        if (!Utils.isScreenOn(NewImagePhotoActivity.this.pm)) {
                            NewImagePhotoActivity.this.startActivity(new Intent(NewImagePhotoActivity.this.getApplicationContext(), Calculator_Activity.class));
                            MainActivity.main.finish();
                            NewImageAlbumActivity.act.finish();
                            ImportActivity.act.finish();
                            NewImagePhotoActivity.this.finish();
                        }
                    } catch (Exception unused) {
                    }
                    // Cancelling after the single run ends the timer's thread.
                    timer.cancel();
                }
            }, 1000);
        }
    }

    /**
     * Clears the keep-screen-on flag that onCreate added.
     */
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public void onPause() {
        // Plays the exit animation as this screen leaves.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    /**
     * Registers the listener again after onStop removed it, only when face-down setup created
     * sensorManager.
     */
    public void onResume() {
        try {
            if (this.sensorManager != null) {
                this.sensorManager.registerListener(this.sensorEventListenerAccelerometer, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception unused) {
        }
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }
}
