package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The add screen MainActivity starts for ADD_NEW: photos and videos go through the album lists,
 * a note opens ViewNoteActivity on a new .txt file in the vault folder shown (TMP_DIRECTORY).
 * Whatever comes back with RESULT_OK is passed on to MainActivity, which reloads its list.
 */
public class ImportActivity extends Activity implements View.OnClickListener {
    public static ImportActivity act;
    private static final int ADD_IMAGES = 1;
    private static final int ADD_VIDEOS = 2;
    private static final int ADD_NOTE = 3;
    public PowerManager powerManager;
    public TelephonyManager telephonyManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        act = this;
        Utils.setViewNightMode(findViewById(R.id.viewNightMode));
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.tvPhotos)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.tvVideos)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.tvNote)).setTypeface(Utils.tf);
        findViewById(R.id.rlBack).setOnClickListener(this);
        findViewById(R.id.rlPhotos).setOnClickListener(this);
        findViewById(R.id.rlVideos).setOnClickListener(this);
        findViewById(R.id.rlNote).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlBack:
                finish();
                break;
            case R.id.rlPhotos:
                startActivityForResult(new Intent(getApplicationContext(), NewImageAlbumActivity.class), ADD_IMAGES);
                break;
            case R.id.rlVideos:
                startActivityForResult(new Intent(getApplicationContext(), NewVideoAlbumActivity.class), ADD_VIDEOS);
                break;
            case R.id.rlNote:
                // ViewNoteActivity creates the file; "isnew" makes it delete the file again on
                // cancel or back.
                String name = "Note " + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt";
                Intent intent = new Intent(getApplicationContext(), ViewNoteActivity.class);
                intent.putExtra("filePath", new File(Utils.TMP_DIRECTORY, name).getAbsolutePath());
                intent.putExtra("isnew", true);
                startActivityForResult(intent, ADD_NOTE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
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
        // As on the other vault screens: one second after stopping, the vault closes if a call
        // rings or another app is in front; with the screen off the calculator is opened first.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        if (Utils.isRinging(telephonyManager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())) {
                            MainActivity.main.finish();
                            finish();
                        }
                        if (!Utils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                            MainActivity.main.finish();
                            finish();
                        }
                    } catch (Exception e) {
                    }
                    timer.cancel();
                }
            }, 1000);
        }
    }
}
