/*
 * Lists the device's image albums and moves the files the picker returns into the vault.
 * loadAlbums runs off the main thread and AlbumAdapter shows its result. The pick comes back in
 * onActivityResult, and MoveTask runs moveToVault in the background before closing with RESULT_OK,
 * which ImportActivity passes on. One second after onStop, closeVaultWhenLeft checks whether the
 * user has left and closes the vault screens if so.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The device's image albums (MediaStore buckets) with their count and newest picture. An album
 * opens NewImagePhotoActivity ("albumName"); the paths it returns ("paths") are moved into the
 * vault folder shown (TMP_DIRECTORY) and this screen closes with RESULT_OK.
 * NewVideoAlbumActivity uses the album loading, the rows and the move of this class.
 */
public class NewImageAlbumActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * The last created instance, assigned in onCreate.
     */
    public static NewImageAlbumActivity act;
    /**
     * Recomputed in every onCreate, so recreating the activity after a rotation updates them.
     */
    public static boolean isLandscape, isTab;
    /**
     * Request code for NewImagePhotoActivity; onActivityResult acts only on results for it.
     */
    private static final int PICK_PHOTOS = 1;
    public ListView albumList;
    /**
     * Empty until loading finishes and then replaced by the loaded list. The adapter is built on
     * that same list, so click positions match it.
     */
    public ArrayList<Album> albums = new ArrayList<>();
    public PowerManager powerManager;
    public TelephonyManager telephonyManager;

    /**
     * One bucket: its name, how many items it holds and the path of the newest one.
     */
    public static class Album {
        public String name;
        public String thumbPath;
        /**
         * Starts at zero; loadAlbums adds one for each usable row of the bucket.
         */
        public int count;

        public Album(String name, String thumbPath) {
            this.name = name;
            this.thumbPath = thumbPath;
        }
    }

    /**
     * Groups the store's items by bucket_display_name, newest first, so an album's first item is
     * its thumbnail. The albums come in the order of their newest item.
     */
    public static ArrayList<Album> loadAlbums(Context context, Uri uri) {
        // Maps each bucket name to its album. Insertion order is the order in which each bucket's
        // newest item appears.
        LinkedHashMap<String, Album> map = new LinkedHashMap<>();
        // Columns are read below by index: 1 is _data and 2 is bucket_display_name. Sorting by
        // datetaken DESC makes each bucket's first row its newest item.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{"_id", "_data", "bucket_display_name"}, null, null, "datetaken DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                String bucket = cursor.getString(2);
                // Rows without a file path or bucket name are skipped and counted in no album.
                if (path == null || bucket == null)
                    continue;
                Album album = map.get(bucket);
                // The first row of a bucket becomes its thumbnail. Example: rows Camera/a.jpg,
                // Screens/s.png, Camera/b.jpg give Camera (a.jpg, count 2) and then Screens
                // (s.png, count 1).
                if (album == null) {
                    album = new Album(bucket, path);
                    map.put(bucket, album);
                }
                album.count++;
            }
            cursor.close();
        }
        // The list is empty when the query returns no cursor or no usable rows.
        return new ArrayList<>(map.values());
    }

    /**
     * Moves the files into the vault folder shown (a file of the same name there is not
     * overwritten: the newcomer's name gets a time prefix) and tells the media store that the
     * originals are gone.
     */
    public static void moveToVault(Context context, ArrayList<String> paths, String mimeType) {
        File dir = new File(Utils.TMP_DIRECTORY);
        // Creates the folder, with any missing parents, when it does not exist yet.
        if (!dir.exists())
            dir.mkdirs();
        for (String path : paths) {
            File fromFile = new File(path);
            // The original file name is kept unless a file with that name is already in the vault.
            File outputFile = new File(dir, fromFile.getName());
            if (outputFile.exists())
                outputFile = new File(dir, System.currentTimeMillis() + "_" + fromFile.getName());
            try {
                Utils.moveFile(fromFile, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
                // A file that fails to move stays where it was and is not scanned; the rest of the
                // files are still moved.
                continue;
            }
            // The scan is of the old path, now empty, which updates the store's entry for it; the
            // vault copy is not scanned.
            Utils.scanMedia(context, fromFile, mimeType);
        }
    }

    /**
     * Album rows: thumbnail, name and "n Picture(s)" / "n Video(s)".
     */
    public static class AlbumAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final Context context;
        private final ArrayList<Album> albums;
        /**
         * Label written after the count: 12 with "Picture(s)" reads "12 Picture(s)".
         */
        private final String unit;
        /**
         * Drawable shown while the thumbnail loads and when it cannot be loaded.
         */
        private final int errorImage;

        public AlbumAdapter(Context context, ArrayList<Album> albums, String unit, int errorImage) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.albums = albums;
            this.unit = unit;
            this.errorImage = errorImage;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; the rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; every view is set again below, and Glide replaces any
            // earlier load into that ImageView, so nothing from the old row stays.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.raw_item_album, parent, false);
            Album album = albums.get(position);
            TextView name = (TextView) convertView.findViewById(R.id.tvAlbumName);
            TextView count = (TextView) convertView.findViewById(R.id.tvAlbumCount);
            name.setText(album.name);
            name.setTypeface(Utils.tf);
            count.setText(album.count + " " + unit);
            count.setTypeface(Utils.tf);
            Glide.with(context).load(album.thumbPath).centerCrop().placeholder(errorImage).error(errorImage)
                    .into((ImageView) convertView.findViewById(R.id.ivAlbumThumb));
            return convertView;
        }
    }

    /**
     * Moves the picked files off the main thread, then closes with RESULT_OK.
     */
    public static class MoveTask extends AsyncTask<Void, Void, Void> {
        private final Activity activity;
        private final ArrayList<String> paths;
        private final String mimeType;
        /**
         * Created in onPreExecute on the main thread and dismissed in onPostExecute.
         */
        private ProgressDialog dialog;

        public MoveTask(Activity activity, ArrayList<String> paths, String mimeType) {
            this.activity = activity;
            this.paths = paths;
            this.mimeType = mimeType;
        }

        @Override
        public void onPreExecute() {
            // The dialog has no progress bar and cannot be cancelled, so the user cannot back out
            // while files are moving.
            dialog = ProgressDialog.show(activity, null, "Hiding " + paths.size() + " file(s)...", true, false);
        }

        @Override
        public Void doInBackground(Void... params) {
            // Runs on a background thread; the files are moved one after another.
            moveToVault(activity.getApplicationContext(), paths, mimeType);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A dismiss that throws, for instance when the window is already gone, is swallowed so
            // the result is still set and the screen still closes.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
            // RESULT_OK is set even if some files failed to move; ImportActivity then closes, and
            // MainActivity reloads its list.
            activity.setResult(RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_albums);
        act = this;
        // The picker grid sizes its cells from the screen height in landscape and on tablets.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        isTab = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        Utils.setViewNightMode(findViewById(R.id.viewNightMode));
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        albumList = (ListView) findViewById(R.id.lvAlbums);
        albumList.setOnItemClickListener(this);
        // The store is queried in the background; the list and the empty text are changed only in
        // onPostExecute, on the main thread.
        new AsyncTask<Void, Void, ArrayList<Album>>() {
            @Override
            public ArrayList<Album> doInBackground(Void... params) {
                return loadAlbums(getApplicationContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }

            @Override
            public void onPostExecute(ArrayList<Album> result) {
                albums = result;
                // The no-album text shows only when no album came back.
                findViewById(R.id.tvNoAlbum).setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                albumList.setAdapter(new AlbumAdapter(NewImageAlbumActivity.this, result, "Picture(s)", R.drawable.error_image));
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), NewImagePhotoActivity.class);
        // Only the bucket name is passed on; the picker gets no path or count.
        intent.putExtra("albumName", albums.get(position).name);
        startActivityForResult(intent, PICK_PHOTOS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored. A missing or empty "paths" list
        // starts no move, so this screen stays open.
        if (requestCode == PICK_PHOTOS && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("paths");
            if (paths != null && !paths.isEmpty())
                new MoveTask(this, paths, "image/*").execute();
        }
    }

    @Override
    public void onPause() {
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    public void onResume() {
        overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // getSystemService can return null when the device has no telephony service; the check
        // after stopping is then skipped.
        if (telephonyManager != null)
            closeVaultWhenLeft(this, telephonyManager, powerManager);
    }

    /**
     * As on the other vault screens: a ringing call or another app in front closes the vault,
     * the screen going off opens the calculator first. Both album lists call it when they stop.
     */
    static void closeVaultWhenLeft(final Activity activity, final TelephonyManager telephonyManager, final PowerManager powerManager) {
        // One-shot timer: its task runs once after 1000 ms and cancels the timer at the end.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Any exception in either check ends the rest of that run, but timer.cancel below
                // still runs. Both checks run in turn, so a ringing call with the screen off
                // finishes the screens and also opens the calculator.
                try {
                    if (Utils.isRinging(telephonyManager) || !Utils.getInActivityProcess(activity.getApplicationContext()).equals(activity.getPackageName())) {
                        MainActivity.main.finish();
                        ImportActivity.act.finish();
                        activity.finish();
                    }
                    if (!Utils.isScreenOn(powerManager)) {
                        activity.startActivity(new Intent(activity.getApplicationContext(), Calculator_Activity.class));
                        MainActivity.main.finish();
                        ImportActivity.act.finish();
                        activity.finish();
                    }
                } catch (Exception e) {
                }
                timer.cancel();
            }
        }, 1000);
    }
}
