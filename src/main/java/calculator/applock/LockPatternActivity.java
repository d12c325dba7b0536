/*
 * Shows a pattern-lock screen that runs one of three flows, chosen by the launching intent's
 * action: creating a pattern (draw, redraw to confirm, then save), comparing a drawn pattern with
 * a stored one to unlock an app, Wi-Fi or Bluetooth, or redrawing a generated captcha. Hashing,
 * encryption and comparison run in LoadingView tasks. Their onPostExecute updates the grid and
 * text, and on a final decision calls finishWithResultOk or finishWithNegativeResult, which report
 * through setResult, an optional ResultReceiver and optional PendingIntents. The launching
 * intent's EXTRA_PATTERN is the shared state between steps: it holds the first drawing while
 * creating, the stored pattern while comparing, and the generated cells for a captcha. Wrong
 * unlock attempts are counted, and at a configured count a camera photo is taken and recorded in
 * DbIntruderData. On the lock screen, fingerprint unlock backed by an AndroidKeyStore key can end
 * the screen through exitFromFinger.
 */
package calculator.applock;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.daltenia.AppLock.UI;
import com.daltenia.AppLock.Utils;
import com.daltenia.PatternLock.AlpSettings;
import com.daltenia.PatternLock.Encrypter;
import com.daltenia.PatternLock.FingerprintHandler;
import com.daltenia.PatternLock.LoadingView;
import com.daltenia.PatternLock.LockPatternUtils;
import com.daltenia.PatternLock.LockPatternView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import norsatro.app.lock.photovodeo.daltenia.R;

/**
 * Lock screen activity; onCreate reads the intent flags and loadSettings before initContentView,
 * so the settings fields are ready when the views are built.
 */
@TargetApi(16)
public class LockPatternActivity extends Activity {

    /**
     * Receives the JPEG bytes from Camera.takePicture and hands them to a background task, so
     * decoding, rotating and file writes stay off the UI thread.
     */
    public class SelfieCaptureCallback implements android.hardware.Camera.PictureCallback {

        /**
         * Stores one photo: writes the raw bytes, decodes them downsampled to about screen size,
         * rotates, overwrites the same file as a JPEG, then adds a database row naming the locked
         * target.
         */
        public class SaveSelfieTask extends AsyncTask<Void, Void, Void> {
            private final byte[] data;

            public SaveSelfieTask(byte[] data) {
                this.data = data;
            }

