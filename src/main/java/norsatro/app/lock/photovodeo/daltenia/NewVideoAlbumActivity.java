package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The device's video albums (MediaStore buckets) with their count and newest video. An album
 * opens NewVidePhotoActivity ("albumName"); the paths it returns ("paths") are moved into the
 * vault folder shown and this screen closes with RESULT_OK. Loading, rows and the move are
 * NewImageAlbumActivity's.
 */
public class NewVideoAlbumActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Static reference to the latest instance, set in onCreate; nothing in this class clears it.
     */
    public static NewVideoAlbumActivity act;
    /**
     * onActivityResult matches this code, so only a result from the album picker can start a move.
     */
    private static final int PICK_VIDEOS = 2;
    public ListView albumList;
    /**
     * Starts empty and is replaced by the loader's list; until then the list has no adapter, so no
     * row can be tapped.
     */
    public ArrayList<NewImageAlbumActivity.Album> albums = new ArrayList<>();
    public PowerManager powerManager;
    public TelephonyManager telephonyManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_albums);
        act = this;
        Utils.setViewNightMode(findViewById(R.id.viewNightMode));
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        TextView title = (TextView) findViewById(R.id.textView1);
        title.setText(R.string.imp_video_albums);
        title.setTypeface(Utils.tf);
        findViewById(R.id.rlBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        albumList = (ListView) findViewById(R.id.lvAlbums);
        albumList.setOnItemClickListener(this);
        new AsyncTask<Void, Void, ArrayList<NewImageAlbumActivity.Album>>() {
            @Override
            public ArrayList<NewImageAlbumActivity.Album> doInBackground(Void... params) {
                // Runs on a background thread and is given the application context rather than the
                // activity.
                return NewImageAlbumActivity.loadAlbums(getApplicationContext(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }

            @Override
            public void onPostExecute(ArrayList<NewImageAlbumActivity.Album> result) {
                albums = result;
                // The "no album" label shows only for an empty result; with 3 buckets it is GONE
                // and 3 rows appear.
                findViewById(R.id.tvNoAlbum).setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                // The shared adapter gets the video label and the drawable used for rows of this
                // screen.
                albumList.setAdapter(new NewImageAlbumActivity.AlbumAdapter(NewVideoAlbumActivity.this, result, "Video(s)", R.drawable.error_video));
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getApplicationContext(), NewVidePhotoActivity.class);
        // Position maps straight into albums, which holds the same list the adapter was built
        // from.
        intent.putExtra("albumName", albums.get(position).name);
        startActivityForResult(intent, PICK_VIDEOS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or a missing intent moves nothing.
        if (requestCode == PICK_VIDEOS && resultCode == RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("paths");
            // A null or empty path list skips the move task entirely.
            if (paths != null && !paths.isEmpty())
                new NewImageAlbumActivity.MoveTask(this, paths, "video/*").execute();
        }
    }

    @Override
    public void onPause() {
        // The exit animation replaces the default transition when the screen goes away.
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
        // Leaving the screen may close the vault; closeVaultWhenLeft gets both system services to
        // decide.
        if (telephonyManager != null)
            NewImageAlbumActivity.closeVaultWhenLeft(this, telephonyManager, powerManager);
    }
}
