/*
 * Checks the vault's viewers for images, video and notes. Each viewer is opened the way a user
 * reaches it: the password is typed into the calculator, an item is tapped in MainActivity, and
 * the viewer is built from the intent the browser starts. Images are written as real 8x8 JPEGs so
 * bitmap decoding works; other files hold plain text. Robolectric draws no frames, so pager
 * movement is driven to its end by settle(). The slideshow tests rely on real sleeps and
 * wall-clock timing windows.
 */
package norsatro.app.lock.photovodeo.daltenia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.daltenia.Service.ClearCacheService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The vault's viewers (images, video, notes), each opened from the vault browser the way
 * MainActivity opens it, on files the tests make in the vault folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The Robolectric application whose files directory holds the vault.
     */
    private Context context;
    private SharedPreferences prefs;
    private File vault;
    /**
     * The browser built by the last openVault; tap and tapAt click in its list.
     */
    private MainActivity main;
    /**
     * Kept so a test can pause, stop and destroy the image viewer it opened.
     */
    private ActivityController<ViewImageActivity> viewerController;

    @Before
    public void setUp() {
        // Background tasks run on the calling thread; their results still wait for the main looper
        // to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The first-run screen is skipped, and 1234 is the password typed in openVault.
        prefs.edit().putBoolean("isFirstTime", false).putString("mpass", "1234")
                .putBoolean("showHinttNew", false).commit();
        vault = new File(context.getFilesDir(), "locker1762");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper on for some seconds (delayed toasts, scrolling). */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the pager's smooth scroll to its end: Robolectric draws no frames that would drive it. */
    private static void settle(ViewImageActivity viewer) {
        // Sixty steps of 16 ms give about 0.96 s of looper time, with one scroll step per frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // computeScroll moves the pager one step along its scroller, which a drawn frame would
            // otherwise do.
            viewer.viewPager.computeScroll();
        }
    }

    /**
     * Unlike make() in VaultTest, the content is chosen by the caller, and the name is relative to
     * the vault.
     */
    private File make(String name, String text) throws IOException {
        File file = new File(vault, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    /** Writes a small JPEG that BitmapFactory decodes. */
    private void image(String name) throws IOException {
        // The vault is created first, since the image is often the first file a test writes.
        vault.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(vault, name));
    }

    /** Types the password into the calculator and opens the vault browser. */
    private void openVault() {
        Calculator_Activity calc = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
        for (int id : new int[]{R.id.char1, R.id.char2, R.id.char3, R.id.char4})
            calc.findViewById(id).performClick();
        // The browser is stored in main so that tap and tapAt can reach its list.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(calc).getNextStartedActivity()).setup().get();
        idle();
    }

    /** Taps the item at this position of the vault list; returns the screen it starts. */
    private Intent tapAt(int position) {
        ((ListView) main.findViewById(R.id.listView1)).performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Returns null when no item has this name; the vault is still opened, which is why tap("none")
     * simply opens an empty vault.
     */
    private Intent tap(String name) {
        openVault();
        for (int i = 0; i < MainActivity.list_dirs.size(); i++)
            if (MainActivity.list_dirs.get(i).fileName.equals(name))
                return tapAt(i);
        return null;
    }

    /** Opens the vault and taps its image number k (in list order). */
    private ViewImageActivity viewImage(int k, String... files) throws IOException {
        // Names ending in .jpg become decodable images; any other name becomes a text file that
        // holds its own name.
        for (String f : files)
            if (f.endsWith(".jpg"))
                image(f);
            else
                make(f, f);
        openVault();
        int position = 0;
        // seen starts at -1 and rises at each image, so the loop stops at the k-th image; for
        // a.jpg, b.jpg, c.jpg, note.txt and k = 1, it stops at b.jpg. There is no bound, so a k
        // past the last image runs off the list.
        for (int seen = -1; ; position++)
            if (MainActivity.list_dirs.get(position).type == Utils.IMAGE_TYPE && ++seen == k)
                break;
        Intent intent = tapAt(position);
        assertEquals(ViewImageActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so a later test step can close the viewer.
        viewerController = Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
        idle();
        return viewerController.get();
    }

    private static String shownName(ViewImageActivity viewer) {
        // Reads the image list at the pager's current item, which is the image actually on screen.
        return viewer.imageList.get(viewer.viewPager.getCurrentItem()).fileName;
    }

    private static void swipeLeft(ViewImageActivity viewer) {
        View pager = viewer.viewPager;
        // All events share one downTime t, and their event times rise 10 ms apart.
        long t = SystemClock.uptimeMillis();
        // The touch starts 10 px from the right edge, halfway down the pager.
        float y = pager.getHeight() / 2f, x = pager.getWidth() - 10;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 12, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 10 * x / 12, y, 0));
        // The fling only sets the scroller moving; settle carries the scroll to the new page.
        settle(viewer);
    }

    private static String nameText(ViewImageActivity viewer) {
        return ((TextView) viewer.findViewById(R.id.tv_imagename)).getText().toString();
    }

    // The tapped image opens; swipe, next and previous move through the vault's images.
    @Test
    public void viewImagesSwipeNextPrevious() throws IOException {
        // The list holds three images, with note.txt excluded, so k = 1 opens the middle image at
        // item 1.
        ViewImageActivity viewer = viewImage(1, "a.jpg", "b.jpg", "c.jpg", "note.txt");
        assertEquals(3, viewer.imageList.size());
        assertEquals(1, viewer.viewPager.getCurrentItem());
        // The name label follows the shown image.
        assertEquals(shownName(viewer), nameText(viewer));

        viewer.findViewById(R.id.btnPrevious).performClick();
        settle(viewer);
        assertEquals(0, viewer.viewPager.getCurrentItem());
        assertEquals(shownName(viewer), nameText(viewer));
        viewer.findViewById(R.id.btnNext).performClick();
        settle(viewer);
        assertEquals(1, viewer.viewPager.getCurrentItem());
        swipeLeft(viewer);
        assertEquals(2, viewer.viewPager.getCurrentItem());
        assertEquals(shownName(viewer), nameText(viewer));
        // currentPosition is updated by the swipe as well as by the pager.
        assertEquals(2, viewer.currentPosition);
    }

    // Rotate turns the shown image by 90 degrees each press.
    @Test
    public void rotateTurnsShownImage() throws IOException {
        ViewImageActivity viewer = viewImage(0, "a.jpg", "b.jpg");
        // The image views are tagged "iv" plus their page index, so this finds the one on screen.
        View image = viewer.viewPager.findViewWithTag("iv" + viewer.viewPager.getCurrentItem());
        viewer.findViewById(R.id.flRLeft).performClick();
        assertEquals(-90f, image.getRotation(), 0f);
        viewer.findViewById(R.id.flRRight).performClick();
        viewer.findViewById(R.id.flRRight).performClick();
        // The turns add up: -90 from the left turn, then +90 and +90 from the right turns, gives
        // 90.
        assertEquals(90f, image.getRotation(), 0f);
    }

    // With shuffle on, next jumps to a random image instead of the following one.
    @Test
    public void shuffleJumpsToRandomImage() throws IOException {
        ViewImageActivity viewer = viewImage(0, "a.jpg", "b.jpg", "c.jpg", "d.jpg", "e.jpg");
        viewer.findViewById(R.id.toggleshuffle).performClick();
        assertEquals("Shuffle Images ON", ShadowToast.getTextOfLatestToast());
        // The viewer's generator is replaced by one seeded with 3, which makes its pick
        // predictable.
        viewer.random = new Random(3);
        // A second generator with the same seed gives the same first value; this matches the
        // viewer's pick only if its first draw is nextInt(4) for five images.
        int expected = new Random(3).nextInt(4);
        viewer.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(expected, viewer.viewPager.getCurrentItem());
    }

    // The slideshow shows each image for the interval chosen in settings ("1 sec").
    @Test
    public void slideshowShowsEachImageForChosenSeconds() throws Exception {
        // An interval of 1 makes each image stay for one second.
        prefs.edit().putInt("interval", 1).commit();
        ViewImageActivity viewer = viewImage(0, "a.jpg", "b.jpg", "c.jpg");
        viewer.findViewById(R.id.btn_slideshow).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_pause).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_slideshow).getVisibility());
        // Slot 0 stands for the start; slots 1 and 2 hold the elapsed milliseconds at the first
        // and second page change.
        long[] changedAt = new long[3];
        int shown = 0;
        try {
            long start = System.currentTimeMillis();
            // The loop waits for two changes, for at most six seconds, so a stalled slideshow
            // fails rather than hangs.
            while (shown < 2 && System.currentTimeMillis() - start < 6000) {
                Thread.sleep(20);
                settle(viewer);
                if (viewer.viewPager.getCurrentItem() != shown)
                    changedAt[++shown] = System.currentTimeMillis() - start;
            }
        } finally {
            // The slideshow timer is cancelled even when the loop fails, so it cannot keep moving
            // the pager afterwards.
            viewer.slideshowTimer.cancel();
        }
        assertEquals(2, shown);
        // The page shown changes after about 1 s, and again about 1 s later.
        assertTrue("first change at " + changedAt[1], changedAt[1] >= 900 && changedAt[1] < 1600);
        long gap = changedAt[2] - changedAt[1];
        assertTrue("next change after " + gap, gap >= 700 && gap < 1600);
    }

    /** Lets two seconds of slideshow pass (a move at 1 s, 2 s); the pager must stay where it is. */
    private static void assertSlideshowStopped(ViewImageActivity viewer) throws InterruptedException {
        int shown = viewer.viewPager.getCurrentItem();
        // Forty sleeps of 50 ms cover two seconds, long enough for two moves at a one-second
        // interval.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            settle(viewer);
        }
        assertEquals(shown, viewer.viewPager.getCurrentItem());
    }

    // Pause stops the slideshow; played again and the viewer closed, it stops too.
    @Test
    public void slideshowStopsOnPauseAndOnClose() throws Exception {
        prefs.edit().putInt("interval", 1).commit();
        ViewImageActivity viewer = viewImage(0, "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        viewer.findViewById(R.id.btn_slideshow).performClick();
        // Pause shows the slideshow button again and must stop the page changes.
        viewer.findViewById(R.id.btn_pause).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_slideshow).getVisibility());
        assertSlideshowStopped(viewer);

        viewer.findViewById(R.id.btn_slideshow).performClick();
        // Closing the viewer while the slideshow plays must stop it too.
        viewerController.pause().stop().destroy();
        assertSlideshowStopped(viewer);
    }

    /** Lays the pager out again in the next frame, as an image that finishes loading in it does. */
    private static void layOut(ViewImageActivity viewer) {
        // requestLayout only schedules a layout; the 100 ms of idling runs the frame that performs
        // it.
        viewer.viewPager.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // Delete removes the shown image from the vault and from the list, after confirming.
    @Test
    public void deleteShownImage() throws IOException {
        ViewImageActivity viewer = viewImage(1, "a.jpg", "b.jpg");
        // other is whichever of the two images is not shown.
        String name = shownName(viewer), other = name.equals("a.jpg") ? "b.jpg" : "a.jpg";
        viewer.findViewById(R.id.rlDelete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the dialog finish showing before its confirm button is clicked.
        idle();
        dialog.findViewById(R.id.rlConfirm).performClick();
        // Two seconds cover the delayed toast and the viewer's finish.
        idleFor(2);
        layOut(viewer);
        assertFalse(new File(vault, name).exists());
        assertTrue(new File(vault, other).exists());
        // The shared browser listing also loses the deleted image.
        assertEquals(1, MainActivity.list_dirs.size());
        assertEquals(other, MainActivity.list_dirs.get(0).fileName);
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    // Unhide moves the shown image out of the vault into the chosen folder.
    @Test
    public void unhideShownImage() throws IOException {
        ViewImageActivity viewer = viewImage(1, "a.jpg", "b.jpg");
        String name = shownName(viewer);
        viewer.findViewById(R.id.rlExport).performClick();
        ListView dirs = ShadowDialog.getLatestDialog().findViewById(R.id.lvDirs);
        idle();
        // The target folder is read after the dialog has loaded.
        String target = Utils.appDirPath;
        // The bytes are read before the click, since the file leaves the vault afterwards.
        byte[] bytes = Files.readAllBytes(new File(vault, name).toPath());
        dirs.performItemClick(null, 0, 0);
        idleFor(2);
        layOut(viewer);
        assertFalse(new File(vault, name).exists());
        // The exported file keeps its bytes unchanged.
        assertArrayEquals(bytes, Files.readAllBytes(new File(target, name).toPath()));
        assertEquals(1, MainActivity.list_dirs.size());
        assertEquals("File Exported", ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    // Share sends a copy (the vault file stays) and schedules ClearCacheService to remove it.
    @Test
    public void shareSendsCopy() throws IOException {
        ViewImageActivity viewer = viewImage(1, "a.jpg", "b.jpg");
        String name = shownName(viewer);
        viewer.findViewById(R.id.flShare).performClick();
        idle();
        // The copy goes under the app's external data folder in .noMedia, with the same name as
        // the shown image.
        File copy = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/.noMedia/" + name);
        assertArrayEquals(Files.readAllBytes(new File(vault, name).toPath()), Files.readAllBytes(copy.toPath()));

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent, which carries the stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The alarm's pending intent targets ClearCacheService, the service that removes the
        // shared copy later.
        Intent clear = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ClearCacheService.class.getName(), clear.getComponent().getClassName());
    }

    // A hidden video plays in VideoViewNEWActivity; back leaves it.
    @Test
    public void playHiddenVideo() throws IOException {
        // The clip holds text, not real video; the shadow VideoView only records the path and the
        // state.
        File clip = make("clip.mp4", "video");
        Intent intent = tap("clip.mp4");
        assertEquals(VideoViewNEWActivity.class.getName(), intent.getComponent().getClassName());
        VideoViewNEWActivity player = Robolectric.buildActivity(VideoViewNEWActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
        assertEquals(clip.getAbsolutePath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        player.findViewById(R.id.btnBack).performClick();
        assertTrue(player.isFinishing());
    }

    // A note opens with its text; edited and saved, the file is renamed after its first words.
    @Test
    public void editAndSaveNoteRenamesFile() throws IOException {
        File note = make("old.txt", "Hello");
        Intent intent = tap("old.txt");
        assertEquals(ViewNoteActivity.class.getName(), intent.getComponent().getClassName());
        ViewNoteActivity editor = Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
        EditText text = editor.findViewById(R.id.etText);
        // The text comes back with a trailing newline, so "Hello" reads as "Hello\n".
        assertEquals("Hello\n", text.getText().toString());

        text.setText("Shopping list: milk");
        editor.findViewById(R.id.rlBtnSave).performClick();
        assertFalse(note.exists());
        // Here the new name is the text before the first space, so "Shopping list: milk" becomes
        // Shopping.txt, and old.txt is removed.
        assertEquals("Shopping list: milk", new String(Files.readAllBytes(new File(vault, "Shopping.txt").toPath())));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    // A note whose first words name another note keeps its own name; the other note stays.
    @Test
    public void savedNoteDoesNotReplaceNoteOfSameName() throws IOException {
        // Shopping.txt already exists, so the new name would clash with it.
        File other = make("Shopping.txt", "Bread");
        File note = make("old.txt", "Hello");
        ViewNoteActivity editor = Robolectric.buildActivity(ViewNoteActivity.class, tap("old.txt")).setup().get();
        ((EditText) editor.findViewById(R.id.etText)).setText("Shopping list: milk");
        editor.findViewById(R.id.rlBtnSave).performClick();
        assertEquals("Bread", new String(Files.readAllBytes(other.toPath())));
        // When the name clashes, the edited note keeps its old name and takes the new text.
        assertEquals("Shopping list: milk", new String(Files.readAllBytes(note.toPath())));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    // Cancelling a new note from the add screen leaves no file behind.
    @Test
    public void cancelNewNoteRemovesFile() {
        tap("none");
        // The add button opens ImportActivity for a result, and its note option starts the editor.
        main.findViewById(R.id.add_btn).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        ImportActivity importer = Robolectric.buildActivity(ImportActivity.class, add.intent).setup().get();
        importer.findViewById(R.id.rlNote).performClick();
        Intent intent = shadowOf(importer).getNextStartedActivity();
        ViewNoteActivity editor = Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
        // The editor receives the path of a file that already exists before any typing, so
        // cancelling must remove it.
        File note = new File(intent.getStringExtra("filePath"));
        assertTrue(note.exists());

        ((EditText) editor.findViewById(R.id.etText)).setText("draft");
        editor.findViewById(R.id.rlBtnCancel).performClick();
        assertFalse(note.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    // An empty note is refused and the editor stays open; the file keeps its text.
    @Test
    public void emptyNoteRefused() throws IOException {
        File note = make("keep.txt", "Keep me");
        ViewNoteActivity editor = Robolectric.buildActivity(ViewNoteActivity.class, tap("keep.txt")).setup().get();
        ((EditText) editor.findViewById(R.id.etText)).setText("");
        editor.findViewById(R.id.rlBtnSave).performClick();
        assertEquals("Can not create empty notes", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertArrayEquals("Keep me".getBytes(), Files.readAllBytes(note.toPath()));
    }

    // Next stays on the last image, previous on the first.
    @Test
    public void nextAndPreviousStopAtTheEnds() throws IOException {
        ViewImageActivity viewer = viewImage(1, "a.jpg", "b.jpg");
        // Item 1 is already the last of two images, so next leaves it in place.
        viewer.findViewById(R.id.btnNext).performClick();
        idle();
        assertEquals(1, viewer.viewPager.getCurrentItem());
        viewer.findViewById(R.id.btnPrevious).performClick();
        idle();
        // The second press comes at item 0, the first image, and must not move further.
        viewer.findViewById(R.id.btnPrevious).performClick();
        idle();
        assertEquals(0, viewer.viewPager.getCurrentItem());
    }
}