            @Override
            public Void doInBackground(Void... params) {
                // Stays null if the package lookup below fails, and insertPath then receives a
                // null name.
                String appName = null;
                // selfieDirectory is set in onCreate to a folder inside the app's files directory;
                // mkdirs creates it on the first capture.
                File selfieDir = new File(LockPatternActivity.this.selfieDirectory);
                if (!selfieDir.exists()) {
                    selfieDir.mkdirs();
                }
                // Underscores separate the time parts, so the name has no colons; the same string
                // is stored as the record's date.
                String date = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss").format(Calendar.getInstance().getTime());
                // selfieDirectory ends with a slash, so plain concatenation gives folder plus
                // timestamp plus ".jpg".
                String mImageName = LockPatternActivity.this.selfieDirectory + date + ".jpg";
                // Raw camera data is written first, then replaced by the scaled and rotated JPEG
                try {
                    OutputStream fos = new FileOutputStream(mImageName);
                    fos.write(this.data);
                    fos.close();
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                // which calculateInSampleSize needs before the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(this.data, 0, this.data.length, options);
                // The target size is the screen width by the screen height less 100 px; width and
                // height come from the display metrics read in onCreate.
                options.inSampleSize = Utils.calculateInSampleSize(options, LockPatternActivity.this.width, LockPatternActivity.this.height - 100);
                // Turned back off so the second decode returns actual pixels at the chosen sample
                // size.
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bm = BitmapFactory.decodeByteArray(this.data, 0, this.data.length, options);
                try {
                    // rotation was computed in captureSelfie from the camera and display
                    // orientation; if rotating throws, the unrotated bitmap is saved.
                    bm = LockPatternActivity.rotate(bm, LockPatternActivity.this.rotation);
                } catch (Exception e) {
                }
                try {
                    // Overwrites the raw file at the same path with a quality-90 JPEG; if this
                    // write fails, the method returns before any database row is added.
                    OutputStream fos = new FileOutputStream(mImageName);
                    bm.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                    fos.close();
                    fos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                DbIntruderData dbIntruderData = new DbIntruderData(LockPatternActivity.this.getApplicationContext());
                // The row names the locked target: "Wifi" or "Bluetooth" for those locks,
                // otherwise the label of the package in packName.
                if (LockPatternActivity.this.wifiLock) {
                    appName = "Wifi";
                } else if (LockPatternActivity.this.bluetoothLock) {
                    appName = "Bluetooth";
                } else {
                    try {
                        appName = (String) LockPatternActivity.this.getPackageManager().getApplicationInfo(LockPatternActivity.this.packName, 0).loadLabel(LockPatternActivity.this.getPackageManager());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                dbIntruderData.insertPath(mImageName, date, appName);
                // Flag set in shared preferences after each stored photo, written with commit on
                // this background thread.
                LockPatternActivity.this.editor.putBoolean("isNew", true);
                LockPatternActivity.this.editor.commit();
                // The pixels are released only after compress has finished writing them; bm must
                // not be used after this line.
                bm.recycle();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // The system stream is muted before capture only when the "isMute" preference is
                // false, so only that case needs unmuting here, after the file is saved.
                if (!LockPatternActivity.this.muted) {
                    try {
                        ((AudioManager) LockPatternActivity.this.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
                    } catch (Exception e) {
                    }
                }
            }
        }

        public SelfieCaptureCallback() {
        }

        @Override
        public void onPictureTaken(byte[] imageData, Camera c) {
            // Each picture starts its own task, so the callback returns at once to the camera
            // thread.
            new SaveSelfieTask(imageData).execute();
        }
    }

    /**
     * Decides in the background whether the drawn cells unlock the screen, then handles success or
     * a failed attempt on the UI thread.
     */
    public class ComparePatternTask extends LoadingView<Void, Void, Object> {
        private final List<LockPatternView.Cell> pattern;

        public ComparePatternTask(Context context, View progressBar, List<LockPatternView.Cell> pattern) {
            super(context, progressBar);
            this.pattern = pattern;
        }

        @Override
        public Object doInBackground(Void... params) {
            // Compare flow: the stored pattern comes from the intent extra first and from
            // AlpSettings otherwise. With an Encrypter the stored value is decrypted into cells
            // and compared as a list; without one, both sides are compared as SHA-1 character
            // arrays.
            if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                char[] savedPattern = LockPatternActivity.this.getIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                if (savedPattern == null) {
                    savedPattern = AlpSettings.Security.getPattern(LockPatternActivity.this);
                }
                if (savedPattern != null) {
                    if (LockPatternActivity.this.mEncrypter != null) {
                        return Boolean.valueOf(this.pattern.equals(LockPatternActivity.this.mEncrypter.decrypt(LockPatternActivity.this, savedPattern)));
                    }
                    return Boolean.valueOf(Arrays.equals(savedPattern, LockPatternUtils.patternToSha1(this.pattern).toCharArray()));
                }
            } else if (LockPatternActivity.ACTION_VERIFY_CAPTCHA.equals(LockPatternActivity.this.getIntent().getAction())) {
                // Captcha flow: compares the cells with the list that initContentView generated
                // and stored in the intent.
                return Boolean.valueOf(this.pattern.equals(LockPatternActivity.this.getIntent().getParcelableArrayListExtra(LockPatternActivity.EXTRA_PATTERN)));
            }
            // Also reached in the compare flow when neither the intent nor the settings hold a
            // pattern, so such an attempt always counts as wrong.
            return Boolean.FALSE;
        }

        @SuppressLint({"WifiManagerLeak"})
        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // doInBackground returns only Boolean values, so this cast holds.
            if (((Boolean) result).booleanValue()) {
                try {
                    // On success for a Wi-Fi or Bluetooth lock, the "disabled" preference is
                    // cleared and the radio is switched back on before finishing. A failure here
                    // only shows a toast, and the unlock still goes ahead.
                    if (LockPatternActivity.this.wifiLock) {
                        LockPatternActivity.this.editor.putBoolean("wifiDisabled", false);
                        LockPatternActivity.this.editor.commit();
                        ((WifiManager) LockPatternActivity.this.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
                    } else if (LockPatternActivity.this.bluetoothLock) {
                        LockPatternActivity.this.editor.putBoolean("btDisabled", false);
                        LockPatternActivity.this.editor.commit();
                        BluetoothAdapter.getDefaultAdapter().enable();
                    }
                } catch (Exception e) {
                    Toast.makeText(LockPatternActivity.this.getApplicationContext(), "not able to start " + (LockPatternActivity.this.wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_LONG).show();
                }
                // null because only the create flow puts a pattern into the result.
                LockPatternActivity.this.finishWithResultOk(null);
                return;
            }
            // The count is stored in the result intent on each failure, so the caller sees it even
            // if the screen is closed later.
            LockPatternActivity.this.mRetryCount++;
            LockPatternActivity.this.mIntentResult.putExtra(LockPatternActivity.EXTRA_RETRY_COUNT, LockPatternActivity.this.mRetryCount);
            // Example: with mMaxRetries 5, the fifth wrong drawing makes mRetryCount 5, and 5 >= 5
            // shows the toast, goes back (home first when fromLock) and finishes with
            // RESULT_FAILED.
            if (LockPatternActivity.this.mRetryCount >= LockPatternActivity.this.mMaxRetries) {
                Toast.makeText(LockPatternActivity.this.getApplicationContext(), "Maximum Try Over", Toast.LENGTH_LONG).show();
                LockPatternActivity.this.onBackPressed();
                LockPatternActivity.this.finishWithNegativeResult(RESULT_FAILED);
                return;
            }
            // Below the limit, captureSelfie counts the miss and may take a photo. The grid then
            // shows the Wrong state, and the reloader clears it after
            // DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW ms.
            LockPatternActivity.this.captureSelfie();
            LockPatternActivity.this.mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_try_again);
            LockPatternActivity.this.mLockPatternView.postDelayed(LockPatternActivity.this.mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
        }
    }

    /**
     * Converts the first drawing into its stored form: the Encrypter's char array when one is
     * configured, otherwise the SHA-1 of the cells as chars.
     */
    public class CreatePatternTask extends LoadingView<Void, Void, Object> {
        private final List<LockPatternView.Cell> pattern;

        public CreatePatternTask(Context context, View progressBar, List<LockPatternView.Cell> pattern) {
            super(context, progressBar);
            this.pattern = pattern;
        }

        @Override
        public Object doInBackground(Void... params) {
            if (LockPatternActivity.this.mEncrypter != null) {
                return LockPatternActivity.this.mEncrypter.encrypt(LockPatternActivity.this, this.pattern);
            }
            return LockPatternUtils.patternToSha1(this.pattern).toCharArray();
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Putting the result into the launching intent is what makes doCheckAndCreatePattern
            // treat the next drawing as the confirmation, and it is what the confirm button later
            // saves.
            LockPatternActivity.this.getIntent().putExtra(LockPatternActivity.EXTRA_PATTERN, (char[]) result);
            LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_pattern_recorded);
            // Enables "Continue"; PatternEventListener disables it again whenever a new drawing
            // starts.
            LockPatternActivity.this.mBtnConfirm.setEnabled(true);
        }
    }

    /**
     * Checks the second drawing of the create flow against the first one, which CreatePatternTask
     * stored in the intent in the same encoded form.
     */
    public class VerifyPatternTask extends LoadingView<Void, Void, Object> {
        private final List<LockPatternView.Cell> pattern;

        public VerifyPatternTask(Context context, View progressBar, List<LockPatternView.Cell> pattern) {
            super(context, progressBar);
            this.pattern = pattern;
        }

        @Override
        public Object doInBackground(Void... params) {
            if (LockPatternActivity.this.mEncrypter != null) {
                return Boolean.valueOf(this.pattern.equals(LockPatternActivity.this.mEncrypter.decrypt(LockPatternActivity.this, LockPatternActivity.this.getIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))));
            }
            return Boolean.valueOf(Arrays.equals(LockPatternActivity.this.getIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN), LockPatternUtils.patternToSha1(this.pattern).toCharArray()));
        }

        @Override
        public void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A match enables the confirm button for the DONE step. A mismatch keeps it disabled,
            // shows the Wrong state, and clears the grid after the delay.
            if (((Boolean) result).booleanValue()) {
                LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
                LockPatternActivity.this.mBtnConfirm.setEnabled(true);
                return;
            }
            LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            LockPatternActivity.this.mBtnConfirm.setEnabled(false);
            LockPatternActivity.this.mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            LockPatternActivity.this.mLockPatternView.postDelayed(LockPatternActivity.this.mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
        }
    }

    /**
     * States of the confirm button in the create flow: CONTINUE after the first drawing, DONE once
     * the user is redrawing to confirm.
     */
    public enum ButtonOkCommand {
        CONTINUE,
        FORGOT_PATTERN,
        DONE
    }

