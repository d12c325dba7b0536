package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
    private GridView mGridView = null;
    public ImageView albumThumb;
    public TextView albumNameText;
    public TextView countText;
    public MyGridImageAdapter adapter;
    public TextView selectedCountText;
    public int newPosition;
    public String url;
    public FrameLayout selectAllLayout;
    public FrameLayout deselectAllLayout;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public PowerManager pm;
    public TelephonyManager telephonyManager;

    public class AlbumPhotosLoadTask extends AsyncTask<Void, Void, ArrayList<ImagesImageModel>> {
        private final String albumName;

        public AlbumPhotosLoadTask(String str) {
            this.albumName = str;
        }

        public ArrayList<ImagesImageModel> doInBackground(Void... voidArr) {
            return NewImagePhotoActivity.loadAlbumPhotos(NewImagePhotoActivity.this, this.albumName);
        }

        public void onPostExecute(ArrayList<ImagesImageModel> arrayList) {
            NewImagePhotoActivity.this.albumNameText.setText(this.albumName);
            NewImagePhotoActivity.this.countText.setText(arrayList.size() + " Picture(s)");
            new BitmapFactory.Options().inJustDecodeBounds = true;
            // With no photos, the empty-state text is shown and the header, the confirm button and
            // the grid are hidden (0 is VISIBLE, 8 is GONE). No adapter is created in that case.
            if (arrayList.size() < 1) {
                NewImagePhotoActivity.this.findViewById(R.id.tvNoImage).setVisibility(0);
                NewImagePhotoActivity.this.findViewById(R.id.ll_header).setVisibility(8);
                NewImagePhotoActivity.this.findViewById(R.id.rlGetSelected).setVisibility(8);
                NewImagePhotoActivity.getGridView(NewImagePhotoActivity.this).setVisibility(8);
                return;
            }
            // The first, newest photo becomes the rounded album thumbnail. A load failure shows
            // error_image.
            Glide.with(NewImagePhotoActivity.this.getApplicationContext()).asBitmap().load(((ImagesImageModel) arrayList.get(0)).path).centerCrop().error(R.drawable.error_image).into(new RoundedImageTarget(NewImagePhotoActivity.this.albumThumb));
            NewImagePhotoActivity newVideoImagesActivity = NewImagePhotoActivity.this;
            // This activity is passed both as the context and as the selection listener, so
            // selection changes reach onItemSelected.
            newVideoImagesActivity.adapter = new MyGridImageAdapter(newVideoImagesActivity, arrayList, false, newVideoImagesActivity);
            NewImagePhotoActivity.this.adapter.setVisible(0);
            NewImagePhotoActivity.getGridView(NewImagePhotoActivity.this).setAdapter(NewImagePhotoActivity.this.adapter);
        }

        public class RoundedImageTarget extends BitmapImageViewTarget {
            public RoundedImageTarget(ImageView imageView) {
                super(imageView);
            }

            /**
             * Wraps the decoded bitmap in a rounded drawable instead of setting it directly.
             */
            public void setResource(Bitmap bitmap) {
                NewImagePhotoActivity.this.albumThumb.setImageDrawable(RoundedBitmapDrawableFactory.create(NewImagePhotoActivity.this.getResources(), bitmap));
            }
        }
    }

    // Runs the configured action once when the device is turned face down
    private SensorEventListener sensorEventListenerAccelerometer = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int i) {
        }

        public void onSensorChanged(SensorEvent sensorEvent) {
            try {
                float f = sensorEvent.values[2];
                // Face down means the z axis reads about minus gravity, so only values strictly
                // between -10 and -9 fire. Whatever the first clause allows, that range alone
                // decides. isGes latches after the first trigger, so the action runs once per
                // activity instance and is never reset here.
                if ((f <= 9.0f || f >= 10.0f) && f > -10.0f && f < -9.0f && !NewImagePhotoActivity.this.isGes) {
                    NewImagePhotoActivity.this.isGes = true;
                    // selectedPos picks the action: 1 launches the saved package, 2 opens the
                    // saved URL and 0 goes to the home screen. Any other value does nothing but
                    // still sets the latch.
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
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK, which starts the home screen in its
                        // own task.
                        intent.setFlags(268435456);
                        NewImagePhotoActivity.this.startActivity(intent);
                    }
                }
            } catch (Exception unused) {
            }
        }
    };
    public SharedPreferences prefs;
    public boolean isGes;

    private ArrayList<ImagesImageModel> photoListByAlbum(String str) {
        Cursor query = null;
        ArrayList<ImagesImageModel> arrayList = new ArrayList<>();
        try {
            // Rows are images in the named bucket, newest first. Column 1 is read as the file
            // path, so this relies on the provider's column order.
            query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{str}, "datetaken DESC");
            // When there are no rows, the empty list is returned. Any exception is logged, closes
            // the cursor and yields whatever was collected so far.
            if (query.getCount() > 0) {
                query.moveToFirst();
                do {
                    String string = query.getString(1);
                    arrayList.add(new ImagesImageModel(string, true, new File(string).getName(), true));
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

    public static ArrayList loadAlbumPhotos(NewImagePhotoActivity newVideoImagesActivity, String str) {
        return newVideoImagesActivity.photoListByAlbum(str);
    }

    public static GridView getGridView(NewImagePhotoActivity newVideoImagesActivity) {
        return newVideoImagesActivity.mGridView;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_video_images);
        // permitAll lifts StrictMode checks for this thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        Utils.setViewNightMode(findViewById(R.id.viewNightMode));
        // 128 keeps the screen on while this screen is shown; onDestroy clears it. 1024 is the
        // fullscreen flag.
        getWindow().addFlags(128);
        getWindow().setFlags(1024, 1024);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.pm = (PowerManager) getSystemService("power");
        this.telephonyManager = (TelephonyManager) getSystemService("phone");
        this.mGridView = findViewById(R.id.gridview);
        this.albumThumb = findViewById(R.id.iv_albumThumb);
        int i = Utils.h;
        int i2 = Utils.w;
        // In landscape or on a tablet the thumbnail side uses Utils.h, otherwise Utils.w, scaled
        // 120/480. For example, a width of 1080 gives 1080*120/480 = 270 px square.
        if (NewImageAlbumActivity.isLandscape || NewImageAlbumActivity.isTab) {
            this.albumThumb.setLayoutParams(new RelativeLayout.LayoutParams((i * 120) / 480, (i * 120) / 480));
            ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        } else {
            this.albumThumb.setLayoutParams(new RelativeLayout.LayoutParams((i2 * 120) / 480, (i2 * 120) / 480));
            ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        }
        this.albumNameText = findViewById(R.id.tv_albumName);
        this.countText = findViewById(R.id.tv_count);
        this.selectedCountText = findViewById(R.id.tv_selected_count);
        // Loading runs off the main thread. The adapter stays null until onPostExecute, and for
        // an empty album, so the button handlers below check it first.
        new AlbumPhotosLoadTask(getIntent().getStringExtra("albumName")).execute(new Void[0]);
        findViewById(R.id.rlGetSelected).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The selected paths go back to the caller as the "paths" extra with RESULT_OK. An
                // empty selection shows a toast and keeps the screen open.
                ArrayList<String> selectedModel = NewImagePhotoActivity.this.adapter == null ? new ArrayList<String>() : NewImagePhotoActivity.this.adapter.getSelectedModel();
                if (selectedModel.isEmpty()) {
                    Toast.makeText(NewImagePhotoActivity.this, "must select atleast One Image", 1).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("paths", selectedModel);
                NewImagePhotoActivity.this.setResult(-1, intent);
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
            if (this.prefs.getBoolean("faceDown", false)) {
                this.newPosition = this.prefs.getInt("selectedPos", 0);
                this.sensorManager = (SensorManager) getSystemService("sensor");
                // getSensorList(1) asks for accelerometers. An empty list throws here and is
                // caught, which leaves sensorManager set but no listener registered.
                this.accelerometer = (Sensor) this.sensorManager.getSensorList(1).get(0);
                // Delay 3 is SENSOR_DELAY_NORMAL. The same registration repeats in onResume, and
                // onStop removes it.
                this.sensorManager.registerListener(this.sensorEventListenerAccelerometer, this.accelerometer, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onItemSelected(int i) {
        // Called by the adapter with the current number of selected items.
        this.selectedCountText.setText(i + " items(s) selected");
    }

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
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        // The check waits one second after onStop. This gives a call time to ring
                        // or another app time to reach the foreground before deciding to close
                        // every vault screen.
                        if (Utils.isRinging(NewImagePhotoActivity.this.telephonyManager) || !Utils.getInActivityProcess(NewImagePhotoActivity.this.getApplicationContext()).equals(NewImagePhotoActivity.this.getPackageName())) {
                            // These static activity references must still be non-null. An
                            // exception here is caught, and the finishes after the failing line
                            // are skipped.
                            MainActivity.main.finish();
                            NewImageAlbumActivity.act.finish();
                            ImportActivity.act.finish();
                            NewImagePhotoActivity.this.finish();
                        }
                        // If the screen went off, the calculator screen is started before the
                        // others finish. That way the next unlock shows the calculator rather than
                        // the vault.
                        if (!Utils.isScreenOn(NewImagePhotoActivity.this.pm)) {
                            NewImagePhotoActivity.this.startActivity(new Intent(NewImagePhotoActivity.this.getApplicationContext(), Calculator_Activity.class));
                            MainActivity.main.finish();
                            NewImageAlbumActivity.act.finish();
                            ImportActivity.act.finish();
                            NewImagePhotoActivity.this.finish();
                        }
                    } catch (Exception unused) {
                    }
                    timer.cancel();
                }
            }, 1000);
        }
    }

    public void onDestroy() {
        getWindow().clearFlags(128);
        super.onDestroy();
    }

    public void onPause() {
        // Pause plays the exit animation. Resume plays the change animation below.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    public void onResume() {
        try {
            if (this.sensorManager != null) {
                // This only re-registers when face-down mode set up sensorManager in onCreate.
                this.sensorManager.registerListener(this.sensorEventListenerAccelerometer, this.accelerometer, 3);
            }
        } catch (Exception unused) {
        }
        overridePendingTransition(R.anim.activitychange, 17432577);
        super.onResume();
    }
}
