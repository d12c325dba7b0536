/*
 * Shows a four-digit PIN lock screen in front of a locked app, or in front of turning Wi-Fi or
 * Bluetooth back on, and unlocks by PIN or by fingerprint. onCreate reads preferences and intent
 * extras and builds the keypad, dots, click sound, background, an optional fingerprint session
 * backed by an Android Keystore AES key, and an optional fake crash screen. Each key tap updates
 * enteredPin, the dots and then exitActivity. A correct PIN re-enables the radio or removes the
 * package from a service's locked list and finishes. A wrong PIN counts toward tryLimit, which
 * opens the camera and saves a photo through PictureSaver.
 */
package calculator.applock;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daltenia.AppLock.Utils;
import com.daltenia.PatternLock.FingerprintHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.ResetActivity;

/**
 * Targets API 23 because FingerprintManager and KeyGenParameterSpec used below exist only from
 * that level; the fields hold UI, sound, camera and keystore state shared by onCreate, the
 * listeners and the nested tasks.
 */
@TargetApi(Build.VERSION_CODES.M)
public class AppLockActivity extends Activity {

    /**
     * Root layout at rll_main; exitFromFinger posts the circular reveal onto it, and the reveal
     * hides it when the animation ends or is cancelled.
     */
    public RelativeLayout mainLayout;
    /**
     * Request code for BackGroundsActivity; onActivityResult reloads lock_bg.jpg only when this
     * code comes back with RESULT_OK.
     */
    public static final int REQ_THEME_CHANGED = 999;
    /**
     * Four toggle buttons that show how many digits are typed; only updateDots changes their
     * checked state.
     */
    public ToggleButton dot1, dot2, dot3, dot4;
    public LinearLayout dotsLayout;
    /**
     * Stored PIN from the "password" preference, compared with String.equals against the typed
     * digits once four have been entered.
     */
    public String password;
    /**
     * Digits typed so far; exitActivity acts only when its length is exactly 4, and a mismatch
     * resets it to empty.
     */
    public String enteredPin = "";
    /**
     * Holds the same digits as enteredPin one entry per tap; the key listener and delete keep the
     * two in step, and a mismatch clears both.
     */
    public ArrayList<String> enteredDigits = new ArrayList<>();

    /**
     * Alias under which generateKey stores the AES key and cipherInit reads it back, so the two
     * methods must use this same name.
     */
    private final static String KEY_NAME = "example_key";

    /**
     * Loaded in onCreate; its end listener redraws the dots and clears blocked, so keypad input
     * resumes only after the shake finishes.
     */
    public Animation shakeAnimation;

    /**
     * Set by the SoundPool load-complete listener; the click is played only once this is true, so
     * taps before loading are silent.
     */
    public boolean soundLoaded;
    /**
     * Current music stream volume over its maximum, in the range 0 to 1; for example 6 of 15 gives
     * 0.4 for both channels.
     */
    public float soundVolume;
    public int clickSoundId;
    /**
     * Id of the most recent click playback, stopped in onDestroy before the pool is released.
     */
    public int streamId;
    /**
     * From the "isMute" preference, default true; when true, photo capture leaves the system
     * stream mute state alone.
     */
    public boolean muted;
    public SoundPool soundPool;
    public boolean soundEnabled;
    public boolean vibrateEnabled;
    /**
     * From the "wifiLock" extra; when set, unlocking clears "wifiDisabled" and turns Wi-Fi on
     * instead of releasing an app.
     */
    public boolean wifiLock;
    /**
     * From the "btLock" extra; checked only after wifiLock, so Wi-Fi wins if both are set.
     */
    public boolean btLock;
    public Bitmap background;
    public Vibrator vibrator;
    /**
     * Picks whose pack and locked_list are used: WindowChangeDetectingService when true,
     * MyAppLockService when false.
     */
    public boolean fromAccess;
    /**
     * From "tryCount", default 1; captureSelfie fires when wrongCount equals it exactly, so with a
     * limit of 2 the second wrong PIN takes a photo and the third does not.
     */
    public int tryLimit;
    /**
     * Private directory "selfieVault" under getFilesDir, ending in a slash so a timestamp and
     * ".jpg" can be appended directly.
     */
    public String selfieDir;
    /**
     * Number of wrong four-digit entries in this activity instance; it only increases.
     */
    private int wrongCount;
    /**
     * Screen width in pixels from onCreate, passed as the target width when the intruder photo is
     * downsampled.
     */
    private int width;
    /**
     * Screen height in pixels; the photo target height is this less 100.
     */
    private int height;