    /**
     * Prefix for the action and extra names below, and the tag used in log calls.
     */
    private static final String CLASSNAME = LockPatternActivity.class.getName();
    public static final String ACTION_CREATE_PATTERN = (CLASSNAME + ".CREATE_PATTERN");
    public static final String ACTION_COMPARE_PATTERN = (CLASSNAME + ".COMPARE_PATTERN");
    public static final String ACTION_VERIFY_CAPTCHA = (CLASSNAME + ".VERIFY_CAPTCHA");
    public static final String EXTRA_RETRY_COUNT = (CLASSNAME + ".RETRY_COUNT");
    public static final String EXTRA_THEME = (CLASSNAME + ".THEME");
    /**
     * char[]
     */
    public static final String EXTRA_PATTERN = (CLASSNAME + ".PATTERN");
    /**
     * android.os.ResultReceiver
     */
    public static final String EXTRA_RESULT_RECEIVER = (CLASSNAME + ".RESULT_RECEIVER");
    /**
     * android.app.PendingIntent
     */
    public static final String EXTRA_PENDING_INTENT_OK = (CLASSNAME + ".PENDING_INTENT_OK");
    /**
     * android.app.PendingIntent
     */
    public static final String EXTRA_PENDING_INTENT_CANCELLED = (CLASSNAME + ".PENDING_INTENT_CANCELLED");
    /**
     * android.app.PendingIntent
     */
    public static final String EXTRA_PENDING_INTENT_FORGOT_PATTERN = (CLASSNAME + ".PENDING_INTENT_FORGOT_PATTERN");
    /**
     * Custom result codes, distinct from RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER, so a
     * caller can tell too many tries and "forgot pattern" apart from a plain cancel.
     */
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_FORGOT_PATTERN = 3;
    /**
     * Milliseconds a wrong or too-short pattern stays on screen before the reloader clears it.
     */
    private static final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000;
    /**
     * Opened only by captureSelfie and released in onDestroy; it stays null when no photo was
     * attempted.
     */
    public Camera camera;
    /**
     * Number of dots in a generated captcha, taken from manifest meta-data or AlpSettings by
     * loadSettings.
     */
    private int mCaptchaWiredDots;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    /**
     * {@link LockPatternView}
     */
    private LockPatternView mLockPatternView;
    /**
     * Intent
     */
    private Intent mIntentResult;
    /**
     * Created by loadSettings from a configured class name; null means patterns are stored as
     * SHA-1 strings.
     */
    private Encrypter mEncrypter;
    /**
     * {@link android.os.AsyncTask}
     */
    private LoadingView<Void, Void, Object> mLoadingView;
    /**
     * Retries count
     */
    private int mRetryCount = 0;
    /**
     * Max retries from AndroidManifest or settings
     */
    private int mMaxRetries;
    /**
     * min connected dots from AndroidManifest
     */
    private int mMinWiredDots;
    /**
     * Auto save from AndroidManifest or settings
     */
    private boolean mAutoSave;
    /**
     * Stealth mode from AndroidManifest or settings
     */
    private boolean mStealthMode;
    private TextView mTextInfo;
    /**
     * Kept as a field so initContentView, which also runs on configuration changes, can restore
     * the button label.
     */
    private ButtonOkCommand mBtnOkCmd;
    /**
     * Footer from main layout
     */
    private View mFooter;
    /**
     * Shown while hashing or encrypting the pattern
     */
    private View mViewGroupProgressBar;
    public Bitmap background;
    /**
     * Set from the "btLock" intent extra; marks the target as Bluetooth rather than an app.
     */
    public boolean bluetoothLock;
    private Cipher cipher;
    private KeyGenerator keyGenerator;
    private KeyStore keyStore;
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Set from the "isFromLock" extra; enables photos, fingerprint, the fake cover, and going home
     * on back.
     */
    public boolean fromLock;
    /**
     * Set from the "fromReset" extra; changes only the prompt, to ask for the old pattern.
     */
    public boolean fromReset;
    public FingerprintHandler fingerprintHandler;
    /**
     * Set from the "fromAccess" extra; chooses WindowChangeDetectingService's list rather than
     * MyAppLockService's list when unlocking.
     */
    public boolean fromWindowDetector;
    private int height;
    public int lastX;
    public RelativeLayout mainLayout;
    public boolean muted;
    public boolean wifiLock;
    private int width;
    /**
     * Degrees to turn a captured photo; set in captureSelfie and read in SaveSelfieTask.
     */
    public int rotation;
    /**
     * Package of the locked app, from the "packName" extra; null hides the app info row.
     */
    private String packName;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    public String selfieDirectory;
    public Preview preview;
    /**
     * Number of wrong attempts at which a photo is taken, from the "tryCount" preference (default
     * 1).
     */
    public int tryCount;
    /**
     * Counts calls to captureSelfie, kept apart from mRetryCount; it only grows, so it equals
     * tryCount at most once per screen.
     */
    private int wrongCount;
    /**
     * Alias of the AndroidKeyStore key that generateKey creates and cipherInit loads.
     */
    private final static String KEY_NAME = "example_key";
    public int firstX;
    /**
     * Minimum rightward swipe in pixels that hides the fake cover; set to 45% of the cover's width
     * after layout.
     */
    private int maxWidth;
    /**
     * Request code for the background picker; onActivityResult reloads the background image when
     * it returns RESULT_OK.
     */
    public static final int REQ_THEME_CHANGED = 999;

