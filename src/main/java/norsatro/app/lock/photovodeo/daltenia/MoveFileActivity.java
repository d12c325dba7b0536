/*
 * Lets the user pick a folder inside the app's private vault and move into it, by renaming, one
 * file given as the filePath extra or several given as the filePaths extra. DirectoryLoader lists
 * the current folder on a background thread into the static list_dirs and binds it to the list
 * view. Tapping a folder sets currentDir and reloads, and Back walks up to the parent until the
 * vault root, named by codeWord, is reached. Move renames into currentDir and returns RESULT_OK,
 * and Cancel returns RESULT_CANCELED. onPause schedules a one-second check that closes the screen
 * when a call rings, another process is in front or the screen is off.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltenia.Adapter.LazyAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MoveFileActivity extends Activity implements OnItemClickListener {

    /**
     * Static, so the last listing outlives the activity; each load replaces it, with no appending.
     */
    public static ArrayList<ImageModel> list_dirs = new ArrayList<ImageModel>();
    public LazyAdapter adapter;
    public ListView listView;
    /**
     * Starts at Utils.fileDirs; doInBackground falls back to the vault root when this is null or
     * at most one character long.
     */
    public String currentDir = Utils.fileDirs;
    /**
     * Working variable that getDirList reuses for each entry's absolute path.
     */
    public String scratchPath;
    public String filePath;
    /**
     * Replaced in onCreate by the filePaths extra or an empty list; a non-empty list picks the
     * multi-file branch of Move.
     */
    public ArrayList<String> selectedPaths = new ArrayList<String>();
    public TelephonyManager telephonyManager;
    public PowerManager powerManager;
    public File selectedFile;
    /**
     * Name of the vault root folder under getFilesDir(); Back stops here, and the loader uses it
     * as the fallback folder.
     */
    private String codeWord = "locker1762";
    public TextView statusText;

    /**
     * A new task is created for each load because an AsyncTask instance can execute only once.
     */
    private void initLoader() {
        new DirectoryLoader().execute();
    }

    @Override
    public void onBackPressed() {
        // Example: from files/locker1762/Photos, Back loads files/locker1762; a second Back finds
        // that the folder name matches codeWord, trimmed and case-insensitive, and cancels.
        if (currentDir != null) {
            File currentFolder;

            currentFolder = new File(currentDir);
            if (currentFolder.getName().toString().trim().equalsIgnoreCase(codeWord)) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // getParent returns null at the filesystem root, and the else branch then reports an
            // error on the next Back.
            currentDir = currentFolder.getParent();
            initLoader();
        } else {
            Toast.makeText(getApplicationContext(), "Error. try again", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_file);
        // Allows disk access on the main thread, where the renames in the Move handler run.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Utils.setViewNightMode(findViewById(R.id.viewNightMode));
        statusText = (TextView) findViewById(R.id.textView2);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The loader starts before listView is looked up. This works because onPostExecute is
        // posted to the main thread and runs only after onCreate returns.
        initLoader();
        listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);

        findViewById(R.id.rlCancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.rlMove).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a multi-selection, a failed rename or a name already taken in the folder
                // shows the failure toast, and the result stays OK so that the vault list is
                // reloaded; the single-file path stays open instead.
                if (selectedPaths.size() > 0) {
                    boolean moved = true;
                    for (String path : selectedPaths) {
                        selectedFile = new File(path);
                        File target = new File(currentDir + "/" + selectedFile.getName());
                        // renameTo only works within one filesystem, which holds inside the app's
                        // files directory. It would replace a file of the same name.
                        if (target.exists() || !selectedFile.renameTo(target))
                            moved = false;
                    }
                    if (!moved)
                        Toast.makeText(getApplicationContext(), "Source and Destination is same.Please select another folder.", Toast.LENGTH_LONG).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    selectedFile = new File(filePath);
                    File target = new File(currentDir + "/" + selectedFile.getName());
                    boolean moved = !target.exists() && selectedFile.renameTo(target);
                    if (moved) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A failed rename or a name already taken is reported as same source and
                        // destination, though renameTo also fails for other reasons.
                        Toast.makeText(getApplicationContext(), "Source and Destination is same.Please select another folder.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // filePath is used only when filePaths is missing or empty.
        filePath = getIntent().getStringExtra("filePath");
        selectedPaths = getIntent().getStringArrayListExtra("filePaths");
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<String>();
        }
        TextView tv = (TextView) findViewById(R.id.textView1);
        tv.setTypeface(Utils.tf);

        tv = (TextView) findViewById(R.id.textView2);
        tv.setTypeface(Utils.tf);
    }

    /**
     * Files cannot be targets, so tapping one only shows a hint; tapping a folder makes it current
     * and reloads the list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageModel model;
        model = (ImageModel) parent.getItemAtPosition(position);
        if (model.isFile) {
            try {
                Toast.makeText(getApplicationContext(), "Select Directory or Paste here", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            return;
        }
        currentDir = model.path;
        initLoader();
    }

    @Override
    public void onPause() {
        // After one second on the Timer's thread, a ringing call or another process in front
        // finishes the main screen and this one.
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (Utils.isRinging(telephonyManager) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName())) {
                            MainActivity.main.finish();
                            MoveFileActivity.this.finish();
                        }
                        // Checked independently of the first case: with the screen off,
                        // Calculator_Activity is started and both screens are finished.
                        if (!Utils.isScreenOn(powerManager)) {
                            startActivity(new Intent(getApplicationContext(), Calculator_Activity.class));
                            MainActivity.main.finish();
                            MoveFileActivity.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The catch comes first, so the Timer is cancelled and its thread ends even
                    // when a check throws.
                    timer.cancel();
                }
            }, 1000);
        }
        // Pausing uses the slide-down exit animation, and onResume pairs it with slide-up.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slidedown);
        super.onPause();
    }

    @Override
    public void onResume() {
        overridePendingTransition(R.anim.slideup, android.R.anim.fade_out);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class DirectoryLoader extends AsyncTask<Void, Void, Void> {
        /**
         * type and isMedia are fields reused for every entry; each branch below sets both, so no
         * value carries over from one file to the next.
         */
        private int type = Utils.IMAGE_TYPE;
        private boolean isMedia = false;

        /**
         * Returns all subdirectories first and then all files, each group in the order listFiles
         * gives, which is not sorted.
         */
        private ArrayList<ImageModel> getDirList(String dir) {
            ArrayList<ImageModel> tempList = new ArrayList<ImageModel>();
            File listFile[] = new File(dir).listFiles();
            // listFiles() returns null when the directory is missing or unreadable
            if (listFile != null && listFile.length > 0) {
                for (File file : listFile) {
                    if ((file.isDirectory())) {
                        scratchPath = file.getAbsolutePath();
                        // The display name is the text after the last slash, so /a/b/Photos shows
                        // as Photos.
                        tempList.add(new ImageModel(scratchPath, false, scratchPath.substring(scratchPath.lastIndexOf("/") + 1, scratchPath.length()), false, Utils.FILE_TYPE));
                    }
                }
                for (File file : listFile) {
                    if (!file.isDirectory()) {
                        scratchPath = file.getAbsolutePath();

                        // The type is chosen by the file's extension.
                        if (scratchPath.endsWith(".jpg") || scratchPath.endsWith(".jpeg") || scratchPath.endsWith(".JPG") || scratchPath.endsWith(".JPEG") || scratchPath.endsWith(".PNG") || scratchPath.endsWith(".png") || scratchPath.endsWith(".gif")) {
                            type = Utils.IMAGE_TYPE;
                            isMedia = true;
                        } else if (scratchPath.endsWith(".mp4") || scratchPath.endsWith(".3gp") || scratchPath.endsWith(".avi") || scratchPath.endsWith(".mkv")) {
                            type = Utils.VIDEO_TYPE;
                            isMedia = true;
                        } else if (scratchPath.endsWith(".txt")) {
                            isMedia = false;
                            type = Utils.TEXT_TYPE;
                        } else {
                            isMedia = false;
                            type = Utils.IMAGE_TYPE;
                        }
                        tempList.add(new ImageModel(scratchPath, true, scratchPath.substring(scratchPath.lastIndexOf("/") + 1, scratchPath.length()), isMedia, type));
                    }
                }
            }
            return tempList;
        }

        @Override
        public Void doInBackground(Void... arg0) {
            // Example: a currentDir of "/" has length 1, so the vault root is loaded instead of
            // the filesystem root.
            if (currentDir != null && currentDir.length() > 1) {
                list_dirs = getDirList(currentDir);
            } else {
                list_dirs = getDirList(getFilesDir() + "/" + codeWord);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // LazyAdapter.layout is static and shared, so it is set again before each adapter is
            // built.
            LazyAdapter.layout = R.layout.raw_item_list;
            adapter = new LazyAdapter(MoveFileActivity.this, list_dirs, true);

            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(MoveFileActivity.this);
            statusText.setVisibility(View.GONE);

            int count = adapter.getCount();
            // An empty folder shows "Move Here..." in place of the list.
            if (count < 1) {
                Log.d("sure", "list empty");
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("Move Here...");
            }
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("Loading Directories...");
            super.onPreExecute();
        }

    }

}