    /**
     * Opened lazily by captureSelfie the first time the limit is reached and released in
     * onDestroy.
     */
    public Camera camera;
    public Preview preview;
    /**
     * Degrees computed once when the camera is opened and applied to the decoded photo before it
     * is saved again.
     */
    public int cameraRotation;
    public SharedPreferences prefs;
    /**
     * Shared editor created in onCreate; every write uses commit, so the value is stored before
     * the next line runs.
     */
    public SharedPreferences.Editor editor;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    /**
     * Wraps the initialised cipher; passed to startAuth in onCreate and again in onResume.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    public com.daltenia.PatternLock.FingerprintHandler fingerprintHandler;

    /**
     * Touch-down X on the fake cover frame; lastX minus this is the swipe distance.
     */
    public int firstX;
    public int lastX;
    /**
     * Swipe distance needed to dismiss the fake cover: 45 percent of the frame width, or 200 when
     * still under 50 at touch-down.
     */
    private int maxWidth;
    /**
     * True from a wrong PIN until the shake animation ends; the key listener ignores taps while it
     * is set.
     */
    private boolean blocked;

    /**
     * Builds the screen in a fixed order: preferences and extras first, then views, sound, the
     * editor, fingerprint and fake cover, because the fingerprint and fake-cover code use prefs
     * and editor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        // Allows disk and network work on the main thread without StrictMode penalties; the
        // background image below is read on this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // Keeps the display on and hides the status bar while the lock screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        muted = prefs.getBoolean("isMute", true);
        prefs.getBoolean("hideAd", true);
        // Loads the font asset once, shares it through Utils.tf and applies it to the ten digit
        // labels below.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        Utils.tf = typeface;
        wifiLock = getIntent().getBooleanExtra("wifiLock", false);
        btLock = getIntent().getBooleanExtra("btLock", false);
        fromAccess = getIntent().getBooleanExtra("fromAccess", false);
        // Photos are written under the app's own files directory, so nothing outside the app can
        // list them by default.
        selfieDir = getFilesDir() + "/selfieVault/";
        tryLimit = prefs.getInt("tryCount", 1);

        mainLayout = (RelativeLayout) findViewById(R.id.rll_main);
        // Looks up the icon and label off the main thread; loadAppIcon applies them to the views
        // when it completes.
        new loadAppIcon().execute();

        ((TextView) findViewById(R.id.textView1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView3)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView4)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView5)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView6)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView7)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView8)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView9)).setTypeface(typeface);
        ((TextView) findViewById(R.id.textView0)).setTypeface(typeface);

        dotsLayout = (LinearLayout) findViewById(R.id.ll_dots);
        // The chosen theme image lives at a fixed path; onActivityResult reloads the same file
        // after the theme screen returns.
        String backgroundPath = getFilesDir() + "/lock_bg.jpg";
        ImageView backImage = (ImageView) findViewById(R.id.imageView5);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // If the file is missing, the IOException is printed and background stays null, so the
        // image view gets no bitmap.
        try (FileInputStream in = new FileInputStream(backgroundPath)) {
            background = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        backImage.setImageBitmap(background);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean clr1set = defaultPrefs.getBoolean("clr1", false);
        int clr = defaultPrefs.getInt("clr", 0);
        // A solid colour choice overrides the image: the bitmap is cleared and the colour from
        // "clr" (default 0) is used instead.
        if (clr1set) {
            ImageView backgrImage = (ImageView) findViewById(R.id.imageView5);
            backgrImage.setImageBitmap(null);
            backgrImage.setBackgroundColor(clr);
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // SoundPool.Builder exists from API 21; older devices use the constructor form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPoolWithBuilder();
        } else {
            createSoundPoolWithConstructor();
        }
        // The listener is attached before load is called, so the completion callback for the click
        // sample is received.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundLoaded = true;
            }
        });
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        AudioManager audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        float actualVolume = (float) audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is sampled once here; later changes to the system volume do not affect the click
        // until the screen is recreated.
        soundVolume = actualVolume / maxVolume;

        // The stored PIN must be exactly four characters to ever match, since exitActivity
        // compares only at length 4.
        password = prefs.getString("password", "176");
        soundEnabled = prefs.getBoolean("sound_flag_app", true);
        // Vibration on each key press defaults to off, while the click sound defaults to on.
        vibrateEnabled = prefs.getBoolean("vib_flag_app", false);
        editor = prefs.edit();
        findViewById(R.id.lock_editText1);

        // Forget opens ResetActivity; delete and the ten digits share keyClickListener, which
        // tells them apart by view id.
        findViewById(R.id.rForget).setOnClickListener(forgetClickListener);
        findViewById(R.id.rDelete).setOnClickListener(keyClickListener);
        findViewById(R.id.r0).setOnClickListener(keyClickListener);
        findViewById(R.id.r1).setOnClickListener(keyClickListener);
        findViewById(R.id.r2).setOnClickListener(keyClickListener);
        findViewById(R.id.r3).setOnClickListener(keyClickListener);
        findViewById(R.id.r4).setOnClickListener(keyClickListener);
        findViewById(R.id.r5).setOnClickListener(keyClickListener);
        findViewById(R.id.r6).setOnClickListener(keyClickListener);
        findViewById(R.id.r7).setOnClickListener(keyClickListener);
        findViewById(R.id.r8).setOnClickListener(keyClickListener);
        findViewById(R.id.r9).setOnClickListener(keyClickListener);
        // Each key also gets its own BtnTouchListener instance; touch listeners run before the
        // click listeners above.
        findViewById(R.id.r0).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r1).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r2).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r3).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r4).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r5).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r6).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r7).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r8).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.r9).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.rForget).setOnTouchListener(new BtnTouchListener(getApplicationContext()));
        findViewById(R.id.rDelete).setOnTouchListener(new BtnTouchListener(getApplicationContext()));


        // The dots are ToggleButtons so that checked and unchecked states can be drawn by the
        // layout.
        dot1 = (ToggleButton) findViewById(R.id.imageView1);
        dot2 = (ToggleButton) findViewById(R.id.imageView2);
        dot3 = (ToggleButton) findViewById(R.id.imageView3);
        dot4 = (ToggleButton) findViewById(R.id.imageView4);

        shakeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        // Dots are redrawn only here after a wrong PIN, so they stay full while the row shakes and
        // empty afterwards.
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                updateDots();
                blocked = false;
            }
        });

        // Screen size is read once here and later used to bound the decoded photo size.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;

        // Fingerprint
        boolean isFingerprint = prefs.getBoolean("isFinger", false);
        // Fingerprint needs hardware, a secure keyguard and at least one enrolled finger; if
        // cipherInit fails, fingerprintHandler stays null, so onPause and onResume skip it.
        if (isFingerprint) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            if (!fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
            } else {
                // Continues only with a secure keyguard and an enrolled fingerprint; otherwise only
                // the PIN works, and the fake cover and theme button are still set up below.
                if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
                    Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
                } else {
                    // A key must exist under KEY_NAME before cipherInit, which reads it back from
                    // the keystore.
                    generateKey();
                    if (cipherInit()) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        fingerprintHandler = new FingerprintHandler(this);
                        // A failed scan vibrates for 200 ms and leaves the PIN pad usable; a
                        // successful one unlocks through exitFromFinger.
                        fingerprintHandler.startAuth(fingerprintManager, cryptoObject, new FingerprintHandler.onFingerScanListener() {
                            @Override
                            public void onAuthFailed() {
                                vibrator.vibrate(200);
                            }

                            @Override
                            public void onAuthSucceed() {
                                exitFromFinger();
                            }

                        });
                        // The hint is shown only on the first fingerprint-enabled launch; the flag
                        // is committed so later launches skip it.
                        boolean isFirst = prefs.getBoolean("isFirstTimeFinger", true);
                        if (isFirst) {
                            editor.putBoolean("isFirstTimeFinger", false);
                            editor.commit();
                            Toast.makeText(getApplicationContext(), "Touch the fingerprint scanner to unlock", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }


        // Fake Cover
        boolean isFakeCover = prefs.getBoolean("isFakeCover", false);
        // The fake cover is inflated from a stub over the lock screen and shows a crash message
        // until swiped away.
        if (isFakeCover) {
            final View fake = ((ViewStub) findViewById(R.id.stub1)).inflate();

            // Label starts as "App" and becomes "Wifi", "Bluetooth" or the locked package's label;
            // an unknown package keeps "App".
            String appName = "App";
            if (wifiLock) {
                appName = "Wifi";
            } else if (btLock) {
                appName = "Bluetooth";
            } else {
                try {
                    PackageManager manager = getPackageManager();
                    ApplicationInfo applicationInfo = manager.getApplicationInfo(fromAccess ? WindowChangeDetectingService.pack : MyAppLockService.pack, 0);
                    appName = applicationInfo.loadLabel(manager) + "";
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            String cutLabel = "Unfortunately, " + appName + " has stopped";
            ((TextView) fake.findViewById(R.id.textView1)).setText(cutLabel);
            final FrameLayout frameLayout = (FrameLayout) fake.findViewById(R.id.fra);

            // Posted so it runs after layout, when the frame has a width; a frame 1000 px wide
            // gives a threshold of 450.
            frameLayout.post(new TimerTask() {
                @Override
                public void run() {
                    maxWidth = (frameLayout.getWidth() * 45) / 100;
                }
            });
            // The first click shows the swipe hint and stores "isFirstFake"; later clicks go to
            // onBackPressed, which sends the user home.
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    boolean isFirst = prefs.getBoolean("isFirstFake", true);
                    if (isFirst) {
                        Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_LONG).show();
                        editor.putBoolean("isFirstFake", false);
                        editor.commit();
                    } else {
                        onBackPressed();
                    }
                }
            });
            frameLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning false on a short tap lets the view's own click handling run and
                    // reach the click listener; returning true on a longer swipe suppresses the
                    // click. With a threshold of 450, a 500 px swipe hides the cover, 200 px does
                    // nothing, and 20 px counts as a click.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            firstX = (int) motionEvent.getX();
                            // A threshold under 50 means the posted width calculation had not
                            // produced a usable value yet, so 200 is used instead.
                            if (maxWidth < 50) {
                                maxWidth = 200;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            lastX = (int) motionEvent.getX();
                            if (lastX - firstX >= maxWidth) {
                                fake.setVisibility(View.GONE);
                            } else if (lastX - firstX >= 50) {

                            } else {
                                return false;
                            }
                            return true;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        // Opens the theme picker with "fromLock" set; the result comes back to onActivityResult
        // under REQ_THEME_CHANGED.
        findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toBackgrounds = new Intent(getApplicationContext(), BackGroundsActivity.class);
                toBackgrounds.putExtra("fromLock", true);
                startActivityForResult(toBackgrounds, AppLockActivity.REQ_THEME_CHANGED);
            }
        });
    }

    /**
     * Runs after every key tap; it acts only at exactly four characters. A match unlocks, and a
     * mismatch resets input, shakes the dots and counts a failed try.
     */
    @SuppressLint("WifiManagerLeak")
    private void exitActivity() {
        // The short vibration happens on every tap when enabled, not only on the fourth digit.
        if (vibrateEnabled) {
            vibrator.vibrate(40);
        }

        if (enteredPin.length() == 4) {
            if (enteredPin.equals(password)) {

                // Any exception while enabling the radio only shows a toast; the screen still
                // finishes below.
                try {
                    if (wifiLock) {
                        editor.putBoolean("wifiDisabled", false);
                        editor.commit();
                        final WifiManager wifiManager = (WifiManager)
                                getSystemService(Context.WIFI_SERVICE);
                        wifiManager.setWifiEnabled(true);
                    } else if (btLock) {
                        editor.putBoolean("btDisabled", false);
                        editor.commit();

                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        mBluetoothAdapter.enable();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "not able to start " +
                            (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_LONG).show();
                }
                // Wi-Fi and Bluetooth modes finish here without touching any locked list.
                if (wifiLock || btLock) {
                    finish();
                    overridePendingTransition(0, R.anim.lock_fade_out);
                    return;
                }
                // App mode removes the current package from the locked list of the service
                // selected by fromAccess, then finishes with a fade-out.
                if (fromAccess) {
                    WindowChangeDetectingService.locked_list.remove(WindowChangeDetectingService.pack);
                    finish();
                    overridePendingTransition(0, R.anim.lock_fade_out);
                } else {
                    // When MyAppLockService has no pack or list, nothing is removed and the
                    // activity stays open.
                    if (MyAppLockService.pack != null && MyAppLockService.locked_list != null) {
                        MyAppLockService.locked_list.remove(MyAppLockService.pack);
                        finish();
                        overridePendingTransition(0, R.anim.lock_fade_out);
                    }
                }
            } else {
                // blocked is set before the shake starts, so taps during the animation are ignored
                // until its end listener clears it.
                enteredPin = "";
                blocked = true;
                enteredDigits.clear();
                dotsLayout.startAnimation(shakeAnimation);
                vibrator.vibrate(300);

                // Counts this wrong entry and may take a photo when the count reaches tryLimit.
                captureSelfie();

            }
        }
    }

    /**
     * Shrinks the view in a circle centred at its bottom middle, from a radius equal to its larger
     * side down to 0; a 1080 by 1920 view gives centre (540, 1920) and radius 1920. Ending or
     * cancelling both hide mainLayout, release the package and finish with no transition.
     */
    private void circularRevealActivity(View rootLayout) {
        int cx = rootLayout.getWidth() / 2;
        int cy = rootLayout.getHeight();
        float finalRadius = Math.max(rootLayout.getWidth(), rootLayout.getHeight());

        Animator circularReveal = ViewAnimationUtils.createCircularReveal(
                rootLayout, cx, cy, finalRadius, 0);
        circularReveal.setInterpolator(new OvershootInterpolator());
        circularReveal.setDuration(500);
        // make the view visible and start the animation
        rootLayout.setVisibility(View.VISIBLE);
        circularReveal.start();
        // The listener is added right after start, on the same thread, so the end or cancel
        // callback still arrives.
        circularReveal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mainLayout.setVisibility(View.GONE);
                // Package removal is skipped in Wi-Fi and Bluetooth modes, matching exitActivity.
                if (!wifiLock && !btLock) {
                    if (fromAccess) {
                        WindowChangeDetectingService.locked_list.remove(WindowChangeDetectingService.pack);
                    } else if (MyAppLockService.pack != null && MyAppLockService.locked_list != null) {
                        MyAppLockService.locked_list.remove(MyAppLockService.pack);
                    }
                }
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

                mainLayout.setVisibility(View.GONE);
                if (fromAccess) {
                    WindowChangeDetectingService.locked_list.remove(WindowChangeDetectingService.pack);
                } else if (MyAppLockService.pack != null && MyAppLockService.locked_list != null && !wifiLock && !btLock) {
                    MyAppLockService.locked_list.remove(MyAppLockService.pack);
                }
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Ignores taps while blocked, appends the pressed digit to both enteredPin and enteredDigits,
     * plays the click, redraws the dots, and then lets exitActivity check the length.
     */
    public View.OnClickListener keyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!blocked) {
                switch (view.getId()) {

                    case R.id.r0:
                        enteredPin += "0";
                        enteredDigits.add("0");
                        break;
                    case R.id.r1:
                        enteredDigits.add("1");
                        enteredPin += "1";
                        break;
                    case R.id.r2:
                        enteredDigits.add("2");
                        enteredPin += "2";
                        break;
                    case R.id.r3:
                        enteredDigits.add("3");
                        enteredPin += "3";
                        break;
                    case R.id.r4:
                        enteredDigits.add("4");
                        enteredPin += "4";
                        break;
                    case R.id.r5:
                        enteredDigits.add("5");
                        enteredPin += "5";
                        break;
                    case R.id.r6:
                        enteredDigits.add("6");
                        enteredPin += "6";
                        break;
                    case R.id.r7:
                        enteredDigits.add("7");
                        enteredPin += "7";
                        break;
                    case R.id.r8:
                        enteredDigits.add("8");
                        enteredPin += "8";
                        break;
                    case R.id.r9:
                        enteredDigits.add("9");
                        enteredPin += "9";
                        break;
                    case R.id.rDelete:
                        // The regex ".$" removes the last character and does nothing on an empty
                        // string, so delete on no input is harmless.
                        enteredPin = enteredPin.replaceFirst(".$", "");
                        if (!enteredDigits.isEmpty()) {
                            enteredDigits.remove(enteredDigits.size() - 1);
                        }
                        break;
                }
                // Any playback error is ignored, so sound never stops input from being processed.
                if (soundLoaded && soundEnabled) {
                    try {
                        streamId = soundPool.play(clickSoundId, soundVolume, soundVolume, 1, 0, 1.0f);
                    } catch (Exception e) {
                    }
                }
                // Dots are drawn before exitActivity, so the fourth dot shows before a correct PIN
                // closes the screen.
                updateDots();
                exitActivity();
            }

        }
    };

    /**
     * Plays the click and opens ResetActivity with "isFromReset" set; this lock screen stays open
     * behind it.
     */
    public View.OnClickListener forgetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (soundLoaded && soundEnabled) {
                try {
                    soundPool.play(clickSoundId, soundVolume, soundVolume, 1, 0, 1.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent(getApplicationContext(), ResetActivity.class);
            intent.putExtra("isFromReset", true);
            startActivity(intent);
        }
    };

    /**
     * Checks the first n dots for a PIN of length n from 0 to 4; a longer PIN matches no case and
     * leaves the dots unchanged.
     */
    public void updateDots() {
        switch (enteredPin.length()) {
            case 0:
                dot1.setChecked(false);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 1:
                dot1.setChecked(true);
                dot2.setChecked(false);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 2:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(false);
                dot4.setChecked(false);
                break;
            case 3:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(false);
                break;
            case 4:
                dot1.setChecked(true);
                dot2.setChecked(true);
                dot3.setChecked(true);
                dot4.setChecked(true);
                break;
        }
    }


    /**
     * Increments wrongCount and, only when it equals tryLimit and "isSelfie" (default true) is
     * set, inflates the camera preview, opens a camera and schedules a focused picture one second
     * later.
     */
    public void captureSelfie() {
        wrongCount++;
        if (wrongCount == tryLimit) {
            boolean isSelfie = prefs.getBoolean("isSelfie", true);
            if (isSelfie) {
                try {
                    FrameLayout selfieLayout = (FrameLayout) findViewById(R.id.flMain);
                    // The stub holds the SurfaceView that Preview draws into; Preview is then
                    // added to the flMain frame.
                    preview = new Preview(this, (SurfaceView) ((ViewStub) findViewById(R.id.viewStub1)).inflate().findViewById(R.id.KutCameraFragment));
                    selfieLayout.addView(preview);

                    preview.setKeepScreenOn(true);


                    // A camera left over from an earlier capture is reused instead of being opened
                    // again.
                    if (camera == null) {
                        // Uses camera id 1 when at least two cameras exist, otherwise id 0; the
                        // facing check below handles whichever is opened.
                        int cameraId = Camera.getNumberOfCameras() < 2 ? 0 : 1;
                        camera = Camera.open(cameraId);
                        Camera.CameraInfo info = new Camera.CameraInfo();
                        Camera.getCameraInfo(cameraId, info);

                        // The sensor orientation plus the display rotation for a front camera, less
                        // it for a back one. For example, a front sensor at 270 gives 270 in
                        // portrait and 0 in landscape (display rotation 90).
                        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
                        // For a back camera the added 360 keeps the value non-negative before the
                        // modulo: sensor 90 with display rotation 270 gives (90 - 270 + 360) % 360
                        // = 180.
                        cameraRotation = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? info.orientation + degrees : info.orientation - degrees + 360) % 360;

                        camera.startPreview();
                        final int openedId = cameraId;
                        // On a camera error the current instance is released and the same id
                        // reopened into the field, so later calls use the new camera.
                        camera.setErrorCallback(new Camera.ErrorCallback() {
                            @Override
                            public void onError(int error, Camera camera) {
                                AppLockActivity.this.camera.release();
                                AppLockActivity.this.camera = Camera.open(openedId);
                            }
                        });
                    }
                    // Any failure above is swallowed, and the delayed picture task below is still
                    // scheduled.
                    if (camera != null) {
                        preview.setCamera(camera);
                    }
                } catch (Exception e) {
                }

                // Waits one second so the preview is running before focusing. The system stream is
                // muted first, unless muted is set, to silence the shutter. It is unmuted in
                // SaveIntruderPhotoTask.onPostExecute, or here when no picture can be taken.
                new Handler().postDelayed(new TimerTask() {
                    // If takeFocusedPicture throws, for example with no camera open, the system
                    // stream is unmuted right away, since no save task will run.
                    public void run() {
                        try {
                            if (!muted) {
                                ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            takeFocusedPicture();
                        } catch (Exception e) {
                            if (!muted) {
                                ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
                            }
                        }
                    }
                }, 1000);

            }
        }
    }

    /**
     * Resolves the icon off the main thread: fixed drawables in Wi-Fi or Bluetooth mode, otherwise
     * the locked package's icon, with its label posted to lock_textView1 on the UI thread.
     */
    public class loadAppIcon extends AsyncTask<Void, Void, Drawable> {

        /**
         * Private, yet onCreate can still create it, since a nested class's private constructor is
         * reachable from the outer class.
         */
        private loadAppIcon() {
        }

        /**
         * Returns null when the package cannot be found, so no icon is set and the label is left
         * unchanged.
         */
        @Override
        public Drawable doInBackground(Void... params) {
            if (wifiLock) {
                return getResources().getDrawable(R.drawable.wifi);
            } else if (btLock) {
                return getResources().getDrawable(R.drawable.bluetooth);
            } else {
                try {
                    PackageManager manager = getPackageManager();
                    final ApplicationInfo applicationInfo = manager.getApplicationInfo(fromAccess ? WindowChangeDetectingService.pack : MyAppLockService.pack, 0);
                    runOnUiThread(new TimerTask() {
                        @Override
                        public void run() {
                            // runOnUiThread is needed because this runs on the background thread,
                            // and views may only be changed on the UI thread.
                            final String label = wifiLock ? "Wifi" : btLock ? "Bluetooth" : (String) applicationInfo.loadLabel(getPackageManager());
                            ((TextView) findViewById(R.id.lock_textView1)).setText(label);
                        }
                    });

                    return applicationInfo.loadIcon(getPackageManager());
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        }

        /**
         * Runs on the UI thread: sets the icon as the image view's background and writes the fixed
         * label in Wi-Fi or Bluetooth mode.
         */
        @Override
        public void onPostExecute(Drawable icon) {
            if (icon != null) {
                ((ImageView) findViewById(R.id.iv_appicon)).setBackgroundDrawable(icon);
            }

            if (wifiLock) {
                ((TextView) findViewById(R.id.lock_textView1)).setText("Wifi");
            } else if (btLock) {
                ((TextView) findViewById(R.id.lock_textView1)).setText("Bluetooth");
            }
            super.onPostExecute(icon);
        }
    }


    /**
     * Called on fingerprint success: re-enables the radio as exitActivity does, then runs the
     * circular reveal, whose listener releases the package and finishes.
     */
    @SuppressLint("WifiManagerLeak")
    private void exitFromFinger() {
        try {
            if (wifiLock) {
                editor.putBoolean("wifiDisabled", false);
                editor.commit();
                final WifiManager wifiManager = (WifiManager)
                        getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            } else if (btLock) {
                editor.putBoolean("btDisabled", false);
                editor.commit();

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                mBluetoothAdapter.enable();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "not able to start " +
                    (wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_LONG).show();
        }
        // Posting runs the reveal on the UI thread after the current work; if the reveal throws,
        // the same release and finish happen here with a fade-out.
        mainLayout.post(new TimerTask() {
            @Override
            public void run() {
                try {
                    circularRevealActivity(mainLayout);
                } catch (Exception e) {
                    if (!wifiLock && !btLock) {
                        if (fromAccess) {
                            WindowChangeDetectingService.locked_list.remove(WindowChangeDetectingService.pack);
                        } else if (MyAppLockService.pack != null && MyAppLockService.locked_list != null) {
                            MyAppLockService.locked_list.remove(MyAppLockService.pack);
                        }
                    }
                    finish();
                    overridePendingTransition(0, R.anim.lock_fade_out);
                }
            }
        });
    }

    /**
     * Stops fingerprint listening while the screen is not in front, only when a handler with a
     * listener exists.
     */
    @Override
    public void onPause() {
        if (fingerprintHandler != null && fingerprintHandler.mListener != null) {
            fingerprintHandler.stopListening();
        }
        super.onPause();
    }

    /**
     * Restarts fingerprint authentication with the same manager and crypto object and a fresh
     * listener that has the same behaviour as the one in onCreate.
     */
    @Override
    public void onResume() {
        overridePendingTransition(0, 0);

        if (fingerprintHandler != null && fingerprintHandler.mListener != null) {
            fingerprintHandler.resumeListening();
            fingerprintHandler.startAuth(fingerprintManager, cryptoObject, new FingerprintHandler.onFingerScanListener() {
                @Override
                public void onAuthFailed() {
                    vibrator.vibrate(200);
                }

                @Override
                public void onAuthSucceed() {
                    exitFromFinger();
                }
            });
        }


        super.onResume();
    }


    /**
     * Builds an AES/CBC/PKCS7 cipher to match the key spec in generateKey and initialises it for
     * encryption with the key under KEY_NAME. It needs generateKey to have set keyStore; any
     * failure in loading or initialising shows a toast and returns false.
     */
    public boolean cipherInit() {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (GeneralSecurityException e) {
            // A missing transformation is treated as unrecoverable and thrown, unlike key errors,
            // which only return false.
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Starts autofocus; the picture is taken in the focus callback, so the camera must already be
     * open and previewing.
     */
    public void takeFocusedPicture() {

        camera.autoFocus(autofocusCallback);
    }

    /**
     * Takes the picture whether or not focus succeeded; the raw callback is null, so
     * pictureCallback receives JPEG bytes.
     */
    public Camera.AutoFocusCallback autofocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                camera.takePicture(shutterCallback, null, pictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Empty shutter callback passed to takePicture; it does nothing when the shutter fires.
     */
    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        public void onShutter() {

        }
    };

    /**
     * Receives the JPEG bytes and hands them to a background task for saving.
     */
    public Camera.PictureCallback pictureCallback = new PictureSaver();

    /**
     * Reloads the background after the theme picker returns OK; if the file cannot be read, the
     * previous bitmap is shown again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQ_THEME_CHANGED && resultCode == Activity.RESULT_OK) {
            String themePath = getFilesDir() + "/lock_bg.jpg";
            File imgFile = new File(themePath);
            ImageView backImage = (ImageView) findViewById(R.id.imageView5);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(imgFile)) {
                background = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            backImage.setImageBitmap(background);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the captured JPEG and saves it on a background task, so the camera callback thread
     * is not blocked by file and database work.
     */
    public class PictureSaver implements Camera.PictureCallback {

        /**
         * A new task is created per picture because an AsyncTask instance can be executed only
         * once.
         */
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            new SaveIntruderPhotoTask(data).execute();
        }

        /**
         * Writes the photo into selfieDir, then rewrites it downsampled and rotated, and records
         * the path, time and app name in DbIntruderData.
         */
        public class SaveIntruderPhotoTask extends AsyncTask<Void, Void, Void> {
            /**
             * Keeps the JPEG bytes for both the raw write and the decodes.
             */
            private final byte[] photoData;

            public SaveIntruderPhotoTask(byte[] photo) {
                this.photoData = photo;
            }

            /**
             * Writes the raw bytes first, then decodes bounds only, downsamples toward the screen
             * size, rotates by cameraRotation and overwrites the same file at quality 90. Each
             * catch branch repeats the decode, rotate, save and record steps after printing the
             * error.
             */
            @Override
            public Void doInBackground(Void... params) {

                File folder = new File(selfieDir);
                // Creates the vault directory on first use so FileOutputStream can create the
                // file.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // The timestamp is both the file name stem and the time stored with the record,
                // with underscores instead of colons between the time fields.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
                String time = format.format(Calendar.getInstance().getTime());

                String photoFile = selfieDir + time + ".jpg";
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(photoFile);
                    fileOutputStream.write(photoData);
                    fileOutputStream.close();
                    fileOutputStream.flush();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills in the image size without allocating pixels, for
                    // the sample-size calculation below.
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
                    // Target size is the screen width by the screen height less 100, passed with
                    // the bounds to Utils.calculateInSampleSize.
                    options.inSampleSize = Utils.calculateInSampleSize(options, width, height - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    Bitmap bitmapResized = BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);

                    // If rotation fails, the unrotated bitmap is saved instead.
                    try {
                        bitmapResized = rotate(bitmapResized, cameraRotation);
                    } catch (Exception e) {
                    }

                    try {
                        fileOutputStream = new FileOutputStream(photoFile);
                        bitmapResized.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.close();
                        fileOutputStream.flush();

                        // The app name stored with the photo follows the same Wi-Fi, Bluetooth or
                        // package-label rule as the fake cover; an unknown package stores null.
                        DbIntruderData db = new DbIntruderData(getApplicationContext());
                        String nameApp;
                        if (wifiLock) {
                            nameApp = "Wifi";
                        } else if (btLock) {
                            nameApp = "Bluetooth";
                        } else {
                            try {
                                nameApp = getPackageManager().getApplicationInfo(fromAccess ? WindowChangeDetectingService.pack : MyAppLockService.pack, 0).loadLabel(getPackageManager()) + "";
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                                nameApp = null;
                            }
                        }
                        db.insertPath(photoFile, time, nameApp);
                        // Sets "isNew" so another screen can show that a fresh intruder photo
                        // exists.
                        editor.putBoolean("isNew", true);
                        editor.commit();

                        // Recycles the rotated bitmap once it is compressed to the file, freeing
                        // its pixel memory.
                        bitmapResized.recycle();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
                    options.inSampleSize = Utils.calculateInSampleSize(options, width, height - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    // Here the rotation is not wrapped, so a failure propagates out of this catch
                    // block.
                    Bitmap bitmapResized = rotate(BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options), cameraRotation);

                    try {
                        fileOutputStream = new FileOutputStream(photoFile);
                        bitmapResized.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.close();
                        fileOutputStream.flush();

                        DbIntruderData db = new DbIntruderData(getApplicationContext());
                        String nameApp;
                        if (wifiLock) {
                            nameApp = "Wifi";
                        } else if (btLock) {
                            nameApp = "Bluetooth";
                        } else {
                            try {
                                nameApp = getPackageManager().getApplicationInfo(fromAccess ? WindowChangeDetectingService.pack : MyAppLockService.pack, 0).loadLabel(getPackageManager()) + "";
                            } catch (PackageManager.NameNotFoundException e2) {
                                e2.printStackTrace();
                                nameApp = null;
                            }
                        }
                        db.insertPath(photoFile, time, nameApp);
                        editor.putBoolean("isNew", true);
                        editor.commit();

                        bitmapResized.recycle();

                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options);
                    options.inSampleSize = Utils.calculateInSampleSize(options, width, height - 100);
                    options.inJustDecodeBounds = false;
                    options.inPurgeable = true;
                    options.inInputShareable = true;

                    // Here too the rotation is unwrapped, and the decode, save and record steps
                    // match the branch above.
                    Bitmap bitmapResized = rotate(BitmapFactory.decodeByteArray(photoData, 0, photoData.length, options), cameraRotation);

                    try {
                        fileOutputStream = new FileOutputStream(photoFile);
                        bitmapResized.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        fileOutputStream.close();
                        fileOutputStream.flush();

                        DbIntruderData db = new DbIntruderData(getApplicationContext());
                        String nameApp;
                        if (wifiLock) {
                            nameApp = "Wifi";
                        } else if (btLock) {
                            nameApp = "Bluetooth";
                        } else {
                            try {
                                nameApp = getPackageManager().getApplicationInfo(fromAccess ? WindowChangeDetectingService.pack : MyAppLockService.pack, 0).loadLabel(getPackageManager()) + "";
                            } catch (PackageManager.NameNotFoundException e2) {
                                e2.printStackTrace();
                                nameApp = null;
                            }
                        }
                        db.insertPath(photoFile, time, nameApp);
                        editor.putBoolean("isNew", true);
                        editor.commit();

                        bitmapResized.recycle();

                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                return null;
            }

            /**
             * Unmutes the system stream after saving when muted is false, undoing the mute set in
             * captureSelfie's delayed task.
             */
            @Override
            public void onPostExecute(final Void param) {
                if (!muted) {
                    try {
                        ((AudioManager) getSystemService(AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Starts the home screen in a new task and then lets the default back handling finish this
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent setIntent = new Intent(Intent.ACTION_MAIN);
        setIntent.addCategory(Intent.CATEGORY_HOME);
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
        super.onBackPressed();
    }

    /**
     * Gets the Android Keystore and an AES generator from its provider, then creates a key under
     * KEY_NAME for encryption and decryption with CBC and PKCS7 that requires user authentication.
     * These parameters must match the transformation in cipherInit.
     */
    public void generateKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            try {
                // The keystore must be loaded before use; load errors are only printed.
                keyStore.load(null);
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (InvalidAlgorithmParameterException e) {
            // Invalid key parameters or a missing provider are thrown, which ends onCreate with
            // that exception.
            throw new RuntimeException(e);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
    }

    /**
     * Allows up to 6 clicks at once, tagged as sonification sounds.
     */
    @TargetApi(21)
    public void createSoundPoolWithBuilder() {
        soundPool = new SoundPool.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .setMaxStreams(6).build();
    }

    /**
     * Pre-Lollipop pool with up to 10 streams on the music stream; quality 0 is the default value.
     */
    public void createSoundPoolWithConstructor() {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Returns a new bitmap rotated by degree with filtering; 90 or 270 swaps the sides, so 4000 by
     * 3000 becomes 3000 by 4000. The source is not recycled here.
     */
    public static Bitmap rotate(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Releases the sound pool and then the camera, ignoring any camera error, so that no other app
     * is blocked from using the camera after this screen closes.
     */
    @Override
    public void onDestroy() {
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.stop(streamId);
            soundPool.release();
        }
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                // The field is cleared so later code sees that no camera is open.
                camera = null;
            }
            System.gc();
        } catch (Exception e) {
        }


        super.onDestroy();
    }
}