    /**
     * Cancel button of the create flow; reports RESULT_CANCELED through every channel the caller
     * supplied.
     */
    private final View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LockPatternActivity.this.finishWithNegativeResult(RESULT_CANCELED);
        }
    };
    /**
     * In the create flow this button moves from the first drawing to confirmation and then
     * finishes; in the compare flow it is the "forgot pattern" button.
     */
    private final View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                // First press: switches to DONE, clears the grid and keeps the stored first
                // pattern. The button stays disabled until VerifyPatternTask finds a match.
                if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    mBtnOkCmd = ButtonOkCommand.DONE;
                    mLockPatternView.clearPattern();
                    mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                    mBtnConfirm.setText(R.string.alp_42447968_cmd_confirm);
                    mBtnConfirm.setEnabled(false);
                    return;
                }
                // The value saved is the encoded form (hash or encrypted chars) that
                // CreatePatternTask put into the intent, not raw cells.
                char[] pattern = LockPatternActivity.this.getIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                // onCreate sets the auto-save preference to true before loadSettings, so this
                // saves unless manifest meta-data sets "autoSavePattern" to false.
                if (mAutoSave) {
                    AlpSettings.Security.setPattern(LockPatternActivity.this, pattern);
                }
                finishWithResultOk(pattern);
            } else if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                try {
                    // The caller's "forgot pattern" PendingIntent is sent if present; a failure to
                    // send is only logged, and the screen still finishes with
                    // RESULT_FORGOT_PATTERN.
                    PendingIntent pendingIntent = (PendingIntent) LockPatternActivity.this.getIntent().getParcelableExtra(LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN);
                    if (pendingIntent != null) {
                        pendingIntent.send();
                    }
                } catch (Throwable t) {
                    Log.e(LockPatternActivity.CLASSNAME, "Error sending pending intent: " + ((PendingIntent) null), t);
                }
                LockPatternActivity.this.finishWithNegativeResult(RESULT_FORGOT_PATTERN);
            }
        }
    };
    private final LockPatternView.OnPatternListener mLockPatternViewListener = new PatternEventListener();
    /**
     * Reload lockPatternView task
     */
    private final Runnable mLockPatternViewReloader = new TimerTask() {

        @Override
        public void run() {
            LockPatternActivity.this.mLockPatternView.clearPattern();
            LockPatternActivity.this.mLockPatternViewListener.onPatternCleared();
        }
    };
    /**
     * Nothing to do when click loadingView
     */
    private final View.OnClickListener mViewGroupProgressBarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Takes the picture whether or not focusing succeeded; an exception from takePicture is
     * swallowed, and no photo is saved.
     */
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera c) {
            try {
                c.takePicture(LockPatternActivity.this.shutterCallback, null, LockPatternActivity.this.pictureCallback);
            } catch (Exception e) {
            }
        }
    };
    public Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };
    public Camera.PictureCallback pictureCallback = new SelfieCaptureCallback();

    /**
     * Called on each wrong unlock. It acts only when the miss count equals tryCount, the
     * "isSelfie" preference (default true) is on, and the screen came from the lock. Example: with
     * tryCount 3, the third miss takes a photo and the fourth does not, because 4 != 3.
     */
    public void captureSelfie() {
        this.wrongCount++;
        if (this.wrongCount == this.tryCount && this.preferences.getBoolean("isSelfie", true) && this.fromLock) {
            try {
                ((FrameLayout) findViewById(R.id.flMain)).addView(this.preview = new Preview(this, (SurfaceView) ((ViewStub) findViewById(R.id.viewStub1)).inflate().findViewById(R.id.KutCameraFragment)));
                this.preview.setKeepScreenOn(true);
                if (this.camera == null) {
                    // Uses camera index 1 when at least two cameras exist, otherwise index 0.
                    int cameraId = 1;
                    if (Camera.getNumberOfCameras() < 2) {
                        cameraId = 0;
                    }
                    final int cameraIdFinal = cameraId;
                    this.camera = Camera.open(cameraId);
                    android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                    Camera.getCameraInfo(cameraId, info);
                    // Display rotation constants run 0 to 3, so multiplying by 90 gives degrees.
                    int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
                    // Front camera: (orientation + degrees) % 360, e.g. 270 + 90 = 360, which
                    // gives 0. Back camera: (orientation - degrees + 360) % 360, e.g. 90 - 270 +
                    // 360 = 180. The +360 keeps the result non-negative.
                    this.rotation = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? info.orientation + degrees : info.orientation - degrees + 360) % 360;
                    this.camera.startPreview();
                    // On a camera error, the device is released and the same index is opened
                    // again.
                    this.camera.setErrorCallback(new Camera.ErrorCallback() {

                        @Override
                        public void onError(int error, Camera c) {
                            LockPatternActivity.this.camera.release();
                            LockPatternActivity.this.camera = Camera.open(cameraIdFinal);
                        }
                    });
                }
                // Reached only if opening the camera did not throw; any exception in this block is
                // swallowed and leaves no preview.
                if (this.camera != null) {
                    this.preview.setCamera(this.camera);
                }
            } catch (Exception e) {
            }
            // Waits one second for the preview before muting the system stream (only when "isMute"
            // is false) and focusing. If focusing throws, for example because camera is still
            // null, the stream is unmuted again.
            new Handler().postDelayed(new TimerTask() {

                @Override
                public void run() {
                    try {
                        if (!LockPatternActivity.this.muted) {
                            ((AudioManager) LockPatternActivity.this.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, true);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        LockPatternActivity.this.takeFocusedPicture();
                    } catch (Exception e) {
                        if (!LockPatternActivity.this.muted) {
                            ((AudioManager) LockPatternActivity.this.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_SYSTEM, false);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Runs a 500 ms circular animation from the bottom centre of the view, with the radius going
     * from the larger side to 0. When it ends or is cancelled, the layout is hidden, the package
     * leaves the locked list, and the activity finishes without a transition.
     */
    @TargetApi(21)
    private void circularRevealActivity(View view) {
        Animator circularReveal = ViewAnimationUtils.createCircularReveal(view, view.getWidth() / 2, view.getHeight(), (float) Math.max(view.getWidth(), view.getHeight()), 0.0f);
        circularReveal.setInterpolator(new OvershootInterpolator());
        circularReveal.setDuration(500);
        // The view must be visible for the animation to show.
        view.setVisibility(View.VISIBLE);
        circularReveal.start();
        // The listener is added after start; its callbacks still arrive because they are delivered
        // later on the UI thread.
        circularReveal.addListener(new Animator.AnimatorListener() {

            public void onAnimationStart(Animator animator) {
            }

            public void onAnimationEnd(Animator animator) {
                LockPatternActivity.this.mainLayout.setVisibility(View.GONE);
                // Wi-Fi and Bluetooth targets have no package entry to remove, so only app targets
                // touch a locked list.
                if (!LockPatternActivity.this.wifiLock && !LockPatternActivity.this.bluetoothLock) {
                    if (LockPatternActivity.this.fromWindowDetector) {
                        // Removing the package lets the detecting service know this app is
                        // unlocked, so the lock is not shown again at once.
                        WindowChangeDetectingService.locked_list.remove(LockPatternActivity.this.packName);
                    } else if (MyAppLockService.pack != null && MyAppLockService.locked_list != null) {
                        MyAppLockService.locked_list.remove(LockPatternActivity.this.packName);
                    }
                }
                LockPatternActivity.this.finish();
                LockPatternActivity.this.overridePendingTransition(0, 0);
            }

            public void onAnimationCancel(Animator animator) {
                LockPatternActivity.this.mainLayout.setVisibility(View.GONE);
                // In the cancel case, the window-detector list is cleared for every target, and
                // the Wi-Fi/Bluetooth check applies only to MyAppLockService's list.
                if (LockPatternActivity.this.fromWindowDetector) {
                    WindowChangeDetectingService.locked_list.remove(LockPatternActivity.this.packName);
                } else if (MyAppLockService.pack != null && MyAppLockService.locked_list != null
                        && !LockPatternActivity.this.wifiLock && !LockPatternActivity.this.bluetoothLock) {
                    MyAppLockService.locked_list.remove(LockPatternActivity.this.packName);
                }
                LockPatternActivity.this.finish();
                LockPatternActivity.this.overridePendingTransition(0, 0);
            }

            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    /**
     * Create flow entry for a finished drawing. Too few dots shows the Wrong state and a plural
     * message, e.g. with a minimum of 4, a 3-dot drawing is rejected. Otherwise a pattern already
     * in the intent means this is the confirming drawing.
     */
    private void doCheckAndCreatePattern(List<LockPatternView.Cell> pattern) {
        if (pattern.size() < this.mMinWiredDots) {
            this.mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            this.mTextInfo.setText(getResources().getQuantityString(R.plurals.alp_42447968_pmsg_connect_x_dots, this.mMinWiredDots, Integer.valueOf(this.mMinWiredDots)));
            this.mLockPatternView.postDelayed(this.mLockPatternViewReloader, DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
        } else if (getIntent().hasExtra(EXTRA_PATTERN)) {
            // The second drawing is compared with the first, which is held in the intent.
            this.mLoadingView = new VerifyPatternTask(this, this.mViewGroupProgressBar, pattern);
            this.mLoadingView.execute();
        } else {
            // The first drawing is encoded and stored for the confirmation step.
            this.mLoadingView = new CreatePatternTask(this, this.mViewGroupProgressBar, pattern);
            this.mLoadingView.execute();
        }
    }

    /**
     * A null list is ignored, so no task starts and no attempt is counted.
     */
    private void doComparePattern(List<LockPatternView.Cell> pattern) {
        if (pattern != null) {
            this.mLoadingView = new ComparePatternTask(this, this.mViewGroupProgressBar, pattern);
            this.mLoadingView.execute();
        }
    }

    /**
     * Fingerprint success path: restores Wi-Fi or Bluetooth as ComparePatternTask does, then
     * closes the screen.
     */
    @SuppressLint({"WifiManagerLeak"})
    private void exitFromFinger() {
        try {
            if (this.wifiLock) {
                this.editor.putBoolean("wifiDisabled", false);
                this.editor.commit();
                ((WifiManager) getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            } else if (this.bluetoothLock) {
                this.editor.putBoolean("btDisabled", false);
                this.editor.commit();
                BluetoothAdapter.getDefaultAdapter().enable();
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "not able to start " + (this.wifiLock ? "WiFi" : "Bluetooth"), Toast.LENGTH_LONG).show();
        }
        // Posted to the layout's queue so the animation starts after layout, when the view has a
        // size. If the animation throws, the same list removal and finish are done directly with a
        // fade-out.
        this.mainLayout.post(new TimerTask() {

            @Override
            public void run() {
                try {
                    LockPatternActivity.this.circularRevealActivity(LockPatternActivity.this.mainLayout);
                } catch (Exception e) {
                    if (!LockPatternActivity.this.wifiLock && !LockPatternActivity.this.bluetoothLock) {
                        if (LockPatternActivity.this.fromWindowDetector) {
                            WindowChangeDetectingService.locked_list.remove(LockPatternActivity.this.packName);
                        } else if (MyAppLockService.pack != null && MyAppLockService.locked_list != null) {
                            MyAppLockService.locked_list.remove(LockPatternActivity.this.packName);
                        }
                    }
                    LockPatternActivity.this.finish();
                    LockPatternActivity.this.overridePendingTransition(0, R.anim.lock_fade_out);
                }
            }
        });
    }

    /**
     * Reports a non-OK outcome through setResult, then the ResultReceiver, then the "cancelled"
     * PendingIntent, and finishes. The retry count is sent only in the compare flow.
     */
    private void finishWithNegativeResult(int resultCode) {
        if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            this.mIntentResult.putExtra(EXTRA_RETRY_COUNT, this.mRetryCount);
        }
        setResult(resultCode, this.mIntentResult);
        ResultReceiver resultReceiver = (ResultReceiver) getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            // The receiver gets a null bundle outside the compare flow.
            Bundle bundle = null;
            if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
                bundle = new Bundle();
                bundle.putInt(EXTRA_RETRY_COUNT, this.mRetryCount);
            }
            resultReceiver.send(resultCode, bundle);
        }
        PendingIntent pendingIntent = (PendingIntent) getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_CANCELLED);
        if (pendingIntent != null) {
            try {
                // The result intent goes along with the PendingIntent, so its receiver sees the
                // same extras as setResult.
                pendingIntent.send(this, resultCode, this.mIntentResult);
            } catch (Throwable t) {
                Log.e(CLASSNAME, "Error sending PendingIntent: " + pendingIntent, t);
            }
        }
        finish();
    }

    /**
     * Reports success. For create, the result carries the encoded pattern. Otherwise it carries
     * the attempt count, e.g. two misses then a success gives 3, and the target package is
     * released from its locked list.
     */
    private void finishWithResultOk(char[] pattern) {
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            this.mIntentResult.putExtra(EXTRA_PATTERN, pattern);
        } else {
            this.mIntentResult.putExtra(EXTRA_RETRY_COUNT, this.mRetryCount + 1);
            if (this.packName != null) {
                if (this.fromWindowDetector) {
                    WindowChangeDetectingService.locked_list.remove(this.packName);
                } else {
                    // Outside the window detector, the package is released by broadcasting the
                    // action "<this package>.removeapp" with the package name as an extra.
                    Intent i = new Intent(getPackageName() + ".removeapp");
                    i.putExtra("packName", this.packName);
                    sendBroadcast(i);
                }
            }
        }
        setResult(RESULT_OK, this.mIntentResult);
        ResultReceiver resultReceiver = (ResultReceiver) getIntent().getParcelableExtra(EXTRA_RESULT_RECEIVER);
        if (resultReceiver != null) {
            // Here the receiver always gets a bundle, holding either the pattern or the attempt
            // count.
            Bundle bundle = new Bundle();
            if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
                bundle.putCharArray(EXTRA_PATTERN, pattern);
            } else {
                bundle.putInt(EXTRA_RETRY_COUNT, this.mRetryCount + 1);
            }
            resultReceiver.send(RESULT_OK, bundle);
        }
        PendingIntent pendingIntent = (PendingIntent) getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_OK);
        if (pendingIntent != null) {
            try {
                pendingIntent.send(this, RESULT_OK, this.mIntentResult);
            } catch (Throwable t) {
                Log.e(CLASSNAME, "Error sending PendingIntent: " + pendingIntent, t);
            }
        }
        // Also removes MyAppLockService's current package from its list; any exception, such as a
        // null list, is ignored.
        try {
            MyAppLockService.locked_list.remove(MyAppLockService.pack);
        } catch (Exception e) {
        }
        finish();
    }

    /**
     * Builds or rebuilds the screen; onConfigurationChanged calls it again. The text and button
     * state are read before setContentView replaces the views, so the create and compare flows can
     * restore them.
     */
    @TargetApi(21)
    private void initContentView() {
        CharSequence prevInfoText = this.mTextInfo != null ? this.mTextInfo.getText() : null;
        Boolean prevButtonEnabled = this.mBtnConfirm != null ? Boolean.valueOf(this.mBtnConfirm.isEnabled()) : null;
        LockPatternView.DisplayMode prevPatternDisplayMode = this.mLockPatternView != null ? this.mLockPatternView.getDisplayMode() : null;
        List<LockPatternView.Cell> prevPattern = this.mLockPatternView != null ? this.mLockPatternView.getPattern() : null;
        // From API 21, the window draws its own system bar backgrounds so the status bar can be
        // set to black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
        setContentView(R.layout.alp_42447968_lock_pattern_activity);
        this.packName = getIntent().getStringExtra("packName");
        // The app icon and label load in the background; without a package the info row is hidden.
        if (this.packName != null) {
            new loadAppIcon(this.packName).execute();
        } else {
            findViewById(R.id.llAppInfo).setVisibility(View.GONE);
        }
        UI.adjustDialogSizeForLargeScreens(getWindow());
        // The custom background is read from lock_bg.jpg in the files directory only when
        // "isBackground" is on. If reading fails, background keeps its last value, which is null
        // on the first load.
        File imgFile = new File(getFilesDir() + "/lock_bg.jpg");
        ImageView imgView = findViewById(R.id.imageView1);
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("isBackground", false)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(imgFile)) {
                this.background = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imgView.setImageBitmap(this.background);
        }
        this.mTextInfo = (TextView) findViewById(R.id.alp_42447968_textview_info);
        this.mLockPatternView = (LockPatternView) findViewById(R.id.alp_42447968_view_lock_pattern);
        this.mFooter = findViewById(R.id.alp_42447968_viewgroup_footer);
        this.mBtnCancel = (Button) findViewById(R.id.alp_42447968_button_cancel);
        this.mBtnConfirm = (Button) findViewById(R.id.alp_42447968_button_confirm);
        this.mViewGroupProgressBar = findViewById(R.id.alp_42447968_view_group_progress_bar);
        this.mViewGroupProgressBar.setOnClickListener(this.mViewGroupProgressBarOnClickListener);
        // On large and extra-large screens, the grid is given a fixed square size from resources
        // instead of the layout's size.
        int screenLayoutSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenLayoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int size = getResources().getDimensionPixelSize(R.dimen.alp_42447968_lockpatternview_size);
            ViewGroup.LayoutParams lp = this.mLockPatternView.getLayoutParams();
            lp.width = size;
            lp.height = size;
            this.mLockPatternView.setLayoutParams(lp);
        }
        // Haptic feedback follows the system setting; any error reading it leaves feedback off.
        boolean tactileFeedbackEnabled = false;
        try {
            if (Settings.System.getInt(getContentResolver(), "haptic_feedback_enabled", 0) != 0) {
                tactileFeedbackEnabled = true;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        this.mLockPatternView.setTactileFeedbackEnabled(tactileFeedbackEnabled);
        // Stealth mode (which hides the drawn path) is never used for the captcha, whatever the
        // setting.
        if (this.mStealthMode && !ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
            this.mLockPatternView.setInStealthMode(true);
        } else {
            this.mLockPatternView.setInStealthMode(false);
        }
        this.mLockPatternView.setOnPatternListener(this.mLockPatternViewListener);
        if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
            this.mBtnCancel.setOnClickListener(this.mBtnCancelOnClickListener);
            this.mBtnConfirm.setOnClickListener(this.mBtnConfirmOnClickListener);
            this.mBtnCancel.setVisibility(View.VISIBLE);
            this.mFooter.setVisibility(View.VISIBLE);
            // prevInfoText is null on the first build, so the opening prompt is used; on rebuilds
            // the earlier text is kept.
            if (prevInfoText == null) {
                this.mTextInfo.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
            } else {
                this.mTextInfo.setText(prevInfoText);
            }
            // Null only on the first build; later builds keep the step the user had reached.
            if (this.mBtnOkCmd == null) {
                this.mBtnOkCmd = ButtonOkCommand.CONTINUE;
            }
            switch (this.mBtnOkCmd) {
                case CONTINUE:
                    this.mBtnConfirm.setText(R.string.alp_42447968_cmd_continue);
                    break;
                case DONE:
                    this.mBtnConfirm.setText(R.string.alp_42447968_cmd_confirm);
                    break;
            }
            // Null on the first build, so the layout's default enabled state stands.
            if (prevButtonEnabled != null) {
                this.mBtnConfirm.setEnabled(prevButtonEnabled.booleanValue());
            }
        } else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            // isEmpty covers both null and "", so the first build shows the unlock or "old
            // pattern" prompt.
            if (TextUtils.isEmpty(prevInfoText)) {
                if (this.fromReset) {
                    this.mTextInfo.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                } else {
                    this.mTextInfo.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            } else {
                this.mTextInfo.setText(prevInfoText);
            }
            // The confirm button becomes "forgot pattern" only when the caller supplied a
            // PendingIntent for it.
            if (getIntent().hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) {
                this.mBtnConfirm.setOnClickListener(this.mBtnConfirmOnClickListener);
                this.mBtnConfirm.setText(R.string.alp_42447968_cmd_forgot_pattern);
                this.mBtnConfirm.setEnabled(true);
                this.mFooter.setVisibility(View.VISIBLE);
            }
        } else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
            this.mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            // The captcha is generated once and kept in the intent, so rebuilds and
            // ComparePatternTask all use the same cells.
            if (!getIntent().hasExtra(EXTRA_PATTERN)) {
                getIntent().putParcelableArrayListExtra(EXTRA_PATTERN, LockPatternUtils.genCaptchaPattern(this.mCaptchaWiredDots));
            } else {
                getIntent().getParcelableArrayListExtra(EXTRA_PATTERN);
            }
        }
    }

    /**
     * For each setting, a meta-data key on this activity's manifest entry overrides the value in
     * AlpSettings, and numeric values go through the matching validate method. Called once from
     * onCreate, before the views are built.
     */
    private void loadSettings() {
        Bundle metaData = null;
        try {
            // If the lookup fails, metaData stays null and every setting comes from AlpSettings.
            metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (metaData == null || !metaData.containsKey("minWiredDots")) {
            this.mMinWiredDots = AlpSettings.Display.getMinWiredDots(this);
        } else {
            this.mMinWiredDots = AlpSettings.Display.validateMinWiredDots(this, metaData.getInt("minWiredDots"));
        }
        if (metaData == null || !metaData.containsKey("maxRetries")) {
            this.mMaxRetries = AlpSettings.Display.getMaxRetries(this);
        } else {
            this.mMaxRetries = AlpSettings.Display.validateMaxRetries(this, metaData.getInt("maxRetries"));
        }
        if (metaData == null || !metaData.containsKey("autoSavePattern")) {
            this.mAutoSave = AlpSettings.Security.isAutoSavePattern(this);
        } else {
            this.mAutoSave = metaData.getBoolean("autoSavePattern");
        }
        if (metaData == null || !metaData.containsKey("captchaWiredDots")) {
            this.mCaptchaWiredDots = AlpSettings.Display.getCaptchaWiredDots(this);
        } else {
            this.mCaptchaWiredDots = AlpSettings.Display.validateCaptchaWiredDots(this, metaData.getInt("captchaWiredDots"));
        }
        if (metaData == null || !metaData.containsKey("stealthMode")) {
            this.mStealthMode = AlpSettings.Display.isStealthMode(this);
        } else {
            this.mStealthMode = metaData.getBoolean("stealthMode");
        }
        char[] encrypterClass;
        if (metaData == null || !metaData.containsKey("encrypterClass")) {
            encrypterClass = AlpSettings.Security.getEncrypterClass(this);
        } else {
            encrypterClass = metaData.getString("encrypterClass").toCharArray();
        }
        // The class is loaded by name and created with its no-argument constructor. Any failure
        // leaves mEncrypter null, so patterns fall back to SHA-1.
        if (encrypterClass != null) {
            try {
                this.mEncrypter = (Encrypter) Class.forName(new String(encrypterClass), false, getClassLoader()).newInstance();
            } catch (Throwable t) {
                new InvalidAlgorithmParameterException();
            }
        }
    }

    /**
     * Calls a public startActivityForResult(Intent, int) by reflection, so the caller can be any
     * object that has that method, not only an Activity. Any failure is logged and rethrown as a
     * RuntimeException.
     */
    public static void callStartActivityForResult(Object caller, Intent intent, int requestCode) {
        try {
            Method startActivityForResult = caller.getClass().getMethod("startActivityForResult", new Class[]{Intent.class, Integer.TYPE});
            startActivityForResult.setAccessible(true);
            startActivityForResult.invoke(caller, new Object[]{intent, Integer.valueOf(requestCode)});
        } catch (Throwable t) {
            Log.e(CLASSNAME, t.getMessage(), t);
            throw new RuntimeException(t);
        }
    }

    /**
     * With a null savedPattern, no extra is added and ComparePatternTask reads the pattern from
     * AlpSettings instead.
     */
    public static Intent newIntentToComparePattern(Context context, char[] savedPattern) {
        Intent intent = new Intent(ACTION_COMPARE_PATTERN, null, context, LockPatternActivity.class);
        if (savedPattern != null) {
            intent.putExtra(EXTRA_PATTERN, savedPattern);
        }
        return intent;
    }

    public static Intent newIntentToCreatePattern(Context context) {
        return new Intent(ACTION_CREATE_PATTERN, null, context, LockPatternActivity.class);
    }

    public static Intent newIntentToVerifyCaptcha(Context context) {
        return new Intent(ACTION_VERIFY_CAPTCHA, null, context, LockPatternActivity.class);
    }

    /**
     * Returns a new bitmap turned by angle degrees about the origin, with filtering, covering the
     * whole source.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static void startToComparePattern(Object caller, Context context, int requestCode, char[] savedPattern) {
        callStartActivityForResult(caller, newIntentToComparePattern(context, savedPattern), requestCode);
    }

    public static void startToCreatePattern(Object caller, Context context, int requestCode) {
        callStartActivityForResult(caller, newIntentToCreatePattern(context), requestCode);
    }

    public static void startToVerifyCaptcha(Object caller, Context context, int requestCode) {
        callStartActivityForResult(caller, newIntentToVerifyCaptcha(context), requestCode);
    }

    /**
     * Gets an AES/CBC/PKCS7 cipher and initialises it for encryption with the key under KEY_NAME.
     * It needs generateKey to have set keyStore first. An unusable key gives a toast and false; a
     * missing algorithm is rethrown as a RuntimeException.
     */
    @TargetApi(23)
    public boolean cipherInit() {
        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            try {
                this.keyStore.load(null);
                this.cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) this.keyStore.getKey(KEY_NAME, null));
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Failed to init Cipher", Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }
    }

    /**
     * Creates the keystore AES key under KEY_NAME, for CBC with PKCS7 padding, that can be used
     * only after user authentication. The fingerprint CryptoObject is built on it.
     */
    @SuppressLint({"WrongConstant"})
    @TargetApi(23)
    public void generateKey() {
        try {
            // If the keystore cannot be obtained, keyStore stays null, and the load below then
            // ends in a RuntimeException.
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            this.keyStore.load(null);
            this.keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, 3).setBlockModes("CBC").setUserAuthenticationRequired(true).setEncryptionPaddings("PKCS7Padding").build());
            this.keyGenerator.generateKey();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the background picker reports OK, lock_bg.jpg is decoded again so the new image
        // shows at once.
        if (requestCode == REQ_THEME_CHANGED && resultCode == RESULT_OK) {
            File imgFile = new File(getFilesDir() + "/lock_bg.jpg");
            ImageView imgView = findViewById(R.id.imageView1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (FileInputStream in = new FileInputStream(imgFile)) {
                this.background = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }
            imgView.setImageBitmap(this.background);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // From the lock screen, the home screen is started first, so backing out does not show the
        // locked app; super then finishes this activity.
        if (this.fromLock) {
            Intent startMain = new Intent("android.intent.action.MAIN");
            startMain.addCategory("android.intent.category.HOME");
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the views for the new configuration; the state the create flow needs is kept in
        // fields and the intent.
        initContentView();
    }

    /**
     * Setup order matters. Intent flags and the stealth preference are written before loadSettings
     * reads them, the result intent exists before any finish path, and initContentView runs before
     * the layout views are looked up below.
     */
    @RequiresApi(api = 23)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces pattern auto-save on in the settings before loadSettings reads it.
        AlpSettings.Security.setAutoSavePattern(this, true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.fromReset = getIntent().getBooleanExtra("fromReset", false);
        // The stealth preference is overwritten from the intent on each launch, defaulting to off.
        AlpSettings.Display.setStealthMode(this, getIntent().getBooleanExtra("isStealthMode", false));
        this.fromLock = getIntent().getBooleanExtra("isFromLock", false);
        this.fromWindowDetector = getIntent().getBooleanExtra("fromAccess", false);
        loadSettings();
        this.mIntentResult = new Intent();
        // The default result is CANCELED, so a screen that closes without a decision reports a
        // cancel.
        setResult(RESULT_CANCELED, this.mIntentResult);
        initContentView();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "isMute" defaults to true, and in that case the photo code never touches the system
        // stream.
        this.muted = this.preferences.getBoolean("isMute", true);
        this.editor = this.preferences.edit();
        this.wifiLock = getIntent().getBooleanExtra("wifiLock", false);
        this.bluetoothLock = getIntent().getBooleanExtra("btLock", false);
        this.selfieDirectory = getFilesDir() + "/selfieVault/";
        // With the default of 1, the first wrong attempt triggers a photo.
        this.tryCount = this.preferences.getInt("tryCount", 1);
        this.mainLayout = (RelativeLayout) findViewById(R.id.rll_main);
        // The screen size is kept for SaveSelfieTask's downsampling.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.width = dm.widthPixels;
        this.height = dm.heightPixels;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Boolean watchCustomColor = Boolean.valueOf(mPrefs.getBoolean("clr1", false));
        int watchColor = mPrefs.getInt("clr", 0);
        // With the "clr1" preference on, a solid colour from "clr" replaces any background image
        // set by initContentView.
        if (watchCustomColor.booleanValue()) {
            ImageView imgView = findViewById(R.id.imageView1);
            imgView.setImageBitmap(null);
            imgView.setBackgroundColor(watchColor);
        }
        // Fingerprint unlock is offered only on the lock screen with "isFinger" on. It needs
        // hardware, a secure keyguard and at least one enrolled finger; otherwise a toast
        // explains, and the pattern remains the only way in.
        if (this.preferences.getBoolean("isFinger", false) && this.fromLock) {
            this.keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            this.fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (!this.fingerprintManager.isHardwareDetected()) {
                Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
            } else if (!this.keyguardManager.isKeyguardSecure() || !this.fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
            } else {
                // The key must exist before cipherInit loads it; if cipherInit fails, no listener
                // starts.
                generateKey();
                if (cipherInit()) {
                    this.cryptoObject = new FingerprintManager.CryptoObject(this.cipher);
                    this.fingerprintHandler = new FingerprintHandler(this);
                    this.fingerprintHandler.startAuth(this.fingerprintManager, this.cryptoObject, new FingerprintHandler.onFingerScanListener() {

                        // Failed scans are ignored; only a success ends the screen, through
                        // exitFromFinger.
                        @Override
                        public void onAuthFailed() {
                        }

                        @Override
                        public void onAuthSucceed() {
                            LockPatternActivity.this.exitFromFinger();
                        }
                    });
                }
            }
        }
        // With "isFakeCover" on, a cover made to look like a crash message naming the target is
        // inflated over the lock. A long enough rightward swipe hides it; short taps are handled
        // by the click listener.
        if (this.preferences.getBoolean("isFakeCover", false) && this.fromLock) {
            View view = ((ViewStub) findViewById(R.id.stub1)).inflate();
            String appName = "App";
            if (this.wifiLock) {
                appName = "Wifi";
            } else if (this.bluetoothLock) {
                appName = "Bluetooth";
            } else {
                try {
                    appName = (String) getPackageManager().getApplicationInfo(this.packName, 0).loadLabel(getPackageManager());
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            ((TextView) view.findViewById(R.id.textView1)).setText("Unfortunately, " + appName + " has stopped");
            final FrameLayout fakeFrame = view.findViewById(R.id.fra);
            // Posted so the frame has been laid out; e.g. a 1080 px wide frame gives maxWidth 486.
            fakeFrame.post(new TimerTask() {

                @Override
                public void run() {
                    LockPatternActivity.this.maxWidth = (fakeFrame.getWidth() * 45) / 100;
                }
            });
            fakeFrame.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The first tap only shows the swipe hint and records that it was shown; later
                    // taps act as back.
                    if (LockPatternActivity.this.preferences.getBoolean("isFirstFake", true)) {
                        Toast.makeText(LockPatternActivity.this.getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_LONG).show();
                        LockPatternActivity.this.editor.putBoolean("isFirstFake", false);
                        LockPatternActivity.this.editor.commit();
                        return;
                    }
                    LockPatternActivity.this.onBackPressed();
                }
            });
            fakeFrame.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            LockPatternActivity.this.firstX = (int) event.getX();
                            // If layout has not yet set a usable maxWidth (below 50), 200 px is
                            // used.
                            if (LockPatternActivity.this.maxWidth < 50) {
                                LockPatternActivity.this.maxWidth = 200;
                                break;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            LockPatternActivity.this.lastX = (int) event.getX();
                            // Example with maxWidth 486: a 500 px swipe hides the cover; a 300 px
                            // swipe is consumed, so no click fires and the cover stays; a 20 px
                            // move returns false, so the click listener runs.
                            if (LockPatternActivity.this.lastX - LockPatternActivity.this.firstX >= LockPatternActivity.this.maxWidth) {
                                // A long enough swipe hides the whole fake crash cover
                                view.setVisibility(View.GONE);
                                return true;
                            } else if (LockPatternActivity.this.lastX - LockPatternActivity.this.firstX >= 50) {
                                return true;
                            }
                            break;
                    }
                    return false;
                }
            });
        }
        // The theme icon opens the background picker, and onActivityResult handles its reply.
        findViewById(R.id.rlThemeIcon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(LockPatternActivity.this.getApplicationContext(), BackGroundsActivity.class);
                i.putExtra("fromLock", true);
                LockPatternActivity.this.startActivityForResult(i, REQ_THEME_CHANGED);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling the running task stops its onPostExecute from acting on a destroyed screen.
        if (this.mLoadingView != null) {
            this.mLoadingView.cancel(true);
        }
        try {
            // The camera is released here so other apps can open it; errors are ignored, since the
            // activity is going away anyway.
            if (this.camera != null) {
                this.camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back in the compare flow is handled here; every other key, and Back in the other
        // flows, goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || !ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
            return super.onKeyDown(keyCode, event);
        }
        if (this.mLoadingView != null) {
            this.mLoadingView.cancel(true);
        }
        // From the lock screen, the home screen is shown before the cancel result is reported.
        if (this.fromLock) {
            onBackPressed();
        }
        finishWithNegativeResult(RESULT_CANCELED);
        return true;
    }

    @Override
    public void onPause() {
        // Scanning stops while the screen is hidden, and onResume starts it again.
        if (this.fingerprintHandler != null && this.fingerprintHandler.mListener != null) {
            this.fingerprintHandler.stopListening();
        }
        overridePendingTransition(0, R.anim.lock_fade_out);
        super.onPause();
    }

    @Override
    public void onResume() {
        overridePendingTransition(0, 0);
        // Authentication restarts with a new listener, again ending the screen through
        // exitFromFinger on success.
        if (this.fingerprintHandler != null && this.fingerprintHandler.mListener != null) {
            this.fingerprintHandler.resumeListening();
            this.fingerprintHandler.startAuth(this.fingerprintManager, this.cryptoObject, new FingerprintHandler.onFingerScanListener() {

                @Override
                public void onAuthFailed() {
                }

                @Override
                public void onAuthSucceed() {
                    LockPatternActivity.this.exitFromFinger();
                }
            });
        }
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before API 11 only, a touch that starts outside the window, beyond the touch slop,
        // cancels the screen the way a dialog closes on an outside tap.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && event.getAction() == MotionEvent.ACTION_DOWN && getWindow().peekDecorView() != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int slop = ViewConfiguration.get(this).getScaledWindowTouchSlop();
            View decorView = getWindow().getDecorView();
            if (x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop) {
                finishWithNegativeResult(RESULT_CANCELED);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts autofocus, whose callback takes the picture. With no camera open this throws, and the
     * caller in captureSelfie unmutes the stream again.
     */
    public void takeFocusedPicture() {
        this.camera.autoFocus(this.autoFocusCallback);
    }

    /**
     * Connects the grid's drawing events to the current flow's prompts and tasks.
     */
    public class PatternEventListener implements LockPatternView.OnPatternListener {
        public PatternEventListener() {
        }

        @Override
        public void onPatternStart() {
            // A new drawing cancels any pending clear from the previous wrong attempt.
            LockPatternActivity.this.mLockPatternView.removeCallbacks(LockPatternActivity.this.mLockPatternViewReloader);
            LockPatternActivity.this.mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_release_finger_when_done);
                LockPatternActivity.this.mBtnConfirm.setEnabled(false);
                // Starting a new drawing at the CONTINUE step discards any stored first pattern,
                // so the new drawing becomes the first one.
                if (LockPatternActivity.this.mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    LockPatternActivity.this.getIntent().removeExtra(LockPatternActivity.EXTRA_PATTERN);
                }
            } else if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                if (LockPatternActivity.this.fromReset) {
                    LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                } else {
                    LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            } else if (LockPatternActivity.ACTION_VERIFY_CAPTCHA.equals(LockPatternActivity.this.getIntent().getAction())) {
                LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        }

        @Override
        public void onPatternCleared() {
            // A pending clear is dropped, because the grid is already empty.
            LockPatternActivity.this.mLockPatternView.removeCallbacks(LockPatternActivity.this.mLockPatternViewReloader);
            if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                LockPatternActivity.this.mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                LockPatternActivity.this.mBtnConfirm.setEnabled(false);
                // At CONTINUE the first drawing is discarded; at DONE it is kept and the user is
                // asked to redraw.
                if (LockPatternActivity.this.mBtnOkCmd == ButtonOkCommand.CONTINUE) {
                    LockPatternActivity.this.getIntent().removeExtra(LockPatternActivity.EXTRA_PATTERN);
                    LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
                    return;
                }
                LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            } else if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                LockPatternActivity.this.mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                if (LockPatternActivity.this.fromReset) {
                    LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
                } else {
                    LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
                }
            } else if (LockPatternActivity.ACTION_VERIFY_CAPTCHA.equals(LockPatternActivity.this.getIntent().getAction())) {
                LockPatternActivity.this.mTextInfo.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                LockPatternActivity.this.doCheckAndCreatePattern(pattern);
            } else if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(LockPatternActivity.this.getIntent().getAction())) {
                LockPatternActivity.this.doComparePattern(pattern);
            } else if (LockPatternActivity.ACTION_VERIFY_CAPTCHA.equals(LockPatternActivity.this.getIntent().getAction())) {
                // While the captcha is being shown in Animate mode, drawings are ignored.
                if (!LockPatternView.DisplayMode.Animate.equals(LockPatternActivity.this.mLockPatternView.getDisplayMode())) {
                    LockPatternActivity.this.doComparePattern(pattern);
                }
            }
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }
    }

    /**
     * Loads the target's icon in the background and puts the label on screen. Wi-Fi and Bluetooth
     * use bundled drawables and fixed names.
     */
    @TargetApi(16)
    public class loadAppIcon extends AsyncTask<Void, Void, Drawable> {
        public String packageName;

        public loadAppIcon(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public Drawable doInBackground(Void... voids) {
            // Wi-Fi and Bluetooth return a bundled drawable without any package lookup.
            if (LockPatternActivity.this.wifiLock) {
                return LockPatternActivity.this.getResources().getDrawable(R.drawable.wifi);
            }
            if (LockPatternActivity.this.bluetoothLock) {
                return LockPatternActivity.this.getResources().getDrawable(R.drawable.bluetooth);
            }
            try {
                final ApplicationInfo ai = LockPatternActivity.this.getPackageManager().getApplicationInfo(this.packageName, 0);
                // The label is set through runOnUiThread, because views must not be touched from
                // doInBackground.
                LockPatternActivity.this.runOnUiThread(new TimerTask() {

                    @Override
                    public void run() {
                        String appName = LockPatternActivity.this.wifiLock ? "Wifi" : LockPatternActivity.this.bluetoothLock ? "Bluetooth" : (String) ai.loadLabel(LockPatternActivity.this.getPackageManager());
                        ((TextView) LockPatternActivity.this.findViewById(R.id.tvAppName)).setText(appName);
                    }
                });
                return ai.loadIcon(LockPatternActivity.this.getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                // For an unknown package, null is returned, the icon view is left as it is, and
                // the label is not set.
                return null;
            }
        }

        @Override
        public void onPostExecute(Drawable drawable) {
            // The app icon is set as the view's background.
            if (drawable != null) {
                ((ImageView) LockPatternActivity.this.findViewById(R.id.ivAppIcon)).setBackgroundDrawable(drawable);
            }
            // Wi-Fi and Bluetooth also get a fixed name and their drawable as the image.
            if (LockPatternActivity.this.wifiLock) {
                ((TextView) LockPatternActivity.this.findViewById(R.id.tvAppName)).setText("Wifi");
                ((ImageView) LockPatternActivity.this.findViewById(R.id.ivAppIcon)).setImageDrawable(LockPatternActivity.this.getResources().getDrawable(R.drawable.wifi));
            } else if (LockPatternActivity.this.bluetoothLock) {
                ((TextView) LockPatternActivity.this.findViewById(R.id.tvAppName)).setText("Bluetooth");
                ((ImageView) LockPatternActivity.this.findViewById(R.id.ivAppIcon)).setImageDrawable(LockPatternActivity.this.getResources().getDrawable(R.drawable.bluetooth));
            }
            super.onPostExecute(drawable);
        }
    }
}
