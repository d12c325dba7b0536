/*
 * Runs the main screen of a file vault that by default lives under the app's private files
 * directory. It lists the folders and files of the current vault directory, held in the static
 * TMP_DIRECTORY, in a grid or a list, and opens files in viewer activities. In a selection mode it
 * deletes, moves or restores chosen items to shared storage. Each load runs in an AsyncTask that
 * rebuilds the static list_dirs from disk, orders folders and files by the saved sort flags and
 * binds a fresh LazyAdapter; later edits change list_dirs in place and notify that adapter.
 * Navigation rewrites TMP_DIRECTORY: tapping a folder moves into it, and Back moves to its parent
 * until the folder named codeWord, where a double Back leaves for Calculator_Activity. Preferences
 * hold the view mode, sort flags, hint and rating counters and an optional face-down action, and
 * onStop closes the screen soon after the app leaves the foreground, a call rings or the screen
 * turns off.
 */
package norsatro.app.lock.photovodeo.daltenia;

import static norsatro.app.lock.photovodeo.daltenia.Utils.FILE_TYPE;
import static norsatro.app.lock.photovodeo.daltenia.Utils.IMAGE_TYPE;
import static norsatro.app.lock.photovodeo.daltenia.Utils.TEXT_TYPE;
import static norsatro.app.lock.photovodeo.daltenia.Utils.TMP_DIRECTORY;
import static norsatro.app.lock.photovodeo.daltenia.Utils.VIDEO_TYPE;
import static norsatro.app.lock.photovodeo.daltenia.Utils.appDirPath;
import static norsatro.app.lock.photovodeo.daltenia.Utils.getInActivityProcess;
import static norsatro.app.lock.photovodeo.daltenia.Utils.isRinging;
import static norsatro.app.lock.photovodeo.daltenia.Utils.isScreenOn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import calculator.applock.ListApplicationActivity;
import com.daimajia.numberprogressbar.NumberProgressBar;

