/*
 * Robolectric tests of the lock-background chooser, with remote wallpapers served from local
 * files. setUp copies two placeholder JPEGs into a temporary data folder and starts a separate
 * Java server process over that folder. It also points Java's HTTP proxy settings at that server.
 * Each test opens BackGroundsActivity, waits until its adapter lists the expected number of
 * entries, then taps grid rows. It checks files in the app's files directory, toasts, dialogs and
 * result codes. tearDown destroys the server process after every test, and waitFor drives the main
 * looper while tests wait for work that finishes later.
 */
package calculator.applock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import norsatro.app.lock.photovodeo.daltenia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Lock backgrounds, bundled, downloaded from the wallpaper service, or own pictures. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundsTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; it holds the server's
     * data and the photo picked from the gallery.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /**
     * Started in setUp and destroyed in tearDown, so no server process is left running after a
     * test.
     */
    private Process stand;
    /**
     * The folder the server reads wallpapers from; deleting a file here makes that wallpaper's
     * download fail.
     */
    private File standImages;
    /**
     * lock_bg.jpg in the app's files directory; the tests treat a non-empty file here as proof
     * that a background was applied.
     */
    private File lockBg;

    /**
     * Starts the outside-services stand-in (stubs/server/Stand.java) as its own process on a free
     * port and points Java's HTTP proxy at it.
     */
    public static Process startStand(File dataDir) throws Exception {
        // Binding port 0 makes the operating system pick a free port; the socket is closed before
        // the server starts so the child process can bind the same port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File out = new File(dataDir, "stand.out");
        // Runs the server's single source file with the JVM the tests run on; stdout and stderr
        // both go to stand.out, which the loop below polls.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/Stand.java", String.valueOf(port), dataDir.getPath())
                .redirectErrorStream(true).redirectOutput(out).start();
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds, for the ready line; if it
        // never appears the loop simply ends and the proxy is set anyway.
        for (int i = 0; i < 400; i++) {
            if (out.exists() && new String(Files.readAllBytes(out.toPath())).contains("Stand listening"))
                break;
            Thread.sleep(50);
        }
        // These are JVM-wide system properties, so from here on plain HTTP requests made through
        // Java's URL classes in this JVM go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return process;
    }

    /**
     * Checks the condition up to 200 times, sleeping 50 ms and then draining the Robolectric main
     * looper each time, so about 10 seconds in all; posted callbacks and UI updates run during the
     * wait, and the final assert fails the test on timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The path is relative to the working directory, so these tests expect to run from the project
     * root.
     */
    private static File placeholder(String name) {
        return new File("stubs/server/data/wallpapers/applock/" + name);
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        lockBg = new File(context.getFilesDir(), "lock_bg.jpg");
        File data = tmp.newFolder("stand");
        standImages = new File(data, "wallpapers/applock");
        standImages.mkdirs();
        // Only remote1 and remote2 are copied, so the server offers exactly two wallpapers;
        // remote3 is used elsewhere as a local file.
        for (String name : new String[] {"remote1.jpg", "remote2.jpg"})
            Files.copy(placeholder(name).toPath(), new File(standImages, name).toPath());
        stand = startStand(data);
    }

    @After
    public void tearDown() {
        stand.destroy();
    }

    /**
     * setup() followed by visible() creates, starts, resumes and lays out the activity; the wait
     * then requires the adapter count to equal listed exactly.
     */
    private BackGroundsActivity open(Intent intent, int listed) throws InterruptedException {
        BackGroundsActivity activity = Robolectric.buildActivity(BackGroundsActivity.class, intent)
                .setup().visible().get();
        waitFor(() -> activity.adapter.getCount() == listed);
        return activity;
    }

    /**
     * Goes through the GridView's item-click path with no child view; the position doubles as the
     * row id.
     */
    private static void tap(BackGroundsActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridView1);
        grid.performItemClick(null, position, position);
    }

    @Test
    public void bundledDownloadedAndServiceWallpapersListed_bundledOneApplied() throws Exception {
        // A JPEG under files/BackGround is expected as a downloaded wallpaper, listed after the
        // four bundled ones at index 4.
        File downloaded = new File(context.getFilesDir(), "BackGround/mine.jpg");
        downloaded.getParentFile().mkdirs();
        Files.copy(placeholder("remote3.jpg").toPath(), downloaded.toPath());

        // Starts from the settings screen so the test also checks that its themes row launches
        // BackGroundsActivity.
        ApplockSettingActivity settings = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_lock_themes).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(BackGroundsActivity.class.getName(), intent.getComponent().getClassName());

        // 4 bundled (assets/bg), 1 downloaded, 2 from the service
        BackGroundsActivity activity = open(intent, 7);
        assertEquals("file:///android_asset/bg/wallpaper1.jpg", activity.images.get(0).imageUrl);
        assertEquals(downloaded.getPath(), activity.images.get(4).imageUrl);
        // Index 6 is the second service wallpaper: not downloaded yet, so it is unavailable and
        // shown through its thumbnail URL.
        assertFalse(activity.images.get(6).isAvailable);
        assertEquals("http://dev.appservice.example/app/assets/android/stylishname/thumbs/applock/remote2.jpg",
                activity.images.get(6).thumbUrl);

        // A bundled row is applied on the first tap: lock_bg.jpg gets written and the activity
        // finishes.
        tap(activity, 0);
        waitFor(activity::isFinishing);
        assertTrue(lockBg.length() > 0);
        assertEquals("Applock background changed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadThenApply_failedDownloadChangesNothing() throws Exception {
        // Without a downloaded file the list is 4 bundled + 2 service = 6 entries, so rows 4 and 5
        // are remote1 and remote2.
        Intent intent = new Intent(context, BackGroundsActivity.class).putExtra("fromLock", true);
        BackGroundsActivity activity = open(intent, 6);
        File target = new File(context.getFilesDir(), "BackGround/remote1.jpg");

        // the service no longer has remote2: the download fails quietly
        new File(standImages, "remote2.jpg").delete();
        // Row 5 is remote2, just deleted on the server: the downloading dialog appears, closes,
        // and the row stays unavailable with no toast checked.
        tap(activity, 5);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvDownloading));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.images.get(5).isAvailable);

        // The first tap on an unavailable row only downloads it; the row then points at the local
        // copy, whose bytes must match the served file.
        tap(activity, 4);
        waitFor(() -> activity.images.get(4).isAvailable);
        assertArrayEquals(Files.readAllBytes(placeholder("remote1.jpg").toPath()), Files.readAllBytes(target.toPath()));
        assertEquals(target.getPath(), activity.images.get(4).imageUrl);
        assertEquals("Select again to apply background", ShadowToast.getTextOfLatestToast());

        // A second tap on the now-available row applies it and finishes with RESULT_OK, the result
        // the PIN screen reacts to by reloading its background.
        tap(activity, 4);
        waitFor(activity::isFinishing);
        assertTrue(lockBg.length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // Two downloads in flight: each completion marks the row it downloaded.
    @Test
    public void twoDownloadsInFlightEachMarkTheirOwnRow() throws Exception {
        // Both taps happen before either download can finish; each completion must update its own
        // row, not the last one tapped.
        BackGroundsActivity activity = open(new Intent(context, BackGroundsActivity.class), 6);
        tap(activity, 4);
        tap(activity, 5);
        waitFor(() -> activity.images.get(4).isAvailable && activity.images.get(5).isAvailable);
        assertEquals(new File(context.getFilesDir(), "BackGround/remote1.jpg").getPath(), activity.images.get(4).imageUrl);
        assertEquals(new File(context.getFilesDir(), "BackGround/remote2.jpg").getPath(), activity.images.get(5).imageUrl);
    }

    @Test
    public void ownPictureIsCroppedAndSaved() throws Exception {
        BackGroundsActivity activity = open(new Intent(context, BackGroundsActivity.class), 6);
        // The gallery button starts an ACTION_PICK request for a result on external-storage
        // images.
        activity.findViewById(R.id.rlBtnGallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File photo = tmp.newFile("photo.jpg");
        Files.copy(placeholder("remote1.jpg").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The result carries a file URI; the chooser then starts the crop screen for a result,
        // passing the file path in the "path" extra.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(photo.getPath(), cropIntent.getStringExtra("path"));

        CropBgActivity crop = Robolectric.buildActivity(CropBgActivity.class, cropIntent).setup().visible().get();
        // The crop view loads the picture later, so the arrow is pressed only once a cropped image
        // can be produced.
        waitFor(() -> crop.cropView.getCroppedImage() != null);
        crop.findViewById(R.id.arrow).performClick();
        waitFor(crop::isFinishing);
        assertTrue(lockBg.length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // Handing the crop's RESULT_OK back to the chooser shows the confirmation toast and
        // finishes it.
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, null);
        assertEquals("Lock Background has been set", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
