/*
 * Drives the hide flows through the real activities under Robolectric. setUp points the static
 * MediaStoreStandIn.root and Utils.TMP_DIRECTORY at folders in the app's cache and files
 * directories and starts MainActivity. Each test creates gallery files with chosen modification
 * times, clicks through the screens, and with next() builds each activity from the intent its
 * parent started for a result. returnResult then hands results back up the chain from the
 * innermost activity outward. The assertions check the vault folder, the source files and the
 * static MainActivity.list_dirs.
 */
package norsatro.app.lock.photovodeo.daltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.daltenia.stubs.MediaStoreStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hiding photos, videos and notes: from MainActivity's add button through the add screen, the
 * album lists and the pickers (or the note editor) to the file in the vault.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * gallery is the folder the media provider reads, vault is the folder where hidden files land,
     * and main is the activity that opens ImportActivity.
     */
    private File gallery;
    private File vault;
    private MainActivity main;

    @Before
    public void setUp() {
        // AsyncTasks run inline; their results are posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Written with commit, so the value is stored before MainActivity is built below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("showHinttNew", false).commit();
        gallery = new File(context.getCacheDir(), "sdcard");
        // A static field, so tearDown sets it back to null to keep it from carrying into later
        // tests.
        MediaStoreStandIn.root = gallery;
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        vault = new File(context.getFilesDir(), "locker1762");
        vault.mkdirs();
        // The vault is created first, so it exists before any activity moves files into it.
        Utils.TMP_DIRECTORY = vault.getAbsolutePath();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the results that the inline AsyncTasks posted while MainActivity was starting.
        idle();
    }

    @After
    public void tearDown() {
        MediaStoreStandIn.root = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each file's content is its album/name string, so a later check can tell which source file
     * ended up in the vault. The modification time sets how albums and items are ordered.
     */
    private File media(String album, String name, long time) throws IOException {
        File f = new File(gallery, album + "/" + name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write((album + "/" + name).getBytes());
        out.close();
        f.setLastModified(time);
        return f;
    }

    /** Starts the activity that from started for a result. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the next intent the parent started for a result and checks its target class. The
        // activity is built with that same intent, so the extras the parent set reach it.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Hands the result of the finished child back to parent, which started it for a result. */
    private static void returnResult(Activity parent, Activity child) {
        ShadowActivity shadow = shadowOf(child);
        // The child must already have called finish, or its result code and data are not final.
        assertTrue(child.isFinishing());
        // Passes the child's own intent back to the parent, which looks up the request code it
        // used when it started that intent.
        shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    private ImportActivity openImport() {
        main.findViewById(R.id.add_btn).performClick();
        return next(main, ImportActivity.class).get();
    }

    private boolean listed(String name) {
        // Scans the static list that MainActivity fills with vault entries.
        for (ImageModel model : MainActivity.list_dirs)
            if (model.fileName.equals(name))
                return true;
        return false;
    }

    @Test
    public void hidePhotosFromAnAlbum() throws IOException {
        File old = media("Camera", "old.jpg", 1000000L);
        File newest = media("Camera", "new.jpg", 2000000L);
        media("Screenshots", "shot.png", 1500000L);

        ImportActivity importAct = openImport();
        importAct.findViewById(R.id.rlPhotos).performClick();
        NewImageAlbumActivity albums = next(importAct, NewImageAlbumActivity.class).get();
        // Albums in the order of their newest item, each with its count and newest thumbnail.
        assertEquals(2, albums.albums.size());
        assertEquals("Camera", albums.albums.get(0).name);
        assertEquals(2, albums.albums.get(0).count);
        assertEquals(newest.getAbsolutePath(), albums.albums.get(0).thumbPath);

        ListView list = albums.findViewById(R.id.lvAlbums);
        // Clicks position 0, the Camera album, with no item view.
        list.performItemClick(null, 0, 0);
        NewImagePhotoActivity picker = next(albums, NewImagePhotoActivity.class).get();
        assertEquals("Camera", picker.getIntent().getStringExtra("albumName"));
        assertEquals("2 Picture(s)", ((android.widget.TextView) picker.findViewById(R.id.tv_count)).getText().toString());

        // Select the second (older) photo with its toggle, then hide.
        GridView grid = picker.findViewById(R.id.gridview);
        // Takes the cell view for position 1 straight from the adapter, because the grid has not
        // laid out any children here.
        View cell = picker.adapter.getView(1, null, grid);
        cell.findViewById(R.id.toggleButton1).performClick();
        assertEquals("1 items(s) selected", ((android.widget.TextView) picker.findViewById(R.id.tv_selected_count)).getText().toString());
        picker.findViewById(R.id.rlGetSelected).performClick();

        // Results go back innermost first, in reverse of the order the screens were opened: picker
        // to albums, albums to import screen, import screen to main.
        returnResult(albums, picker);
        returnResult(importAct, albums);
        returnResult(main, importAct);

        assertTrue(new File(vault, "old.jpg").exists());
        // Only the selected photo was moved; the unselected newer one stays in the gallery.
        assertFalse(old.exists());
        assertTrue(newest.exists());
        // MainActivity shows its toast a second later.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("File Added", ShadowToast.getTextOfLatestToast());
        assertTrue(listed("old.jpg"));
    }

    @Test
    public void hideAVideo() throws IOException {
        File clip = media("Movies", "clip.mp4", 1000000L);
        // A photo in another album must not appear in the video album list, which has only Movies.
        media("Camera", "photo.jpg", 1000000L);

        ImportActivity importAct = openImport();
        importAct.findViewById(R.id.rlVideos).performClick();
        NewVideoAlbumActivity albums = next(importAct, NewVideoAlbumActivity.class).get();
        assertEquals(1, albums.albums.size());

        ((ListView) albums.findViewById(R.id.lvAlbums)).performItemClick(null, 0, 0);
        NewVidePhotoActivity picker = next(albums, NewVidePhotoActivity.class).get();
        // Selects every item in the one-video album before hiding.
        picker.findViewById(R.id.rlSelectAll).performClick();
        picker.findViewById(R.id.rlGetSelected).performClick();

        returnResult(albums, picker);
        returnResult(importAct, albums);
        returnResult(main, importAct);

        assertTrue(new File(vault, "clip.mp4").exists());
        assertFalse(clip.exists());
        assertTrue(listed("clip.mp4"));
    }

    @Test
    public void newNoteCancelledThenSaved() {
        ImportActivity importAct = openImport();

        // Cancel removes the empty file and leaves the add screen open.
        importAct.findViewById(R.id.rlNote).performClick();
        ViewNoteActivity note = next(importAct, ViewNoteActivity.class).get();
        // The note screen is opened for a new note with a file already created inside the vault.
        assertTrue(note.getIntent().getBooleanExtra("isnew", false));
        File empty = new File(note.getIntent().getStringExtra("filePath"));
        assertEquals(vault, empty.getParentFile());
        assertTrue(empty.exists());
        note.findViewById(R.id.rlBtnCancel).performClick();
        returnResult(importAct, note);
        // Cancel deleted that file, and the import screen stays open for the second try below.
        assertFalse(empty.exists());
        assertFalse(importAct.isFinishing());

        // Saving names the note after its first words and adds it to the vault list.
        importAct.findViewById(R.id.rlNote).performClick();
        note = next(importAct, ViewNoteActivity.class).get();
        ((EditText) note.findViewById(R.id.etText)).setText("Shopping list");
        note.findViewById(R.id.rlBtnSave).performClick();
        returnResult(importAct, note);
        returnResult(main, importAct);

        // The name comes from "Shopping", and the vault holds just this file, so neither opening
        // left an empty file behind.
        assertTrue(new File(vault, "Shopping.txt").exists());
        assertEquals(1, vault.list().length);
        assertTrue(listed("Shopping.txt"));
    }

    @Test
    public void emptySelectionIsRefused() throws IOException {
        media("Camera", "a.jpg", 1000000L);
        Intent intent = new Intent().putExtra("albumName", "Camera");
        // The picker is built directly with an album name and no album screen in front, then idled
        // so the album loads.
        NewImagePhotoActivity picker = Robolectric.buildActivity(NewImagePhotoActivity.class, intent).setup().get();
        idle();
        picker.findViewById(R.id.rlGetSelected).performClick();
        // The album has a photo, but none is selected, so hiding is refused with a toast and the
        // picker stays open.
        assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    // The select buttons do nothing before the album is loaded, or for a video album with no videos.
    @Test
    public void selectButtonsWaitForTheAlbum() {
        // An executor that drops every task, so the album never loads while the buttons are
        // clicked.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Intent intent = new Intent().putExtra("albumName", "Camera");
        NewImagePhotoActivity picker = Robolectric.buildActivity(NewImagePhotoActivity.class, intent).setup().get();
        picker.findViewById(R.id.rlSelectAll).performClick();
        picker.findViewById(R.id.rlDeselectAll).performClick();
        picker.findViewById(R.id.rlGetSelected).performClick();
        assertEquals("must select atleast One Image", ShadowToast.getTextOfLatestToast());

        // Inline execution is restored. The gallery is empty in this test, so the video picker
        // loads an album with no videos.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NewVidePhotoActivity videos = Robolectric.buildActivity(NewVidePhotoActivity.class, intent).setup().get();
        idle();
        assertEquals("0 Video(s)", ((android.widget.TextView) videos.findViewById(R.id.tv_count)).getText().toString());
        videos.findViewById(R.id.rlSelectAll).performClick();
        videos.findViewById(R.id.rlDeselectAll).performClick();
        videos.findViewById(R.id.rlGetSelected).performClick();
        assertEquals("must select atleast One Video", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing() || videos.isFinishing());
    }

    @Test
    public void emptyAlbumShowsTheEmptyText() {
        // No files exist for "Nothing", so loading shows the empty text and hides the grid.
        Intent intent = new Intent().putExtra("albumName", "Nothing");
        NewImagePhotoActivity picker = Robolectric.buildActivity(NewImagePhotoActivity.class, intent).setup().get();
        idle();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tvNoImage).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.gridview).getVisibility());
    }

    @Test
    public void aHiddenFileNeverOverwritesOneInTheVault() throws IOException {
        File first = media("Camera", "same.jpg", 1000000L);
        java.util.ArrayList<String> paths = new java.util.ArrayList<>();
        paths.add(first.getAbsolutePath());
        // Hides a file called same.jpg, then a second file with the same name from another album.
        NewImageAlbumActivity.moveToVault(main, paths, "image/*");
        File second = media("Other", "same.jpg", 1000000L);
        paths.set(0, second.getAbsolutePath());
        NewImageAlbumActivity.moveToVault(main, paths, "image/*");

        assertEquals(2, vault.list().length);
        // Both files are in the vault, and same.jpg still holds the Camera file's content, so the
        // second file was stored under another name.
        assertEquals("Camera/same.jpg", new String(java.nio.file.Files.readAllBytes(new File(vault, "same.jpg").toPath())));
    }
}