import com.daltenia.Adapter.DialogUnhideListAdapter;
import com.daltenia.Adapter.LazyAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own item click, item long-click and animation listener; its three
 * AnimationListener methods at the end are empty, so the four shared animations wired to it in
 * onCreate trigger nothing here.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements OnItemClickListener,
        OnItemLongClickListener, AnimationListener {
    public static final int MOVE = 1;
    public static final int DELETEFILE = 2;
    public static final int RESTOREFILE = 3;
    public static final int RENAMEFILE = 0;
    /**
     * Request codes for MoveFileActivity and ImportActivity; onActivityResult reloads the current
     * directory when either returns RESULT_OK.
     */
    public static final int MOVE_FILES = 9510;
    public static final int ADD_NEW = 98794;
    /**
     * Set to the live instance in onCreate, and used as the Context for several animations and
     * intents in this class.
     */
    public static MainActivity main;
    /**
     * Static model list behind the adapter. It is replaced on every directory load and edited in
     * place by sorting, deleting and restoring, each followed by notifyDataSetChanged.
     */
    public static ArrayList<ImageModel> list_dirs = new ArrayList<>();
    /**
     * Index in list_dirs of the last file opened in a viewer, recorded before the viewer starts.
     */
    public static int lastClickedPosition;
    /**
     * Request code for the note viewer; a RESULT_OK return reloads the directory so edited notes
     * show up.
     */
    private static final int REQ_MODIFY_NOTE = 423;
    public SharedPreferences.Editor hintEditor;
    /**
     * Latches the face-down action. Nothing in this class clears it, so the action fires at most
     * once per activity instance.
     */
    public boolean sensorTriggered;
    public LazyAdapter adapter;
    public GridView gridView;
    public ArrayList<ImageModel> currentModels;
    public ListView listView;
    public ArrayList<ImageModel> allModels = new ArrayList<>();
    public String pendingUrl;
    /**
     * Saved face-down action, read from selectedPos only when faceDown is on: 0 shows the home
     * screen, 1 launches the saved package, 2 opens the saved URL.
     */
    public int newPosition;
    public FrameLayout gridStyleButton, listStyleButton;
    public String currentDirPath;
    public File currentFile;
    public ToggleButton hintToggle;
    /**
     * When true, the next load animates the view in. It is set on entering a folder and cleared on
     * going back up.
     */
    public boolean animateOnLoad;
    /**
     * True while the selection header is shown; Back then only leaves selection mode.
     */
    public boolean inSelectionMode;
    /**
     * Armed by the first Back at the vault root and cleared 2000 ms later; a second Back inside
     * that window exits.
     */
    public boolean exitPending;
    public ImageButton addButton, applockButton;
    public TextView emptyText;
    public SharedPreferences hintPrefs;
    public boolean gridMode;
    public PopupWindow sortPopup;
    /**
     * Sort flags restored from the isNewFirst and foldersFirst preferences. They decide which
     * group comes first and whether each group's listing order is reversed.
     */
    public boolean foldersFirst, newestFirst;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public TelephonyManager telephonyManager;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public PowerManager powerManager;
    public View nightModeView;
    public int appUseCount;
    public RelativeLayout headerLayout, addButtonLayout, headerEditLayout;
    public FrameLayout sortButton, cancelButton, restoreButton, moveButton,
            deleteButton, infoButton, calcButton, settingsButton;
    public Animation fabScaleUpAnim, fabScaleDownAnim, fadeInAnim, fadeOutAnim;
    /**
     * First visible row from the previous scroll callback, shared by the list and grid listeners
     * to tell the scroll direction.
     */
    private int mLastFirstVisibleItem;
    /**
     * Name of the vault root folder. The default TMP_DIRECTORY ends in it, and a current directory
     * with this name counts as the root for Back handling and for the apps-lock button.
     */
    private String codeWord = "locker1762";
    /**
     * Registered in onCreate only when the faceDown preference is on, registered again in onResume
     * and removed in onStop.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Exceptions raised by the chosen action end in the empty catch below, so the sensor
            // callback never throws.
            try {
                // screen facing down
                if (event.values[2] > -10.0f && event.values[2] < -9.0f) {
                    // The z reading must lie strictly between -10 and -9 m/s², that is gravity
                    // pointing out through the screen: -9.5 fires the action, -8.7 during a tilt
                    // does not.
                    if (!sensorTriggered) {
                        sensorTriggered = true;
                        if (newPosition == 1) {
                            // Launches the package stored under Package_Name through
                            // Utils.launchApp.
                            Utils.launchApp(getApplicationContext(), getPackageManager(), prefs.getString("Package_Name", null));
                        }
                        if (newPosition == 2) {
                            // The URL saved under URL_Name is kept in pendingUrl and opened with
                            // ACTION_VIEW.
                            pendingUrl = prefs.getString("URL_Name", null);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pendingUrl)));
                        }
                        if (newPosition == 0) {
                            // An ACTION_MAIN intent with CATEGORY_HOME brings up the launcher over
                            // this screen; FLAG_ACTIVITY_NEW_TASK starts it as its own task.
                            Intent home = new Intent(Intent.ACTION_MAIN);
                            home.addCategory(Intent.CATEGORY_HOME);
                            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(home);
                        }

                    }
                }

            } catch (Exception e) {

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Inserts a MediaStore external image row pointing at the file's absolute path, typed as JPEG;
     * a failure is only logged.
     */
    private void addImageGallery(File file) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the add-files hint when the adapter has no rows. It never hides the hint, so it only
     * suits calls made after removals.
     */
    private void checkListSize() {
        if (adapter.getCount() < 1) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getResources().getString(R.string.add_files_string));
        }
    }

    /**
     * Empties a directory depth first: a subfolder's contents go before the subfolder, because
     * File.delete fails on a non-empty directory. The caller deletes mFile itself afterwards.
     */
    private void deleteFilesIfExists(File mFile) {
        File[] files = mFile.listFiles();

        for (File f : files) {
            if (f.isDirectory()) {
                deleteFilesIfExists(f);
                f.delete();
            } else {

                f.delete();
            }
        }

    }

    /**
     * Reloads the directory named by TMP_DIRECTORY. onPreExecute sets the loading text on the UI
     * thread, doInBackground reads the disk, and onPostExecute binds a new adapter, so the views
     * are touched only on the UI thread.
     */
    private void getListFilesForCurrent() {

        new AsyncTask<Void, Void, Void>() {

            // Makes two passes over the same listFiles result, folders first and files second, so
            // each group keeps the listing's relative order. The fields currentModels, currentFile
            // and currentDirPath are overwritten for every entry and end up holding the last one.
            private ArrayList<ImageModel> getDirList(String dirPath) {

                currentModels = new ArrayList<>();
                ArrayList<ImageModel> dirList = new ArrayList<>();
                ArrayList<ImageModel> fileList = new ArrayList<>();
                File f = new File(dirPath);
                File[] files = f.listFiles();


                for (File file : files) {
                    currentFile = file;
                    if (currentFile.isDirectory()) {
                        currentDirPath = currentFile.getAbsolutePath();
                        // Folder model: not a file, and its display name is the text after the
                        // last slash, so a path ending in /Trips shows as Trips.
                        ImageModel imageModel = new ImageModel(
                                currentDirPath,
                                false,
                                currentDirPath.substring(
                                        currentDirPath.lastIndexOf("/") + 1,
                                        currentDirPath.length()), false,
                                FILE_TYPE);
                        dirList.add(imageModel);
                    }

                }

                // Reversing only flips the order that listFiles returned; no file date is read
                // anywhere in this sort.
                if (newestFirst)
                    if (!dirList.isEmpty())
                        Collections.reverse(dirList);
                for (File file : files) {
                    currentFile = file;
                    if (!currentFile.isDirectory()) {
                        currentDirPath = currentFile.getAbsolutePath();
                        String name = currentFile.getName();
                        int type = IMAGE_TYPE;
                        boolean isPreview = false;
                        // The type is chosen by the file's extension. A file matching nothing
                        // stays IMAGE_TYPE without a preview.
                        if (currentDirPath.endsWith(".jpg") || currentDirPath.endsWith(".jpeg")
                                || currentDirPath.endsWith(".JPG") || currentDirPath.endsWith(".JPEG")
                                || currentDirPath.endsWith(".PNG") || currentDirPath.endsWith(".png")
                                || currentDirPath.endsWith(".gif")) {
                            type = IMAGE_TYPE;
                            isPreview = true;
                        } else if (currentDirPath.endsWith(".mp4") || currentDirPath.endsWith(".3gp")
                                || currentDirPath.endsWith(".avi") || currentDirPath.endsWith(".wmv")
                                || currentDirPath.endsWith(".mkv")) {
                            isPreview = true;
                            type = VIDEO_TYPE;
                        } else if (currentDirPath.endsWith(".txt"))
                            type = Utils.TEXT_TYPE;
                        // The file model keeps the full path, the bare name, whether a preview is
                        // drawn, and the type chosen above.
                        ImageModel imageModel = new ImageModel(currentDirPath, true, name,
                                isPreview, type);
                        fileList.add(imageModel);
                    }

                }
                if (newestFirst)
                    if (!fileList.isEmpty())
                        Collections.reverse(fileList);
                // Example: folders A and B with files x.jpg and y.txt give A, B, x.jpg, y.txt when
                // foldersFirst is set, and x.jpg, y.txt, A, B otherwise.
                if (foldersFirst) {
                    currentModels.addAll(dirList);
                    currentModels.addAll(fileList);

                } else {
                    currentModels.addAll(fileList);
                    currentModels.addAll(dirList);
                }
                return currentModels;
            }

            @Override
            public Void doInBackground(Void... params) {
                // Replaces the static list_dirs from the background thread, then copies its
                // entries into allModels.
                list_dirs = getDirList(TMP_DIRECTORY);
                allModels.clear();
                for (ImageModel im : list_dirs)
                    allModels.add(im);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {

                // The mode picks the static LazyAdapter.layout before the adapter is built, and
                // the chosen view gets this activity as its click and long-click listener; the
                // other view is not hidden here.
                if (gridMode) {
                    LazyAdapter.layout = R.layout.raw_item_grid;
                    adapter = new LazyAdapter(MainActivity.this, list_dirs, false);
                    gridView.setVisibility(View.VISIBLE);
                    gridView.setAdapter(adapter);
                    gridView.setOnItemClickListener(MainActivity.this);
                    gridView.setOnItemLongClickListener(MainActivity.this);
                    if (animateOnLoad)
                        gridView.startAnimation(AnimationUtils.loadAnimation(main, R.anim.activitychange));
                } else {
                    LazyAdapter.layout = R.layout.raw_item_list;
                    adapter = new LazyAdapter(MainActivity.this, list_dirs, false);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(MainActivity.this);
                    listView.setOnItemLongClickListener(MainActivity.this);
                    if (animateOnLoad)
                        listView.startAnimation(AnimationUtils.loadAnimation(main, R.anim.activitychange));
                }


                // Swaps the loading text for the add-files hint, or hides it when the folder has
                // entries.
                if (list_dirs.size() > 0)
                    emptyText.setVisibility(View.GONE);
                else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.add_files_string));
                }
                super.onPostExecute(result);
            }

            @Override
            public void onPreExecute() {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Loading data...");
                emptyText.setTypeface(Utils.tf);
                // Falls back to the default vault root when TMP_DIRECTORY is unset or shorter than
                // five characters.
                if (TMP_DIRECTORY == null || TMP_DIRECTORY.length() < 5) {
                    TMP_DIRECTORY = getFilesDir() + "/" + codeWord;
                }
                File file = new File(TMP_DIRECTORY);
                String name = file.getName();
                // The apps-lock button is shown only at the vault root.
                if (name.equals(codeWord)) {
                    applockButton.setVisibility(View.VISIBLE);
                } else
                    applockButton.setVisibility(View.GONE);

                super.onPreExecute();
            }

        }.execute();

    }

    /**
     * Leaves selection mode: clears the selection, hides the check marks, brings the add and
     * apps-lock buttons back with a scale-up, and swaps the edit header out for the normal one.
     * The edit header is hidden only when its reverse animation ends, so it stays on screen while
     * it slides out.
     */
    private void hideHeaderEditView() {
        // The status bar color can only be set from Lollipop on; older versions keep theirs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        inSelectionMode = false;
        adapter.setVisible(View.GONE);
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
        addButtonLayout.setVisibility(View.VISIBLE);
        addButton
                .startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.btn_scaleup_and_come));
        if (applockButton.getVisibility() == View.VISIBLE)
            applockButton.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.btn_scaleup_and_come));
        Animation header_animation_rev = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rev_header_animation);
        header_animation_rev.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headerEditLayout.setVisibility(View.GONE);
            }
        });
        headerEditLayout.startAnimation(header_animation_rev);
        headerLayout.setVisibility(View.VISIBLE);
        headerLayout.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.rev_header_edit_animation));

    }

    /**
     * Moves one vault file to the export folder. It tries a rename first, then a byte copy that
     * deletes the source, and finally Utils.moveFile if the copy throws. The target swaps the
     * TMP_DIRECTORY prefix of the path for appDirPath: with TMP_DIRECTORY ending in /V/Trips and
     * appDirPath /sdcard/Calc, the file /V/Trips/a.jpg becomes /sdcard/Calc/a.jpg.
     */
    private void restore2(File fromFile) {
        String path = fromFile.getAbsolutePath();
        String fileName = fromFile.getName().toLowerCase();
        // The extension is the lower-cased text after the last dot. A name without a dot yields
        // the whole name, which matches no branch and leaves the type empty.
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1,
                fileName.length());
        String mimetype = "";
        if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                || ext.equals("gif")) {
            mimetype = "image/*";
        } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi")
                || ext.equals("mkv") || ext.equals("wmv")) {
            mimetype = "video/*";

        } else if (ext.equals("txt")) {
            mimetype = "";
        }

        File outputFile = new File(path.replace(TMP_DIRECTORY, appDirPath));
        File outputParentFile = outputFile.getParentFile();
        // Missing parent folders are created, so nested subfolders are rebuilt under appDirPath.
        if (!outputParentFile.exists()) {
            outputParentFile.mkdirs();
        }
        // A rename only succeeds within one filesystem. Across volumes it returns false and the
        // copy below runs.
        if (fromFile.renameTo(outputFile)) {
            // moved by rename, nothing to copy
            return;
        }
        try (InputStream is = new FileInputStream(fromFile);
             OutputStream os = new FileOutputStream(outputFile)) {
            // Copies in 1 KB chunks until read returns -1.
            byte[] buff = new byte[1024];
            int len;
            is.available();
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            os.flush();
            os.close();
            is.close();
            // When delete reports failure, Utils.deleteQuietly makes another attempt.
            if (!fromFile.delete())
                Utils.deleteQuietly(fromFile);
            if (mimetype.length() > 2)
                Utils.scanMedia(getApplicationContext(), outputFile, mimetype);
        } catch (Exception e) {

            try {
                Utils.moveFile(fromFile, outputFile);
                if (mimetype.length() > 2)
                    Utils.scanMedia(getApplicationContext(), outputFile, mimetype);
            } catch (IOException ignored) {
            }

        }
    }

    /**
     * Double-Back exit at the vault root. The first press arms exitPending and shows a toast; a
     * second press within 2000 ms starts Calculator_Activity and runs the default Back, which
     * finishes this activity.
     */
    private void showExitDialog() {
        if (exitPending) {
            startActivity(new Intent(getApplicationContext(),
                    Calculator_Activity.class));
            super.onBackPressed();
            return;
        }
        exitPending = true;
        Toast.makeText(this, "back twice to exit", Toast.LENGTH_LONG).show();
        // This Handler posts to the looper of the thread that calls it, which is the UI thread
        // when Back is pressed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);

    }

    /**
     * Enters selection mode: colors the status bar, scales the add and apps-lock buttons away,
     * slides the edit header in over the normal one and shows the adapter's check marks. A
     * negative position enters selection mode with nothing selected.
     */
    private void showHeaderEditView(final int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(
                    R.color.toolbar_color_selected_dark));
        }

        headerEditLayout.setVisibility(View.VISIBLE);
        addButton
                .startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.btn_scaledown_and_go));
        Animation animation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.btn_scaledown_and_go);
        if (applockButton.getVisibility() == View.VISIBLE)
            applockButton.startAnimation(animation);
        Animation header_animation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.header_animation);
        header_animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The normal header and the add button are hidden only after the slide ends, so they
            // animate out first.
            @Override
            public void onAnimationEnd(Animation animation) {
                headerLayout.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.GONE);
            }
        });
        headerLayout.startAnimation(header_animation);
        headerEditLayout.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.header_edit_animation));
        adapter.setVisible(View.VISIBLE);
        if (position >= 0)
            adapter.setItemSelected(position);
        adapter.notifyDataSetChanged();
        inSelectionMode = true;
    }

    /**
     * Builds the sort popup anew on each open. The radio buttons are checked from the current
     * flags before the listeners are attached, so this first checking does not start a re-sort.
     */
    private void showPopup() {
        sortPopup = new PopupWindow(this);
        View layout = getLayoutInflater().inflate(R.layout.sort_popup, null);

        RadioButton radioNew = (RadioButton) layout
                .findViewById(R.id.radioNew);
        RadioButton radioOld = (RadioButton) layout
                .findViewById(R.id.radioOld);
        RadioButton radioFolders = (RadioButton) layout
                .findViewById(R.id.radioFolders);
        RadioButton radioFiles = (RadioButton) layout
                .findViewById(R.id.radioFiles);

        if (newestFirst)
            radioNew.setChecked(true);
        else
            radioOld.setChecked(true);

        if (foldersFirst)
            radioFolders.setChecked(true);
        else
            radioFiles.setChecked(true);

        RadioGroup placementGroup = (RadioGroup) layout
                .findViewById(R.id.radioGroup2);
        RadioGroup ageGroup = (RadioGroup) layout
                .findViewById(R.id.radioGroup1);
        ageGroup.setOnCheckedChangeListener(sortChangeListener);
        placementGroup.setOnCheckedChangeListener(sortChangeListener);

        sortPopup.setContentView(layout);
        // Set content height
        sortPopup.setHeight(LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it -
        // when looses focus
        sortPopup.setBackgroundDrawable(new BitmapDrawable());
        sortPopup.setOutsideTouchable(true);
        sortPopup.setFocusable(true);
        // The popup is 150 dp wide. The -50 dp y offset pulls it up over the sort button, and the
        // x offset shifts it 10 px to the right.
        sortPopup.setWidth((int) Utils.convertDpToPixel(150, MainActivity.this));

        int y = (int) Utils.convertDpToPixel(50, MainActivity.this);
        // Show anchored to button
        sortPopup.showAsDropDown(findViewById(R.id.rlSort), 10, -y);
    }

    /**
     * Restores the item at pos in list_dirs on a background task.
     */
    public void RestoreSingleFileMethod(int pos) {

        new RestoreSingleFileAsync(list_dirs.get(pos)).execute();
    }

    /**
     * Shows msg as a long toast after 1000 ms. The Handler takes the calling thread's looper, so
     * this needs to be called on the UI thread.
     */
    public void ToastMessage(final String msg) {
        new Handler().postDelayed(new TimerTask() {

            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        }, 1000);

    }

    /**
     * Puts an IntruderSelfie folder model at the top of the list and refreshes it; the path is not
     * checked on disk.
     */
    public void addSelfieDir(String path) {
        list_dirs.add(0, new ImageModel(path, false, "IntruderSelfie", false, Utils.FILE_TYPE));
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes the item at pos in list_dirs on a background task.
     */
    public void deleteSingleFileMethod(int pos) {
        new deleteSingleFilesAsync(list_dirs.get(pos)).execute();
    }

    /**
     * Posts Utils.showUninstallDialog to run 2000 ms later, handing it the shared preferences
     * editor.
     */
    public void showUninstallDialogDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.showUninstallDialog(MainActivity.this, prefsEditor);
            }
        }, 2000);
    }

    /**
     * Only RESULT_OK returns act. Each handled request code clears list_dirs and allModels and
     * reloads from disk, because the started activity may have changed the files.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_NEW) {
                if (prefs.getInt("addCount", 0) < 2)
                    showUninstallDialogDelayed();

                // The rating check runs before the counter is bumped. From the default of 0, the
                // dialog therefore appears on the 6th and the 9th successful import, when the
                // stored counts are 5 and 8, unless neverRate is set.
                boolean neverRate = prefs.getBoolean("neverRate", false);
                if ((prefs.getInt("rateCount", 0) == 5 || prefs.getInt("rateCount", 0) == 8) && !neverRate)
                    Utils.showRatingDialog(MainActivity.main, prefs);

                prefsEditor.putInt("rateCount", prefs.getInt("rateCount", 0) + 1);
                prefsEditor.commit();

                list_dirs.clear();
                allModels.clear();
                ToastMessage("File Added");
                getListFilesForCurrent();

            } else if (requestCode == MOVE_FILES) {

                // A move leaves selection mode first and then reloads.
                hideHeaderEditView();
                list_dirs.clear();
                allModels.clear();
                ToastMessage("File(s) Moved");
                getListFilesForCurrent();
            } else if (requestCode == REQ_MODIFY_NOTE) {
                list_dirs.clear();
                allModels.clear();
                getListFilesForCurrent();
            }
            // Also refreshes the adapter for request codes not handled above.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }

    }

    /**
     * Back has three cases: leave selection mode, run the double-Back exit at the vault root, or
     * go up one folder. Going up sets TMP_DIRECTORY to the parent, plays the exit animation and
     * reloads when it ends. An empty list reloads at once, since there is nothing to animate.
     */
    @Override
    public void onBackPressed() {
        if (inSelectionMode) {
            hideHeaderEditView();
            return;
        }
        File file = new File(TMP_DIRECTORY);
        String name = file.getName().toString();
        // The root test compares the folder name, trimmed and ignoring case, with codeWord.
        if (name.trim().equalsIgnoreCase(codeWord)) {
            showExitDialog();
            return;
        }
        // here for if tmp path and code word is same then i m showing exit
        // dialog.
        TMP_DIRECTORY = file.getParent();

        // Going up reloads without the enter animation.
        animateOnLoad = false;
        Animation animation = AnimationUtils
                .loadAnimation(main, R.anim.exit);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getListFilesForCurrent();

            }
        });
        if (list_dirs.size() > 0) {
            if (gridMode)
                gridView.startAnimation(animation);
            else
                listView.startAnimation(animation);
        } else
            getListFilesForCurrent();
    }

    /**
     * Order matters here. Preferences and views are read before the first getListFilesForCurrent,
     * because its onPreExecute uses emptyText and applockButton and its onPostExecute uses
     * gridMode, gridView and listView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lifts StrictMode's checks on the UI thread, so disk work done there, such as the
        // directory checks below, is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Keeps the screen on while this activity is shown; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fabScaleUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_scale_up);
        fabScaleDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_scale_down);
        fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        // All four shared animations report to this activity, whose listener methods do nothing.
        fabScaleUpAnim.setAnimationListener(this);
        fadeOutAnim.setAnimationListener(this);
        fabScaleDownAnim.setAnimationListener(this);
        fadeInAnim.setAnimationListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults: list view, listing order, folders first.
        gridMode = prefs.getBoolean("isGrid", false);
        newestFirst = prefs.getBoolean("isNewFirst", false);
        foldersFirst = prefs.getBoolean("foldersFirst", true);
        prefsEditor = prefs.edit();
        main = this;
        nightModeView = findViewById(R.id.viewNightMode);
        Utils.setViewNightMode(nightModeView);
        emptyText = (TextView) findViewById(R.id.textView2);
        emptyText.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textView1)).setTypeface(Utils.tf);
        ((TextView) findViewById(R.id.textView3)).setTypeface(Utils.tf);
        appUseCount = prefs.getInt("appUse", 0);
        boolean forgetHint = prefs.getBoolean("forgetHintNew", false);
        boolean showHint = prefs.getBoolean("showHinttNew", true);
        // The hint dialog opens 1000 ms after start while showHinttNew is true, which is its
        // default, or on exactly the tenth use while forgetHintNew is false. appUse counts
        // finished sessions and is bumped in onDestroy.
        if (showHint
                || (!forgetHint && (appUseCount == 10))) {
            new Handler().postDelayed(new TimerTask() {

                @Override
                public void run() {
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_AppCompat_Dialog);
                    View view = getLayoutInflater().inflate(
                            R.layout.hint_forgetpwd_dialog, null);
                    dialog.setContentView(view);
                    hintToggle = ((ToggleButton) view.findViewById(R.id.toggleButton1));
                    hintToggle.setVisibility(View.VISIBLE);
                    hintToggle.setChecked(false);

                    view.findViewById(R.id.textView2).setVisibility(
                            View.VISIBLE);
                    view.findViewById(R.id.textView2)
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // Closing through this text or through the button below sets
                                    // showHinttNew to false. If the toggle is checked,
                                    // forgetHintNew is set as well, which also stops the tenth-use
                                    // reminder.
                                    hintPrefs = PreferenceManager
                                            .getDefaultSharedPreferences(getApplicationContext());
                                    hintEditor = hintPrefs.edit();
                                    if (hintToggle.isChecked())
                                        hintEditor.putBoolean("forgetHintNew", true);
                                    hintEditor.putBoolean("showHinttNew",
                                            false);
                                    hintEditor.apply();
                                }
                            });
                    // Saves the same settings as the text above, and also closes the dialog.
                    view.findViewById(R.id.button1)
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    hintPrefs = PreferenceManager
                                            .getDefaultSharedPreferences(getApplicationContext());
                                    hintEditor = hintPrefs.edit();
                                    if (hintToggle.isChecked())
                                        hintEditor.putBoolean("forgetHintNew", true);
                                    hintEditor.putBoolean("showHinttNew",
                                            false);
                                    hintEditor.apply();

                                    dialog.dismiss();

                                }
                            });

                    dialog.show();

                }
            }, 1000L);
        }
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        LazyAdapter.isFilledView = false;
        // Stores the screen height and width in pixels in the static Utils.h and Utils.w.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        Utils.h = dm.heightPixels;
        Utils.w = dm.widthPixels;

        headerLayout = (RelativeLayout) findViewById(R.id.header);
        addButtonLayout = (RelativeLayout) findViewById(R.id.rl_addBtn);
        headerEditLayout = (RelativeLayout) findViewById(R.id.header_edit);

        // Only an unset TMP_DIRECTORY falls back here. The static field keeps any earlier value
        // within the process, so a recreated screen opens the folder it was showing.
        if (TMP_DIRECTORY == null) {
            TMP_DIRECTORY = getFilesDir() + "/" + codeWord;
        }
        File currentDir = new File(TMP_DIRECTORY);
        // Creates the vault root, with its parents, if it does not exist.
        if (!currentDir.exists()) {
            currentDir.mkdirs();
        }

        addButton = (ImageButton) findViewById(R.id.add_btn);
        gridStyleButton = (FrameLayout) findViewById(R.id.grid_style);
        listStyleButton = (FrameLayout) findViewById(R.id.list_style);
        calcButton = (FrameLayout) findViewById(R.id.rlCalc);
        settingsButton = (FrameLayout) findViewById(R.id.rlSetting);
        sortButton = (FrameLayout) findViewById(R.id.rlSort);
        cancelButton = (FrameLayout) findViewById(R.id.rlCancel);
        restoreButton = (FrameLayout) findViewById(R.id.rlRestore);
        moveButton = (FrameLayout) findViewById(R.id.rlMove);
        deleteButton = (FrameLayout) findViewById(R.id.rlDelete);
        infoButton = (FrameLayout) findViewById(R.id.rlInfo);
        applockButton = (ImageButton) findViewById(R.id.btn_applock);
        listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Hides the floating buttons when scrolling down and shows them again when
                // scrolling up, the apps-lock button only at the vault root. The last
                // first-visible index is shared with the grid listener.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    addButton.setVisibility(View.GONE);
                    applockButton.setVisibility(View.GONE);
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    addButton.setVisibility(View.VISIBLE);
                    if (new File(TMP_DIRECTORY).getName().equals(codeWord))
                        applockButton.setVisibility(View.VISIBLE);

                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
        gridView = (GridView) findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Uses the same direction test as the list: moving the first visible row from 0 to
                // 3 hides the buttons, and moving back to 1 shows them again.
                if (mLastFirstVisibleItem < firstVisibleItem) {
                    addButton.setVisibility(View.GONE);
                    applockButton.setVisibility(View.GONE);
                }
                if (mLastFirstVisibleItem > firstVisibleItem) {
                    addButton.setVisibility(View.VISIBLE);
                    if (new File(TMP_DIRECTORY).getName().equals(codeWord))
                        applockButton.setVisibility(View.VISIBLE);

                }
                mLastFirstVisibleItem = firstVisibleItem;
            }
        });
        gridView.setOnItemLongClickListener(this);
        // Shows only the button that switches to the other mode; in grid mode that is the
        // list-style button.
        if (gridMode) {
            listStyleButton.setVisibility(View.VISIBLE);
            gridStyleButton.setVisibility(View.GONE);
        } else {
            gridStyleButton.setVisibility(View.VISIBLE);
            listStyleButton.setVisibility(View.GONE);
        }
        // First load; its rows arrive later in onPostExecute.
        getListFilesForCurrent();
        boolean isNew = prefs.getBoolean("isNew", false);
        // With isNew set, AppIntruderActivity opens on top of this screen.
        if (isNew)
            startActivity(new Intent(getApplicationContext(),
                    AppIntruderActivity.class));
        // Face-down support reads the chosen action and registers the first accelerometer. On a
        // device without one, get(0) throws, the catch absorbs it, and no listener is registered.
        try {
            boolean faceDown = prefs.getBoolean("faceDown", false);

            if (faceDown) {
                newPosition = prefs.getInt("selectedPos", 0);
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
                accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
                sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }

        } catch (Exception e) {

        }

        addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        ImportActivity.class);
                // ImportActivity returns to onActivityResult with ADD_NEW.
                startActivityForResult(intent, ADD_NEW);

            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showPopup();
            }
        });
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(),
                        SettingActivity.class));
                overridePendingTransition(R.anim.activitychange,
                        android.R.anim.fade_out);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideHeaderEditView();

            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming deletes the selected models on a background task. The dialog is
                // dismissed first, and an empty selection only shows a toast.
                final Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_AppCompat_Dialog);
                View dialogView = getLayoutInflater().inflate(R.layout.delete_dialog, null);
                ((TextView) dialogView.findViewById(R.id.textView1)).setTypeface(Utils.tf);
                ((TextView) dialogView.findViewById(R.id.tv_dialogText)).setTypeface(Utils.tf);
                dialog.setContentView(dialogView);

                dialogView.findViewById(R.id.rlConfirm).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ArrayList<ImageModel> models = adapter.getSelectedModel();
                                dialog.dismiss();
                                if (models.size() < 1) {
                                    Toast.makeText(getApplicationContext(),
                                            "No items selected to delete", Toast.LENGTH_LONG)
                                            .show();
                                    return;
                                }
                                new deleteFilesAsync(models).execute();

                            }
                        });
                dialogView.findViewById(R.id.rlCancel).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                            }
                        });

                dialog.show();
            }
        });
        restoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // appDirPath defaults to a folder named after the app in external storage.
                if (appDirPath == null)
                    appDirPath = Environment.getExternalStorageDirectory() + "/"
                            + getResources().getString(R.string.app_name);
                // The chooser offers one destination, listed by name, with its path at the same
                // index in a parallel list.
                ArrayList<String> list_names = new ArrayList<>();
                ArrayList<String> list_paths = new ArrayList<>();
                list_names.add("Calculator folder (internal memory)");
                list_paths.add(appDirPath);
                ContextCompat.getExternalFilesDirs(
                        getApplicationContext(), "Calculator");
                final Dialog dialog = new Dialog(MainActivity.this, R.style.Theme_AppCompat_Dialog);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
                ((TextView) dialogView.findViewById(R.id.textView1)).setTypeface(Utils.tf);
                ListView lv = (ListView) dialogView.findViewById(R.id.lvDirs);
                DialogUnhideListAdapter dirsAdapter = new DialogUnhideListAdapter(list_names, list_paths, getApplicationContext());
                lv.setAdapter(dirsAdapter);
                lv.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        dialog.dismiss();
                        // The tapped row sets appDirPath, which the restore tasks use as the
                        // target prefix; RestoreFilesAsync resets it to the default when done.
                        appDirPath = list_paths.get(position);
                        final ArrayList<ImageModel> models = adapter.getSelectedModel();
                        if (models.size() < 1) {
                            Toast.makeText(getApplicationContext(),
                                    "No items selected to restore", Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        if (appDirPath == null)
                            appDirPath = Environment
                                    .getExternalStorageDirectory()
                                    + "/"
                                    + getResources().getString(R.string.app_name);

                        // The destination folder is created before the restore starts.
                        File file = new File(appDirPath);
                        if (!file.exists())
                            file.mkdirs();
                        new RestoreFilesAsync(models).execute();

                    }
                });

                dialog.setContentView(dialogView);
                dialog.show();

            }
        });
        applockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(main, ListApplicationActivity.class));
            }
        });
        calcButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishes this screen and goes to Calculator_Activity with a shrink-and-grow
                // transition.
                MainActivity.this.finish();
                startActivity(new Intent(main, Calculator_Activity.class));
                overridePendingTransition(R.anim.shrink_to_middle,
                        R.anim.grow_from_middle);
            }
        });
        moveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The paths of the selected items go to MoveFileActivity, which answers through
                // onActivityResult with MOVE_FILES.
                ArrayList<String> selectedPaths = adapter.getSelectedPaths();
                if (selectedPaths.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), MoveFileActivity.class);
                    intent.putExtra("filePaths", selectedPaths);
                    startActivityForResult(intent, MOVE_FILES);

                } else
                    ToastMessage("Select atleast one item");

            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.showUninstallDialog(MainActivity.this, prefsEditor);

            }
        });
        // Switching to grid saves isGrid, sets the static row layout, resets
        // LazyAdapter.isFilledView, builds a new adapter over list_dirs and swaps which view is
        // visible.
        gridStyleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gridMode = true;
                prefsEditor.putBoolean("isGrid", true);
                prefsEditor.commit();

                LazyAdapter.layout = R.layout.raw_item_grid;
                LazyAdapter.isFilledView = false;
                listStyleButton.setVisibility(View.VISIBLE);
                gridStyleButton.setVisibility(View.GONE);
                adapter = new LazyAdapter(MainActivity.this, list_dirs, false);
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

            }
        });
        // Mirrors the grid switch for the list layout.
        listStyleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gridMode = false;
                prefsEditor.putBoolean("isGrid", false);
                prefsEditor.commit();

                LazyAdapter.layout = R.layout.raw_item_list;
                LazyAdapter.isFilledView = false;
                listStyleButton.setVisibility(View.GONE);
                gridStyleButton.setVisibility(View.VISIBLE);
                adapter = new LazyAdapter(MainActivity.this, list_dirs, false);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Counts this session in appUse, which the hint check in onCreate reads.
     */
    @Override
    public void onDestroy() {
        if (prefsEditor != null) {
            prefsEditor.putInt("appUse", appUseCount + 1);
            prefsEditor.commit();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * A file opens a viewer by its type: notes by path with REQ_MODIFY_NOTE so that edits reload
     * the list, images by file name only, videos by path; other types do nothing. A folder becomes
     * the new TMP_DIRECTORY and loads with the enter animation. list_dirs is emptied first, so the
     * old rows disappear during the load. Any exception is swallowed.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        try {
            ImageModel model = list_dirs.get(position);

            if (model.isFile) {
                lastClickedPosition = position;
                int type = model.type;
                if (type == TEXT_TYPE) {
                    Intent intent = new Intent(getApplicationContext(), ViewNoteActivity.class);
                    intent.putExtra("filePath", model.path);
                    startActivityForResult(intent, REQ_MODIFY_NOTE);
                } else if (type == IMAGE_TYPE) {
                    Intent intent = new Intent(getApplicationContext(), ViewImageActivity.class);
                    intent.putExtra("name", model.fileName);
                    startActivity(intent);
                } else if (type == VIDEO_TYPE) {
                    Intent intent = new Intent(getApplicationContext(),
                            VideoViewNEWActivity.class);
                    intent.putExtra("videoPath", model.path);
                    startActivity(intent);

                }
            } else {
                LazyAdapter.isFilledView = false;
                list_dirs.clear();
                adapter.notifyDataSetChanged();
                TMP_DIRECTORY = model.path;
                animateOnLoad = true;
                getListFilesForCurrent();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Any long press enters selection mode with that row selected. Returning true consumes the
     * event, so no click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

        showHeaderEditView(position);
        return true;

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * Applies the night-mode overlay again in case the setting changed elsewhere, and re-registers
     * the face-down listener that onStop removed; sensorManager is only set when faceDown was on
     * in onCreate.
     */
    @Override
    public void onResume() {

        if (nightModeView != null) {
            Utils.setViewNightMode(nightModeView);

        }
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        try {
            if (sensorManager != null)
                sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {

        }

        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Unregisters the sensor, then checks once, one second later, on a Timer thread. If a call is
     * ringing or Utils.getInActivityProcess names another package, the screen finishes. If the
     * screen is off, it also finishes and starts Calculator_Activity with FLAG_ACTIVITY_CLEAR_TOP.
     * The timer cancels itself after this single run.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (sensorManager != null)
                sensorManager.unregisterListener(accelerometerListener);
        } catch (Exception e) {

        }
        if (telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    try {
                        if (isRinging(telephonyManager) || !getInActivityProcess(getApplicationContext()).equals(getPackageName()))
                            finish();
                        if (!isScreenOn(powerManager)) {
                            finish();
                            Intent calculatorIntent = new Intent(getApplicationContext(),
                                    Calculator_Activity.class);
                            calculatorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(calculatorIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timer.cancel();
                }
            }, 1000);
        }

    }

    /**
     * Removes a model after an export and shows a toast; list_dirs.remove matches by ImageModel
     * equality.
     */
    public void updateAdapter(ImageModel file) {
        list_dirs.remove(file);
        adapter.notifyDataSetChanged();
        ToastMessage("File Exported");

    }

    /**
     * Works like updateAdapter, with a delete message.
     */
    public void updateAdapterDelete(ImageModel file) {
        list_dirs.remove(file);
        adapter.notifyDataSetChanged();
        ToastMessage("File Deleted");

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Re-sorts list_dirs in memory without reading the disk. Picking newest or oldest reverses
     * both groups, since each of those orders is the reverse of the other, while picking folders
     * or files first only swaps the groups. Example: A, B, x, y with newest picked becomes B, A,
     * y, x when folders come first. The new flags are then saved and the popup closes.
     */
    public OnCheckedChangeListener sortChangeListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.radioOld:
                    newestFirst = false;
                    break;
                case R.id.radioNew:
                    newestFirst = true;
                    break;
                case R.id.radioFolders:
                    foldersFirst = true;
                    break;
                case R.id.radioFiles:
                    foldersFirst = false;
                    break;
            }

            ArrayList<ImageModel> dir = new ArrayList<>();
            ArrayList<ImageModel> files = new ArrayList<>();
            for (ImageModel im : list_dirs) {
                if (im.isFile)
                    files.add(im);
                else
                    dir.add(im);

            }
            if (checkedId == R.id.radioNew || checkedId == R.id.radioOld) {
                if (!dir.isEmpty())
                    Collections.reverse(dir);
                if (!files.isEmpty())
                    Collections.reverse(files);
            }
            list_dirs.clear();

            if (foldersFirst) {
                list_dirs.addAll(dir);

                list_dirs.addAll(files);

            } else {
                list_dirs.addAll(files);

                list_dirs.addAll(dir);

            }
            if (gridMode)
                gridView.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fade_in));
            else
                listView.startAnimation(AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.fade_in));

            adapter.notifyDataSetChanged();
            prefsEditor.putBoolean("isNewFirst", newestFirst);
            prefsEditor.putBoolean("foldersFirst", foldersFirst);
            prefsEditor.commit();
            sortPopup.dismiss();
        }
    };

    /**
     * Restores the selected models to appDirPath behind a progress dialog. Each file goes through
     * restore; each folder has its files restored one by one and is then removed. The counter text
     * and the per-file bar reach the UI thread through runOnUiThread and publishProgress.
     */
    public class RestoreFilesAsync extends AsyncTask<Void, Integer, Void> {
        public ArrayList<ImageModel> models;
        public NumberProgressBar progressBar;
        public ProgressDialog progressDialog;
        public TextView countText;
        /**
         * processedCount starts at 1, so the counter reads 1/N while the first item runs;
         * lastProgress starts at -1 so that the first 0 percent gets through.
         */
        public int processedCount = 1, totalCount, lastProgress = -1;
        public String mimeType;

        public RestoreFilesAsync(ArrayList<ImageModel> models) {
            this.models = models;
        }

        /**
         * Uses the same rename, copy and Utils.moveFile chain as restore2, but publishes a
         * percentage after each 1 KB chunk and shows a toast on the UI thread if every route
         * fails. The type is kept in the mimeType field for the media scan.
         */
        private void restore(final File fromFile) {
            final String path = fromFile.getAbsolutePath();
            String fileName = fromFile.getName().toLowerCase();
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1,
                    fileName.length());

            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                    || ext.equals("gif")) {
                mimeType = "image/*";
            } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi")
                    || ext.equals("mkv") || ext.equals("wmv")) {
                mimeType = "video/*";

            } else if (ext.equals("txt")) {
                mimeType = "";
            } else
                mimeType = "";

            File outputFile = new File(path.replace(TMP_DIRECTORY, appDirPath));
            File outputParentFile = outputFile.getParentFile();
            if (!outputParentFile.exists()) {
                outputParentFile.mkdirs();
            }
            if (fromFile.renameTo(outputFile)) {
                // moved by rename, nothing to copy
                return;
            }
            try (InputStream is = new FileInputStream(fromFile);
                 OutputStream os = new FileOutputStream(outputFile)) {
                byte[] buff = new byte[1024];
                int len;
                long percentage = 1;

                // The value of available() on the FileInputStream serves as the file size for the
                // percentage.
                int total = is.available();
                long count = 0;
                while ((len = is.read(buff)) != -1) {
                    count += len;
                    // Example: a 10,240-byte file reports 10 after the first chunk and 100 after
                    // the tenth.
                    percentage = ((count * 100) / total);
                    publishProgress((int) percentage);
                    os.write(buff, 0, len);
                }
                os.flush();
                os.close();
                is.close();
                if (!fromFile.delete()) {
                    Utils.deleteQuietly(fromFile);

                }
                if (mimeType.length() > 2)
                    Utils.scanMedia(getApplicationContext(), outputFile, mimeType);
            } catch (Exception e) {

                try {
                    Utils.moveFile(fromFile, outputFile);
                    if (mimeType.length() > 2)
                        Utils.scanMedia(getApplicationContext(), outputFile, mimeType);
                } catch (IOException ignored) {
                    runOnUiThread(new TimerTask() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Exception,File Export Failed..", Toast.LENGTH_LONG)
                                    .show();

                        }
                    });

                }

            }
        }

        /**
         * Walks a folder depth first, restoring each file and deleting each subfolder once it is
         * emptied; the bar goes back to 0 before every file.
         */
        private void restoreFilesIfExists(File mFile) {
            File[] files = mFile.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    restoreFilesIfExists(f);
                    f.delete();
                } else {
                    lastProgress = -1;
                    publishProgress(0);

                    restore(f);
                }
            }

        }

        @Override
        public Void doInBackground(Void... params) {
            // The counter shows (directory) for folders. It is set through runOnUiThread because
            // this loop runs on a background thread.
            for (final ImageModel model : models) {
                final File mFile = new File(model.path);
                runOnUiThread(new TimerTask() {

                    @Override
                    public void run() {
                        if (mFile.isDirectory())
                            countText.setText(processedCount + "/" + totalCount + "\n(directory)");
                        else
                            countText.setText(processedCount + "/" + totalCount);

                    }
                });
                if (!mFile.isDirectory()) {
                    restore(mFile);

                } else {
                    // A non-empty folder has every file inside it restored and its subfolders
                    // removed before the folder itself is deleted. An empty folder is just
                    // deleted. In both cases the model leaves list_dirs in onPostExecute.
                    if (mFile.list().length > 0) {
                        restoreFilesIfExists(mFile);
                        mFile.delete();
                    } else {
                        mFile.delete();
                    }
                }
                // Resets the bar to 0 between items.
                lastProgress = -1;
                publishProgress(0);
                processedCount++;

            }
            return null;
        }

        /**
         * Resets appDirPath to the default export folder, drops the restored models from
         * list_dirs, and calls onBackPressed, which leaves selection mode when it is on.
         */
        @Override
        public void onPostExecute(Void result) {
            try {
                appDirPath = Environment.getExternalStorageDirectory() + "/"
                        + getResources().getString(R.string.app_name);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {

            }
            list_dirs.removeAll(models);
            adapter.notifyDataSetChanged();
            checkListSize();
            MainActivity.this.onBackPressed();
            Toast.makeText(MainActivity.this, "Files are restored",
                    Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Within one file the bar only moves forward: with lastProgress at 40, a repeated 40
            // is skipped. The reset to -1 before each file lets the next 0 through.
            if (values[0] - lastProgress > 0) {
                progressBar.setProgress(values[0]);
                lastProgress = values[0];
            }

            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            // The custom layout is set after show(), because ProgressDialog builds its own content
            // when it is first shown, and that would replace a view set earlier.
            progressDialog = new ProgressDialog(MainActivity.this);
            View v = getLayoutInflater().inflate(R.layout.progress_dialog, null);
            progressDialog.show();
            progressDialog.setContentView(v);

            progressDialog.setCancelable(false);
            progressBar = (NumberProgressBar) v.findViewById(R.id.progressBar1);
            TextView textView = (TextView) v.findViewById(R.id.textView2);
            ((TextView) v.findViewById(R.id.tvTitle)).setText("Unhiding..");
            countText = (TextView) v.findViewById(R.id.tvCount);
            // totalCount fixes the counter's denominator to the number of selected items.
            totalCount = models.size();
            countText.setText("1/" + totalCount);
            countText.setTypeface(Utils.tf);
            textView.setTypeface(Utils.tf);
            textView.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.textslidedown));
            super.onPreExecute();
        }

    }

    /**
     * Deletes the selected models behind a horizontal progress dialog that counts the items done.
     */
    public class deleteFilesAsync extends AsyncTask<Void, Integer, Void> {
        public ArrayList<ImageModel> models;
        public ProgressDialog progressDialog;

        public deleteFilesAsync(ArrayList<ImageModel> models) {
            this.models = models;
        }

        @Override
        public Void doInBackground(Void... params) {
            int index = 0;
            // Deletes each selected model from disk; onPostExecute takes them out of list_dirs.
            // The step count is published after each one, against the maximum set from
            // models.size().
            for (ImageModel model : models) {

                File mFile = new File(model.path);
                if (mFile.isDirectory()) {
                    deleteFilesIfExists(mFile);
                    mFile.delete();

                } else {

                    mFile.delete();

                }
                index++;

                // With 3 items selected, the bar reads 1, 2 and 3 out of a maximum of 3.
                publishProgress(index);

            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {

            }
            // Removes the models from the list whatever the result on disk, then leaves selection
            // mode.
            list_dirs.removeAll(models);
            hideHeaderEditView();
            adapter.notifyDataSetChanged();
            checkListSize();
            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("It takes a while, depending on file size");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
            // The maximum is set after show(), to the number of selected models.
            progressDialog.setMax(models.size());
            super.onPreExecute();
        }
    }

    /**
     * Deletes one model off the UI thread behind a progress dialog that gets no updates, then
     * removes the model from list_dirs.
     */
    public class deleteSingleFilesAsync extends AsyncTask<Void, Void, Void> {
        public ImageModel model;
        public ProgressDialog progressDialog;

        public deleteSingleFilesAsync(ImageModel model) {
            this.model = model;
        }

        @Override
        public Void doInBackground(Void... params) {
            File mFile = new File(model.path);
            if (mFile.isDirectory()) {
                deleteFilesIfExists(mFile);
                mFile.delete();
            } else {
                mFile.delete();

            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {

            }

            list_dirs.remove(model);
            adapter.notifyDataSetChanged();

            checkListSize();
            super.onPostExecute(result);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setMessage("It takes a while, depending on file size");
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressDialog.show();

            super.onPreExecute();
        }
    }

    /**
     * Restores one model to appDirPath. A file goes through restore2; a folder is emptied depth
     * first and then deleted. The source File is returned, so onPostExecute can judge success by
     * whether it still exists.
     */
    public class RestoreSingleFileAsync extends AsyncTask<Void, String, File> {

        public ProgressDialog progressDialog;
        public ImageModel model;
        public int fileCount;
        public String mimeType;

        public RestoreSingleFileAsync(ImageModel model) {
            this.model = model;
            Log.e("Model ", " : :" + model);
            getFilesCount(new File(model.path));
        }

        private void getFilesCount(File dir) {
            File listFiles[] = dir.listFiles();
            if (listFiles != null) {
                for (int i = 0; i < listFiles.length; i++) {
                    fileCount++;
                    if (listFiles[i].isDirectory()) {
                        getFilesCount(listFiles[i]);
                    }
                }
            }

        }

        private void restore(final File fromFile) {
            final String path = fromFile.getAbsolutePath();
            String fileName = fromFile.getName().toLowerCase();
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1,
                    fileName.length());
            if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png")
                    || ext.equals("gif")) {
                mimeType = "image/*";
            } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi")
                    || ext.equals("mkv") || ext.equals("wmv")) {
                mimeType = "video/*";

            } else if (ext.equals("txt")) {
                mimeType = "";
            }

            File outputFile = new File(path.replace(TMP_DIRECTORY, appDirPath));
            File outputParentFile = outputFile.getParentFile();
            if (!outputParentFile.exists()) {
                outputParentFile.mkdirs();
            }
            if (fromFile.renameTo(outputFile)) {
                // moved by rename, nothing to copy
                return;
            }
            try (InputStream is = new FileInputStream(fromFile);
                 OutputStream os = new FileOutputStream(outputFile)) {
                byte[] buff = new byte[1024];
                int len;

                is.available();

                while ((len = is.read(buff)) != -1) {
                    publishProgress(new String[1]);
                    os.write(buff, 0, len);

                }
                os.flush();
                os.close();
                is.close();
                if (!fromFile.delete()) {
                    Utils.deleteQuietly(fromFile);

                }
                if (mimeType.length() > 2)
                    Utils.scanMedia(getApplicationContext(), outputFile, mimeType);
            } catch (Exception e) {

                try {
                    Utils.moveFile(fromFile, outputFile);
                    if (mimeType.length() > 2)
                        Utils.scanMedia(getApplicationContext(), outputFile, mimeType);
                } catch (IOException ignored) {
                    runOnUiThread(new TimerTask() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Exception,File Export failed..", Toast.LENGTH_LONG)
                                    .show();

                        }
                    });

                }

            }
        }

        /**
         * Walks the folder depth first, moving each file with the outer restore2 and deleting each
         * subfolder after its contents.
         */
        private void restoreFilesIfExists(File mFile) {
            File[] files = mFile.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    restoreFilesIfExists(f);
                    f.delete();
                } else {
                    restore2(f);
                }
            }

        }

        @Override
        public File doInBackground(Void... params) {

            Log.e("Model Path ", " :: " + model.path);
            File mFile = new File(model.path);
            if (!mFile.isDirectory()) {
                restore2(mFile);
            } else {
                // An empty folder is simply deleted; a non-empty one is emptied first, because
                // delete fails on a folder that still has entries.
                if (mFile.list().length > 0) {
                    restoreFilesIfExists(mFile);
                    mFile.delete();
                } else {
                    mFile.delete();
                }
            }

            return mFile;
        }

        @Override
        public void onPostExecute(File result) {
            try {
                // Resets appDirPath to the default export folder, whichever destination was
                // chosen.
                appDirPath = Environment.getExternalStorageDirectory() + "/"
                        + getResources().getString(R.string.app_name);
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {

            }
            // A file or folder still in the vault was not restored: it stays listed.
            if (!result.exists())
                list_dirs.remove(model);
            adapter.notifyDataSetChanged();
            checkListSize();

            Utils.scanMedia(getApplicationContext(), result, mimeType);

            Toast.makeText(MainActivity.this, result.exists() ? "Exception,File Export failed.." : "Files are restored",
                    Toast.LENGTH_LONG).show();
            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(String... values) {
            progressDialog.setProgress(Integer.parseInt(values[0]));
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                progressDialog = new ProgressDialog(MainActivity.this);
            else
                progressDialog = new ProgressDialog(MainActivity.this);

            progressDialog.setCancelable(false);
            progressDialog.setTitle("Restoring ...");
            progressDialog
                    .setMessage("please do not press home button or Lock the screen.");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();

            super.onPreExecute();
        }

    }

}
