/*
 * Robolectric tests of the two lock screens and fingerprint unlock: AppLockActivity takes a PIN,
 * and LockPatternActivity creates, compares or verifies patterns. setUp runs AsyncTask work inline
 * and installs a package labelled Mail. It also resets MyAppLockService's static package and
 * locked list, which an unlock changes, and registers a front camera for intruder photos.
 * JpegCamera replaces Camera.takePicture so the photo step receives real JPEG bytes. Helpers drive
 * input and time: click drains the main looper, draw turns cell numbers 0 to 8 into touch events,
 * and takeIntruderPhoto advances the clock to the delayed autofocus. The fingerprint tests enable
 * the sensor, permission, enrolment and secure keyguard before the screen is built, because a
 * screen checks those only as it starts.
 */
package calculator.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltenia.Adapter.SelfieModel;
import com.daltenia.PatternLock.AlpSettings;
import com.daltenia.PatternLock.LockPatternUtils;
import com.daltenia.PatternLock.LockPatternView;
import com.daltenia.stubs.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norsatro.app.lock.photovodeo.daltenia.Calculator_Activity;
import norsatro.app.lock.photovodeo.daltenia.MainActivity;
import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.ResetActivity;

/**
 * The PIN screen, the pattern screen and fingerprint unlock.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LockScreenTest.JpegCamera.class)
public class LockScreenTest {

    /** The camera stand-in hands the picture callback a real (small) JPEG instead of no bytes. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Robolectric injects the Camera this shadow is attached to, so the callback receives the
         * same object the screen opened.
         */
        @RealObject
        private Camera camera;

        /**
         * Calls the shutter callback if given, skips the raw callback, and passes an 8x6 red JPEG
         * to the jpeg callback at once; the jpeg callback must not be null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (shutter != null) {
                shutter.onShutter();
            }
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * The package under lock; setUp installs it with the label Mail, which the screens show as the
     * app name.
     */
    private static final String APP = "com.example.mail";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // AsyncTasks (app icon, pattern hashing, photo saving) run at once on the calling thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PackageInfo info = new PackageInfo();
        info.packageName = APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = APP;
        info.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Static fields keep their values between tests, so they are set again here; pack is the
        // app being unlocked and locked_list holds the apps still locked, from which a successful
        // unlock removes pack.
        MyAppLockService.pack = APP;
        MyAppLockService.locked_list = new ArrayList<>(Arrays.asList(APP, "com.example.chat"));
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing, so the intruder photo has a front camera to open.
        ShadowCamera.addCameraInfo(0, cameraInfo);
    }

    /** The default wallpaper that the app list writes on its first visit. */
    private void defaultBackground() throws Exception {
        writeImage(new File(app.getFilesDir(), "lock_bg.jpg"), Color.GRAY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks every id in order and drains the main looper only once, after the last click.
     */
    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        idle();
    }

    /** The intruder photo: the autofocus one second after the failure, then the picture. */
    private static void takeIntruderPhoto(Activity activity, Camera camera) {
        assertNotNull(camera);
        // The 1000 ms advance runs the delayed autofocus request; reporting focus success then
        // leads to takePicture, which JpegCamera answers synchronously.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle();
    }

    /**
     * Expects exactly one intruder row, for Mail, whose non-empty file lies under
     * files/selfieVault/, and the isNew preference set to true.
     */
    private static void assertIntruderPhoto(Context context) {
        List<SelfieModel> rows = new DbIntruderData(context).getAllSelfies();
        assertEquals(1, rows.size());
        assertEquals("Mail", rows.get(0).appName);
        assertTrue(new File(rows.get(0).path).length() > 0);
        assertTrue(rows.get(0).path.startsWith(context.getFilesDir() + "/selfieVault/"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isNew", false));
    }

    private static void swipe(View view, float fromX, float toX) {
        // A down at fromX and an up at toX 50 ms later, both at y 10, with no move events in
        // between.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private static void writeImage(File file, int color) throws Exception {
        // 20x30 pixels, so the pixel (10, 15) read by assertColor is the centre.
        Bitmap bitmap = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** JPEG keeps colours only roughly. */
    private static void assertColor(int expected, ImageView view) {
        int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 15);
        // Each channel may be off by up to 29, because JPEG compression shifts colours slightly.
        assertTrue(Math.abs(Color.red(pixel) - Color.red(expected)) < 30);
        assertTrue(Math.abs(Color.green(pixel) - Color.green(expected)) < 30);
        assertTrue(Math.abs(Color.blue(pixel) - Color.blue(expected)) < 30);
    }

    // ---- the PIN screen ----

    private AppLockActivity startPinScreen() throws Exception {
        // Keeps a background the test wrote itself and writes the grey default only when none
        // exists.
        if (!new File(app.getFilesDir(), "lock_bg.jpg").exists()) {
            defaultBackground();
        }
        // Sets the PIN to 2580; commit() writes synchronously, so the activity built next reads
        // it.
        prefs.edit().putString("password", "2580").commit();
        return Robolectric.buildActivity(AppLockActivity.class).setup().get();
    }

    @Test
    public void pinScreen_rightPinFillsDotsAndUnlocksTheApp() throws Exception {
        AppLockActivity activity = startPinScreen();
        assertEquals("Mail", ((TextView) activity.findViewById(R.id.lock_textView1)).getText().toString());

        click(activity, R.id.r2, R.id.r5);
        // After two digits the toggle imageView2 is checked and imageView3 is not.
        assertTrue(((ToggleButton) activity.findViewById(R.id.imageView2)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.imageView3)).isChecked());
        // 2, 5, 9 and then delete leaves "25", which is not a full PIN, so the screen stays open.
        click(activity, R.id.r9, R.id.rDelete);
        assertEquals("25", activity.enteredPin);
        assertFalse(activity.isFinishing());

        // Adding 8 and 0 completes 2580: the screen finishes and removes Mail from locked_list,
        // leaving only chat.
        click(activity, R.id.r8, R.id.r0);
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("com.example.chat"), MyAppLockService.locked_list);
    }

    @Test
    public void pinScreen_wrongPinShakesAndTakesIntruderPhotoAtTryCount() throws Exception {
        // With tryCount 2 the photo is taken at the second wrong PIN: after 1111 the camera is
        // still null, and after 1234 a Preview appears.
        prefs.edit().putInt("tryCount", 2).commit();
        AppLockActivity activity = startPinScreen();

        for (int id : new int[]{R.id.r1, R.id.r1, R.id.r1, R.id.r1}) {
            activity.findViewById(id).performClick();
        }
        // These clicks are not followed by idle(), so the shake animation is still running when it
        // is checked.
        assertEquals(activity.shakeAnimation, activity.findViewById(R.id.ll_dots).getAnimation());
        assertEquals(300, shadowOf(activity.vibrator).getMilliseconds());
        assertTrue(activity.enteredPin.isEmpty());
        assertNull(activity.camera);
        // keys are ignored while the dots shake
        activity.findViewById(R.id.r3).performClick();
        // r3 was clicked while the dots were shaking, and no digit was recorded.
        assertTrue(activity.enteredPin.isEmpty());
        // the shake ends, the keys work again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.shakeAnimation.hasEnded());

        click(activity, R.id.r1, R.id.r2, R.id.r3, R.id.r4);
        FrameLayout main = activity.findViewById(R.id.flMain);
        // The second wrong PIN adds a camera Preview as the topmost child of flMain.
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof Preview);
        takeIntruderPhoto(activity, activity.camera);
        assertIntruderPhoto(activity);
        assertFalse(activity.isFinishing());
        // A wrong PIN unlocks nothing: both packages stay in locked_list.
        assertEquals(2, MyAppLockService.locked_list.size());
    }

    @Test
    public void pinScreen_forgotOpensResetAndThemeOpensBackgrounds() throws Exception {
        writeImage(new File(app.getFilesDir(), "lock_bg.jpg"), Color.BLUE);
        AppLockActivity activity = startPinScreen();
        ImageView background = activity.findViewById(R.id.imageView5);
        // The blue lock_bg.jpg written before start shows in imageView5.
        assertColor(Color.BLUE, background);

        click(activity, R.id.rForget);
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResetActivity.class.getName(), reset.getComponent().getClassName());
        // The forgot button opens ResetActivity with isFromReset set to true.
        assertTrue(reset.getBooleanExtra("isFromReset", false));

        click(activity, R.id.rlThemeIcon);
        Intent themes = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackGroundsActivity.class.getName(), themes.getComponent().getClassName());
        assertTrue(themes.getBooleanExtra("fromLock", false));

        // a new background chosen there shows when the screen gets the result
        writeImage(new File(app.getFilesDir(), "lock_bg.jpg"), Color.GREEN);
        // On RESULT_OK from the background chooser the screen reloads lock_bg.jpg, which is now
        // green.
        shadowOf(activity).receiveResult(themes, Activity.RESULT_OK, null);
        assertColor(Color.GREEN, background);
    }

    @Test
    public void pinScreen_chosenColourReplacesTheImage() throws Exception {
        writeImage(new File(app.getFilesDir(), "lock_bg.jpg"), Color.BLUE);
        // With clr1 true, the colour in clr replaces the image: imageView5's bitmap is null and
        // its background is a ColorDrawable of that colour.
        prefs.edit().putBoolean("clr1", true).putInt("clr", Color.MAGENTA).commit();
        AppLockActivity activity = startPinScreen();
        ImageView background = activity.findViewById(R.id.imageView5);
        assertNull(((BitmapDrawable) background.getDrawable()).getBitmap());
        assertEquals(Color.MAGENTA, ((ColorDrawable) background.getBackground()).getColor());
    }

    @Test
    public void pinScreen_fakeCoverHidesTheLockUntilSwiped() throws Exception {
        prefs.edit().putBoolean("isFakeCover", true).commit();
        AppLockActivity activity = startPinScreen();
        View frame = activity.findViewById(R.id.fra);
        // The cover is the grandparent of the fra view and shows a crash-style message naming the
        // app.
        View cover = (View) frame.getParent().getParent();
        assertEquals("Unfortunately, Mail has stopped", ((TextView) cover.findViewById(R.id.textView1)).getText().toString());

        // the first tap only tells how to get rid of it
        frame.performClick();
        assertEquals("Swipe from left to right on button.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // a short swipe does nothing, a long one removes the cover
        swipe(frame, 0, 60);
        assertEquals(View.VISIBLE, cover.getVisibility());
        swipe(frame, 0, frame.getWidth());
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void lockScreens_closedBeforeThePhotoUnmuteTheSystemSound() throws Exception {
        // Checks that the system stream is not left muted when a screen is destroyed during the
        // one-second wait that follows a wrong entry.
        prefs.edit().putBoolean("isMute", false).commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        defaultBackground();
        ActivityController<AppLockActivity> pin = Robolectric.buildActivity(AppLockActivity.class).setup();
        // No PIN is stored in this test, and four 1s make a wrong entry that starts the delayed
        // photo step.
        click(pin.get(), R.id.r1, R.id.r1, R.id.r1, R.id.r1);
        // the screen closes (e.g. the right PIN) before the photo a second later
        pin.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));

        ActivityController<LockPatternActivity> pattern = Robolectric.buildActivity(LockPatternActivity.class, compareIntent()).setup();
        // 0-1-2-5 differs from the stored 0-4-8-5, so this is a wrong pattern.
        draw(pattern.get(), 0, 1, 2, 5);
        pattern.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(audio.isStreamMute(AudioManager.STREAM_SYSTEM));
    }

    // ---- the pattern screen ----

    private static void draw(Activity activity, int... cells) {
        LockPatternView view = activity.findViewById(R.id.alp_42447968_view_lock_pattern);
        // Each cell is a third of the view's size; the assert fails if the view has not been laid
        // out yet.
        float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
        assertTrue(w > 0);
        for (int i = 0; i < cells.length; i++) {
            // Cell n is column n % 3 and row n / 3, and the point is the cell's centre; for
            // example, cell 5 gives x = 2.5w and y = 1.5h.
            float x = (cells[i] % 3) * w + w / 2, y = (cells[i] / 3) * h + h / 2;
            // The first point is ACTION_DOWN and the rest are ACTION_MOVE, with the event time set
            // to the index.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The final ACTION_UP at (0, 0) ends the gesture, and idle() then runs whatever the view
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    private static String info(Activity activity) {
        return ((TextView) activity.findViewById(R.id.alp_42447968_textview_info)).getText().toString();
    }

    private static List<LockPatternView.Cell> cells(int... ids) {
        List<LockPatternView.Cell> list = new ArrayList<>();
        for (int id : ids) {
            // Cell.of takes a row and then a column, so id 5 becomes row 1, column 2, the same
            // numbering draw uses.
            list.add(LockPatternView.Cell.of(id / 3, id % 3));
        }
        return list;
    }

    private LockPatternActivity startPatternScreen(Intent intent) throws Exception {
        defaultBackground();
        return Robolectric.buildActivity(LockPatternActivity.class, intent).setup().get();
    }

    private Intent compareIntent() {
        // Stores the SHA-1 of 0-4-8-5 as the saved pattern before the compare screen starts,
        // because the screen reads the saved pattern.
        AlpSettings.Security.setPattern(app, LockPatternUtils.patternToSha1(cells(0, 4, 8, 5)).toCharArray());
        Intent intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app, LockPatternActivity.class);
        intent.putExtra("packName", APP);
        intent.putExtra("isFromLock", true);
        return intent;
    }

    @Test
    public void patternScreen_createDrawContinueRedrawConfirmSaves() throws Exception {
        LockPatternActivity activity = startPatternScreen(
                new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, app, LockPatternActivity.class));
        Button confirm = activity.findViewById(R.id.alp_42447968_button_confirm);
        assertEquals(app.getString(R.string.alp_42447968_msg_draw_an_unlock_pattern), info(activity));

        // too few dots
        draw(activity, 0, 1, 2);
        // Three dots are rejected with a message, and the confirm button stays disabled.
        assertEquals("Connect at least 4 dots, try again", info(activity));
        assertFalse(confirm.isEnabled());

        draw(activity, 6, 3, 0, 1);
        // Four dots, 6-3-0-1, are recorded, and the button now reads Continue.
        assertEquals(app.getString(R.string.alp_42447968_msg_pattern_recorded), info(activity));
        assertEquals(app.getString(R.string.alp_42447968_cmd_continue), confirm.getText().toString());
        click(activity, R.id.alp_42447968_button_confirm);
        assertEquals(app.getString(R.string.alp_42447968_msg_redraw_pattern_to_confirm), info(activity));

        // a different pattern is not confirmed
        draw(activity, 6, 3, 0, 4);
        // A second drawing that differs from the first is not accepted, so confirm stays disabled.
        assertFalse(confirm.isEnabled());
        draw(activity, 6, 3, 0, 1);
        assertEquals(app.getString(R.string.alp_42447968_msg_your_new_unlock_pattern), info(activity));
        assertEquals(app.getString(R.string.alp_42447968_cmd_confirm), confirm.getText().toString());
        click(activity, R.id.alp_42447968_button_confirm);

        // Confirming saves the SHA-1 of 6-3-0-1 in the settings and also returns it in the
        // result's EXTRA_PATTERN.
        String sha1 = LockPatternUtils.patternToSha1(cells(6, 3, 0, 1));
        assertEquals(sha1, new String(AlpSettings.Security.getPattern(app)));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(sha1, new String(shadowOf(activity).getResultIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternScreen_rightPatternUnlocksTheApp() throws Exception {
        LockPatternActivity activity = startPatternScreen(compareIntent());
        assertEquals("Mail", ((TextView) activity.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals(app.getString(R.string.alp_42447968_msg_draw_pattern_to_unlock), info(activity));

        draw(activity, 0, 4, 8, 5);
        // The right pattern finishes with RESULT_OK and, as the last broadcast, sends the package
        // name plus ".removeapp" with packName set to Mail.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent remove = broadcasts.get(broadcasts.size() - 1);
        assertEquals(app.getPackageName() + ".removeapp", remove.getAction());
        assertEquals(APP, remove.getStringExtra("packName"));
    }

    @Test
    public void patternScreen_wrongPatternsTakePhotoAndEndAtMaxRetries() throws Exception {
        LockPatternActivity activity = startPatternScreen(compareIntent());
        LockPatternView view = activity.findViewById(R.id.alp_42447968_view_lock_pattern);

        draw(activity, 0, 1, 2, 5);
        assertEquals(app.getString(R.string.alp_42447968_msg_try_again), info(activity));
        // After a wrong pattern the view shows the Wrong display mode together with the try-again
        // message.
        assertEquals(LockPatternView.DisplayMode.Wrong, view.getDisplayMode());
        // the first miss (tryCount 1) takes the intruder photo
        takeIntruderPhoto(activity, activity.camera);
        // takeIntruderPhoto moved the clock 1000 ms, which is also when the wrong pattern is
        // cleared and the prompt comes back.
        assertIntruderPhoto(activity);
        // the wrong pattern is cleared after a second
        assertEquals(0, view.getPattern().size());
        assertEquals(app.getString(R.string.alp_42447968_msg_draw_pattern_to_unlock), info(activity));

        // Draws wrong attempts 2 to DEFAULT_MAX_RETRIES; the last one finishes the screen, and the
        // retry-count extra of 5 shows that limit here.
        for (int i = 2; i <= AlpSettings.Display.DEFAULT_MAX_RETRIES; i++) {
            assertFalse(activity.isFinishing());
            draw(activity, 0, 1, 2, 5);
        }
        assertTrue(activity.isFinishing());
        assertEquals("Maximum Try Over", ShadowToast.getTextOfLatestToast());
        assertEquals(LockPatternActivity.RESULT_FAILED, shadowOf(activity).getResultCode());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra(LockPatternActivity.EXTRA_RETRY_COUNT, 0));
        // The failed screen leaves Mail locked.
        assertTrue(MyAppLockService.locked_list.contains(APP));
    }

    @Test
    public void patternScreen_forgotPatternSendsItsIntent() throws Exception {
        Intent intent = compareIntent();
        Intent reset = new Intent(app, ResetActivity.class).putExtra("isFromReset", true);
        // FLAG_IMMUTABLE is required when creating a PendingIntent on Android 12 and later; when
        // this extra is present, the confirm button becomes the forgot button.
        intent.putExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN,
                PendingIntent.getActivity(app, 0, reset, PendingIntent.FLAG_IMMUTABLE));
        LockPatternActivity activity = startPatternScreen(intent);
        Button forgot = activity.findViewById(R.id.alp_42447968_button_confirm);
        assertEquals(app.getString(R.string.alp_42447968_cmd_forgot_pattern), forgot.getText().toString());

        click(activity, R.id.alp_42447968_button_confirm);
        // The PendingIntent starts the activity through the application, so the launch is recorded
        // on the application's shadow.
        assertEquals(ResetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LockPatternActivity.RESULT_FORGOT_PATTERN, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternScreen_stealthModeHidesThePath() throws Exception {
        // The isStealthMode extra turns on the stealth setting in AlpSettings.Display and the
        // view's private mInStealthMode field, which is read by reflection.
        Intent intent = compareIntent().putExtra("isStealthMode", true);
        LockPatternActivity activity = startPatternScreen(intent);
        assertTrue(AlpSettings.Display.isStealthMode(app));
        LockPatternView view = activity.findViewById(R.id.alp_42447968_view_lock_pattern);
        java.lang.reflect.Field stealth = LockPatternView.class.getDeclaredField("mInStealthMode");
        stealth.setAccessible(true);
        assertTrue(stealth.getBoolean(view));

        // Opening the screen again without the extra turns the stealth setting back off.
        startPatternScreen(compareIntent());
        assertFalse(AlpSettings.Display.isStealthMode(app));
    }

    @Test
    public void patternScreen_captchaIsMadeAndRedrawingItPasses() throws Exception {
        LockPatternActivity activity = startPatternScreen(LockPatternActivity.newIntentToVerifyCaptcha(app));
        // The captcha pattern is stored in the activity's own intent under EXTRA_PATTERN, with
        // getCaptchaWiredDots cells.
        List<LockPatternView.Cell> captcha = activity.getIntent().getParcelableArrayListExtra(LockPatternActivity.EXTRA_PATTERN);
        assertEquals(AlpSettings.Display.getCaptchaWiredDots(app), captcha.size());
        int[] ids = new int[captcha.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = captcha.get(i).getId();
        }
        // Drawing the same cell ids in the same order verifies the captcha.
        draw(activity, ids);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // ---- fingerprint unlock ----

    private static ShadowFingerprintManager fingerprints(FingerprintManager manager) {
        // Shadow.extract gives the Robolectric shadow of the FingerprintManager.
        return Shadow.extract(manager);
    }

    private FingerprintManager fingerprintSensor() {
        // Sets up what these tests need for fingerprint unlock: the isFinger preference, the
        // fingerprint permission, detected hardware, one enrolled fingerprint and a secure
        // keyguard.
        AndroidKeyStoreStandIn.install();
        prefs.edit().putBoolean("isFinger", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        FingerprintManager manager = (FingerprintManager) app.getSystemService(Context.FINGERPRINT_SERVICE);
        fingerprints(manager).setIsHardwareDetected(true);
        fingerprints(manager).setDefaultFingerprints(1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        return manager;
    }

    private static void finishReveal() {
        // 1000 ms lets the unlock's reveal animation finish before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the unlock's circular reveal ends only with the legacy shadows
    public void fingerprint_unlocksThePinScreen() throws Exception {
        FingerprintManager manager = fingerprintSensor();
        AppLockActivity activity = startPinScreen();
        assertNotNull(activity.fingerprintHandler);

        // A failed fingerprint keeps the screen open.
        fingerprints(manager).authenticationFails();
        idle();
        assertFalse(activity.isFinishing());
        fingerprints(manager).authenticationSucceeds();
        idle();
        finishReveal();
        assertTrue(activity.isFinishing());
        // As with the right PIN, the unlock removes Mail and leaves only chat locked.
        assertEquals(Arrays.asList("com.example.chat"), MyAppLockService.locked_list);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // the unlock's circular reveal ends only with the legacy shadows
    public void fingerprint_unlocksThePatternScreen() throws Exception {
        FingerprintManager manager = fingerprintSensor();
        LockPatternActivity activity = startPatternScreen(compareIntent());
        assertNotNull(activity.fingerprintHandler);

        fingerprints(manager).authenticationSucceeds();
        idle();
        finishReveal();
        assertTrue(activity.isFinishing());
        assertFalse(MyAppLockService.locked_list.contains(APP));
    }

    @Test
    public void fingerprint_noneEnrolledLeavesTheLockAsWithoutSensor() throws Exception {
        FingerprintManager manager = fingerprintSensor();
        // With zero enrolled fingerprints, both screens skip the handler and show a toast, whether
        // or not the keyguard is secure.
        fingerprints(manager).setDefaultFingerprints(0);
        prefs.edit().putBoolean("isFakeCover", true).commit();
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        for (boolean secure : new boolean[]{true, false}) {
            shadowOf(keyguard).setIsKeyguardSecure(secure);
            AppLockActivity pin = startPinScreen();
            LockPatternActivity pattern = startPatternScreen(compareIntent());
            assertNull(pin.fingerprintHandler);
            assertNull(pattern.fingerprintHandler);
            assertEquals("Register at least one fingerprint in Settings", ShadowToast.getTextOfLatestToast());
            // the fake cover and the theme button are still set up
            for (Activity activity : new Activity[]{pin, pattern}) {
                // The fake cover and the theme button still work without fingerprint, so the
                // screen's other setup is not skipped.
                assertNotNull(activity.findViewById(R.id.fra));
                click(activity, R.id.rlThemeIcon);
                assertEquals(BackGroundsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void fingerprint_opensTheVaultFromTheCalculator() throws Exception {
        FingerprintManager manager = fingerprintSensor();
        // isFirstTime is set to false before the calculator starts; with it, the calculator has a
        // fingerprint handler, and a successful scan starts MainActivity.
        prefs.edit().putBoolean("isFirstTime", false).commit();
        Calculator_Activity activity = Robolectric.buildActivity(Calculator_Activity.class).setup().get();
        assertNotNull(activity.fingerprintHandler);

        fingerprints(manager).authenticationSucceeds();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
