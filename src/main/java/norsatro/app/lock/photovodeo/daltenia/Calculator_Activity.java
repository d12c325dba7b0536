/*
 * Turns a working calculator into a password prompt: when the display text equals the stored
 * password the user is sent to MainActivity, and when it equals that password reversed, to
 * ListApplicationActivity. onCreate loads preferences, binds the views, sets up ads, a text
 * watcher on the display, a first-run password setup through startActivityForResult, and optional
 * fingerprint unlock backed by an AndroidKeyStore AES key. The operator handlers share running
 * totals (result, lastResult, quotient, divideCount, lastOperator, currentInput), and each one
 * first settles the pending operator through onClickListenerEqual before recording its own. Shake
 * unlock depends on a "pass_shake" preference that is set when the password is typed, together
 * with the static ShakeDetector, which counts threshold crossings on each axis. A colour dialog
 * recolours the answer panel and saves the choice.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import calculator.applock.ListApplicationActivity;

import com.daltenia.Adapter.Color_Adapter;
import com.daltenia.PatternLock.FingerprintHandler;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.material.widget.PaperButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class Calculator_Activity extends Activity {
	/**
	 * Default shared preferences for the app context; it is reassigned to the same store several
	 * times and holds mpass, shake, needEqual, isFirstTime, isFinger, isFirstFinger, pass_shake,
	 * shake_sen and CalcColor.
	 */
	public SharedPreferences preferences;
	public TextView tempText;
	/**
	 * Number parsed from the display when an operator is pressed; it falls back to 0 when the text
	 * cannot be parsed, for example when the display shows only "-".
	 */
	public float operand;
	/**
	 * Stays 0 until the first division after a reset. It decides whether quotient becomes operand
	 * / quotient (the first division, where quotient is 1, so the typed number is kept) or
	 * quotient / operand.
	 */
	public int divideCount;
	/**
	 * Pending operator: '+', '-', '*' or '/'. It becomes '=' after equals and ' ' after a reset,
	 * and starts as the char default. A digit typed while it is '=' resets the calculator first.
	 */
	public char lastOperator;
	public String lastText;
	public PaperButton digitButton0,digitButton1, digitButton2, digitButton3, digitButton4,
			digitButton5, digitButton6, digitButton7, digitButton8, digitButton9;
	public EditText answerEditText;
	public PaperButton plusButton, minusButton, multiplyButton, divideButton, deleteButton, resetButton;
	public ImageView equalButton;
	/**
	 * Running sum and difference. The minus handler treats 0 as "nothing accumulated yet".
	 */
	public Float result = 0.0f;
	/**
	 * lastResult is the product accumulator and starts at 1, so the first multiply yields the
	 * typed number. A quotient of 1 tells the divide handler that no division is in progress.
	 */
	public Float lastResult = 1.0f, quotient = 1.0f;
	/**
	 * Characters typed since the last operator. Every operator handler clears it, which is how a
	 * second operator press with no new digits is told apart.
	 */
	public String currentInput = "";
	public RelativeLayout answerLayout, colorBoxLayout;
	public Integer countOne = 0;
	public SensorManager senSensorManager;
	public Sensor senAccelerometer;
	public Exception exception;
	public Vibrator vibrator;
	public SharedPreferences.Editor editor;
	/**
	 * Loaded from "mpass" (default "0000") or from the setup result. reversedPassword is its
	 * character-reversed form, e.g. "1234" gives "4321", which opens the app lock instead of the
	 * locker.
	 */
	public String password;
	public String reversedPassword;
	/**
	 * When true, the text watcher does not unlock on a match; only pressing equals does, because
	 * onClickListenerEqual does its own comparison.
	 */
	public boolean needEqual;
	public Color_Adapter colorAdapter;
	public Dialog colorDialog;
	public Boolean shakeEnabled;
	/**
	 * Signed ARGB ints. The same array feeds both Color_Adapter and ColorItemClickListener, so a
	 * grid position picks the matching entry.
	 */
	public int[] colorPalette = {-14521120, -1092784, -1294214, -5552196, -12627531, -14575885, -10011977, -14273992, -8825528,
			-16611119, -16742021, -16757440, -13154481, -10453621, -16728876, -12434878, -10354454, -11922292, -6381922,
			-8825528, -2937041, -12756226, -12232092, -14983648, -37120, -10011977, -8708190, -16725933, -16540699,
			-720809, -769226, -16742021, -2818048, -16752540, -14606047, -16728155};

	private static String PRODUCT_ID="";
	private static String MERCHANT_ID;



	private static String LICENSE_KEY;

	public static void launchLocker(Calculator_Activity calculator) {
		calculator.openLocker();
	}

	public static void launchAppLock(Calculator_Activity calculator) {
		calculator.openAppLock();
	}
	
	/**
	 * Starts the application list with the grow and shrink transition, then finishes this screen
	 * so Back does not return to the calculator.
	 */
	private void openAppLock()
	{
		startActivity(new Intent(Calculator_Activity.this, ListApplicationActivity.class));
		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);
		finish();	
	}

	/**
	 * Besides opening MainActivity, this clears shake_sen and pass_shake, so a later shake is not
	 * treated as coming after a correct password.
	 */
	private void openLocker() {
		startActivity(new Intent(Calculator_Activity.this, MainActivity.class));

		overridePendingTransition(R.anim.grow_from_middle, R.anim.shrink_to_middle);

		preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
		editor = preferences.edit();
		editor.putBoolean("shake_sen",false);
		editor.putBoolean("pass_shake",false);
		editor.apply();
		
		finish();
	}

	/**
	 * Hands the bitmap to SaveBackgroundTask, which writes lock_bg.jpg off the main thread. The
	 * context argument is not read here.
	 */
	public void saveBackground(Context context, Bitmap bitmap) {
		Log.e(" bmp ", " : " + bitmap);
		new SaveBackgroundTask(bitmap).execute();
	}
	
	/****************for finger hand scanner*******************/
	private KeyStore keyStore;
	private KeyGenerator keyGenerator;
	/**
	 * Keystore alias shared by generateKey, which creates the key, and cipherInit, which reads it.
	 */
	private static final String KEY_NAME = "sample_key";
    private Cipher cipher;
    
    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;
    public FingerprintHandler fingerprintHandler;
    private FingerprintManager.CryptoObject cryptoObject;
    
    /**
     * Returns true once the AES/CBC/PKCS7 cipher is set for encryption with the keystore key. It
     * throws when the transformation is unavailable, and shows a toast and returns false on any
     * failure during init.
     */
    public boolean cipherInit() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (GeneralSecurityException exception) {
            throw new RuntimeException("Failed to get Cipher", exception);
        }

        try {

            // Loading AndroidKeyStore with a null stream is required before getKey can read
            // entries.
            keyStore.load(null);
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
            return true;
        } catch (Exception exception) {
            Toast.makeText(getApplicationContext(), "Faile to init cifer", Toast.LENGTH_LONG).show();
            return false;
        }
    }

	/**
	 * Creates the AES key under KEY_NAME with CBC and PKCS7 padding. Because
	 * setUserAuthenticationRequired is set, the key is usable only after the user authenticates,
	 * which is why the cipher is wrapped in a CryptoObject for the fingerprint handler.
	 */
	@TargetApi(Build.VERSION_CODES.M)
    public void generateKey() {

		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			keyStore.load(null);
			keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
					KeyProperties.PURPOSE_ENCRYPT |
							KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
					.build());
			keyGenerator.generateKey();
		} catch (NoSuchAlgorithmException |
				InvalidAlgorithmParameterException
				|CertificateException | IOException ex) {
			// The checked exception is kept in the exception field and then rethrown unchecked, so
			// a key-generation failure ends onCreate.
			exception=ex;
			throw new RuntimeException(exception);
		} catch (GeneralSecurityException e) {
        	throw new RuntimeException("Failed to get KeyGenerator instance", e);
		}
    }
	
	
	/******************* end **********************/
	
	public int requestCode=143;
	/**
	 * On success this clears isFirstTime with a synchronous commit, takes the new password from
	 * the "pass" extra, recomputes the reversed form, and creates the initial folders. Any other
	 * result for this request code finishes the activity, so the calculator cannot be used without
	 * a password.
	 */
	@Override
	public void onActivityResult(int requestCodeNew, int resultCode, Intent data) {
		if(requestCodeNew==requestCode && resultCode==RESULT_OK)
		{
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("isFirstTime", false);
			edit.commit();
			password=data.getStringExtra("pass");
			reversedPassword = new StringBuffer(password).reverse().toString();
			Toast.makeText(this, "Enter or Calculate password to open Locker", Toast.LENGTH_LONG).show();

			Utils.createInitialFolders(this);
		}
		else if(requestCodeNew==requestCode && resultCode!=RESULT_OK)
		{
			Toast.makeText(this, "You have to set password to start Application", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	public String digit0Text;

	/**
	 * After '=' the calculator resets first. When currentInput differs from the empty literal, the
	 * button's tag is appended; otherwise the entry starts as "0", so leading zeros do not pile
	 * up.
	 */
	public void onClickListener0(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);
		if (currentInput != "") {
			digit0Text = (String) digitButton0.getTag();
			currentInput += digit0Text;
			answerEditText.setText(currentInput);
		} else {
			currentInput = "0";
			answerEditText.setText("0");
		}
	}

	public String digit1Text1;

	/**
	 * Same pattern for digits 1 to 9: a reset after '=', then the button's tag text is appended to
	 * currentInput and shown. Because setText also fires the text watcher, a typed digit string
	 * can trigger unlock.
	 */
	public void onClickListener1(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);

		digit1Text1 = (String) digitButton1.getTag();
		currentInput += digit1Text1;
		answerEditText.setText(currentInput);
	}

	public String digit2Text1;

	public void onClickListener2(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);
		if (lastOperator == '=')
			onClickListenerEqual(equalButton);
		digit2Text1 = (String) digitButton2.getTag();
		currentInput += digit2Text1;
		answerEditText.setText(currentInput);
	}

	public String digit3Text1;

	public void onClickListener3(View view) {

		if (lastOperator == '=')
			onClickListenerReset(resetButton);

		digit3Text1 = (String) digitButton3.getTag();
		currentInput += digit3Text1;
		answerEditText.setText(currentInput);
	}

	public String digit4Text1;

	public void onClickListener4(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);

		digit4Text1 = (String) digitButton4.getTag();
		currentInput += digit4Text1;
		answerEditText.setText(currentInput);
	}

	public String digit5Text1;

	public void onClickListener5(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);

		digit5Text1 = (String) digitButton5.getTag();
		currentInput += digit5Text1;
		answerEditText.setText(currentInput);
	}

	public String digit6Text1;

	public void onClickListener6(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);

		digit6Text1 = (String) digitButton6.getTag();
		currentInput += digit6Text1;
		answerEditText.setText(currentInput);
	}

	public String digit7Text1;

	public void onClickListener7(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);

		digit7Text1 = (String) digitButton7.getTag();
		currentInput += digit7Text1;
		answerEditText.setText(currentInput);
	}

	public String digit8Text1;

	public void onClickListener8(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);

		digit8Text1 = (String) digitButton8.getTag();
		currentInput += digit8Text1;
		answerEditText.setText(currentInput);
	}

	public String digit9Text1;

	public void onClickListener9(View view) {
		if (lastOperator == '=')
			onClickListenerReset(resetButton);

		digit9Text1 = (String) digitButton9.getTag();
		currentInput += digit9Text1;
		answerEditText.setText(currentInput);
	}

	/**
	 * Settles a pending +, - or * first, then records '/' and parses the display. Trace after
	 * reset: type 8 and press ÷, and quotient = 8 / 1 = 8 with divideCount 1, then the display
	 * clears to "0". Type 2 and press =, and quotient = 8 / 2 = 4 and "4" is shown.
	 */
	public void onClickListenerDivide(View view) {
		if (lastOperator == '+')
			onClickListenerEqual(plusButton);
		else if (lastOperator == '-') {
			onClickListenerEqual(minusButton);
		} else if (lastOperator == '*') {
			onClickListenerEqual(multiplyButton);
		}
		lastOperator = '/';
		lastText = answerEditText.getText().toString();
		try {
			tempText.setText(answerEditText.getText().toString() + " "
					+ lastOperator);
			operand = Float.parseFloat(lastText);
		} catch (Exception ex) {
			Toast.makeText(this, "this calculation not possible",
					Toast.LENGTH_LONG).show();
			operand = 0;
		}
		if (currentInput != "" && quotient == 1.0f) {
			if (divideCount == 0) {
				quotient = operand / quotient;
				divideCount++;
			} else {
				quotient = quotient / operand;
			}
			// result and lastResult follow the quotient so that a following + or × continues from
			// it.
			lastResult = result = quotient;
			// Shows at most four decimals and no trailing zeros: 2.5 gives "2.5" and 1/3 gives
			// "0.3333".
			DecimalFormat df = new DecimalFormat("#.####");
			answerEditText.setText(df.format(quotient));
			currentInput = "";
		} else if (currentInput != "" && quotient != 1.0f) {

			try {
				quotient = quotient / operand;
			} catch (Exception ex) {
				Toast.makeText(this, "cant divide by zero", Toast.LENGTH_LONG)
						.show();
			}
			lastResult = result = quotient;
			DecimalFormat df = new DecimalFormat("#.####");
			answerEditText.setText(df.format(quotient));
			currentInput = "";
		} else {
			answerEditText.setText(lastText);
			currentInput = "";
		}
		tempText.setText(answerEditText.getText().toString() + " "
				+ lastOperator);
		// Only a real button press clears the display for the next operand. Chained calls from
		// onClickListenerEqual pass null, so the computed value stays visible for the password
		// check.
		if (view != null) {
			answerEditText.setText("0");
		}
	}

	/**
	 * Applies the pending operator with a null view, so its result stays on the display, then
	 * compares the display with the password and its reverse. Each operator handler calls this to
	 * settle the previous operator, so the comparison also runs during chained operations.
	 */
	public void onClickListenerEqual(View view) {

		if (lastOperator == '+') {
		
			onClickListenerPlus(null);
	} else if (lastOperator == '-') {
		
			onClickListenerMinus(null);
	} else if (lastOperator == '*') {
		
			onClickListenerMultiply(null);
	} else if (lastOperator == '/') {
		
			onClickListenerDivide(null);
	} 
		if(answerEditText.getText().toString().equals(password)) {
			openLocker();
		}
		else if(answerEditText.getText().toString().equals(reversedPassword))
		{
			openAppLock();
		}

		// When the display exactly equals this fixed literal, ResetActivity is opened and the
		// calculator finishes.
		if (answerEditText.getText().toString().equals("00112233")) {

			startActivity(new Intent(getApplicationContext(), ResetActivity.class));
			finish();
		}

		// Set last, so the next digit starts a fresh calculation, while a following operator
		// overwrites it.
		lastOperator = '=';

		tempText.setText("");

	}

	/**
	 * Trace after reset: type 9 and press −, and since result is 0 the typed number becomes result
	 * (9 − 0 = 9). Type 4 and press =, and result = 9 − 4 = 5.
	 */
	public void onClickListenerMinus(View view) {
		if (lastOperator == '+') {
			onClickListenerEqual(plusButton);
		} else if (lastOperator == '*') {
			onClickListenerEqual(multiplyButton);
		} else if (lastOperator == '/') {
			onClickListenerEqual(divideButton);
		}

		lastOperator = '-';
		lastText = answerEditText.getText().toString();
		try {
			operand = Float.parseFloat(lastText);
		} catch (Exception ex) {
			Toast.makeText(this, "this calculation not possible",
					Toast.LENGTH_LONG).show();
			operand = 0;
		}
		// With nothing accumulated and no entry, minus starts a negative number: currentInput
		// becomes "-", and the next digits give for example "-5".
		if (currentInput == "" && result == 0) {
			currentInput += "-";
		} else if (currentInput != "") {
			if (result == 0) {
				try {
					result = Float.parseFloat(currentInput) - result;
				} catch (Exception ex) {
					result = 0f;
					Toast.makeText(this, "this calculation not possible",
							Toast.LENGTH_LONG).show();
				}
				DecimalFormat df = new DecimalFormat("#.####");
				answerEditText.setText(df.format(result));
				// Keeps the product and quotient accumulators in step with the difference, so a
				// following × or ÷ starts from it.
				quotient = lastResult = result;
				currentInput = "";
			} else {
				try {
					result = result - Float.parseFloat(currentInput);
				} catch (Exception ex) {
					result = 0f;
					Toast.makeText(this, "this calculation not possible",
							Toast.LENGTH_LONG).show();
				}

				DecimalFormat df = new DecimalFormat("#.####");
				answerEditText.setText(df.format(result));
				quotient = lastResult = result;
				currentInput = "";
			}
		}

		tempText.setText(answerEditText.getText().toString() + " "
				+ lastOperator);
		if (view != null) {
			answerEditText.setText("0");
		}
	}

	/**
	 * Multiplies by the displayed value, not by currentInput. Trace: 2 + 3 × 4 =. Pressing ×
	 * settles + to give 5, so lastResult is 5. The entry 4 then gives 5 × 4 = 20, so evaluation
	 * runs strictly left to right.
	 */
	public void onClickListenerMultiply(View view) {
		if (lastOperator == '/') {
			onClickListenerEqual(divideButton);
		} else if (lastOperator == '+') {
			onClickListenerEqual(plusButton);
		} else if (lastOperator == '-') {
			onClickListenerEqual(minusButton);
		}

		lastOperator = '*';
		lastText = answerEditText.getText().toString();
		try {
			operand = Float.parseFloat(lastText);
		} catch (Exception ex) {
			Toast.makeText(this, "this calculation not possible",
					Toast.LENGTH_LONG).show();
			operand = 0;
		}
		// With no new digits (for example right after settling another operator), the product is
		// left alone and the previous text is shown again.
		if (currentInput != "") {
			lastResult = lastResult * operand;
			quotient = result = lastResult;
			DecimalFormat df = new DecimalFormat("#.####");
			answerEditText.setText(df.format(lastResult));
			currentInput = "";
		} else {
			answerEditText.setText(lastText);
			currentInput = "";
		}
		tempText.setText(answerEditText.getText().toString() + " "
				+ lastOperator);
		if (view != null) {
			answerEditText.setText("0");
		}
	}

	/**
	 * Adds the displayed number to result. With no new entry it just shows result again and syncs
	 * quotient and lastResult to it.
	 */
	public void onClickListenerPlus(View view) {
		if (lastOperator == '-') {
			onClickListenerEqual(minusButton);
		} else if (lastOperator == '*') {
			onClickListenerEqual(multiplyButton);
		} else if (lastOperator == '/') {
			onClickListenerEqual(divideButton);
		}
		lastOperator = '+';
		if (currentInput != "") {
			try {
				result = result + Float.parseFloat(answerEditText.getText()
						.toString());
			} catch (Exception ex) {
				Toast.makeText(this, "this calculation not possible",
						Toast.LENGTH_LONG).show();
				result = 0f;
			}
			DecimalFormat df = new DecimalFormat("#.####");
			answerEditText.setText(df.format(result));
			quotient = lastResult = result;
			currentInput = "";
		} else {
			DecimalFormat df = new DecimalFormat("#.####");
			answerEditText.setText(df.format(result));
			quotient = lastResult = result;
			currentInput = "";
		}
		tempText.setText(answerEditText.getText().toString() + " "
				+ lastOperator);
		if (view != null) {
			answerEditText.setText("0");
		}
	}

	/**
	 * Scans currentInput for Utils.EXTENSION_SEPARATOR and appends "." only when none is found,
	 * which keeps one decimal point per entry.
	 */
	public void onClickListenerPoint(View view) {
		boolean dotFound = false;
		int size, i;
		if (currentInput != null) {
			size = currentInput.length();
			for (i = 0; i < size; i++) {
				if (currentInput.charAt(i) == Utils.EXTENSION_SEPARATOR) {
					dotFound = true;
					break;
				}
			}
		}
		if (!dotFound) {
			if (currentInput == null)
				currentInput += "0.";
			else
				currentInput += ".";
		}
		answerEditText.setText(currentInput);
	}

	/**
	 * Restores the starting state that the other handlers rely on: result 0, product and quotient
	 * 1, no division counted, no pending operator, and "0" shown.
	 */
	public void onClickListenerReset(View view) {
		currentInput = "";
		countOne = 0;
		tempText.setText("");
		result = 0.0f;
		quotient = lastResult = 1.0f;
		lastOperator = ' ';
		divideCount = 0;
		DecimalFormat df = new DecimalFormat("#.####");
		answerEditText.setText(df.format(result));
	}

	/**
	 * Drops the last typed character. With no entry it falls back to a full reset. The 80 is only
	 * the builder's initial capacity.
	 */
	public void onClickListener_del(View view) {
		if (currentInput != "") {
			StringBuilder answer = new StringBuilder(80);
			answer.append(currentInput);
			currentInput = answer.deleteCharAt(answer.length() - 1).toString();
			answerEditText.setText(currentInput);
		} else {
			onClickListenerReset(null);
		}
	}

	/**
	 * Order matters here: preferences before any read, the content view before findViewById, the
	 * password before the text watcher that compares against it, then the first-run prompt and the
	 * fingerprint setup.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
		editor=preferences.edit();

		// Keeps the screen on and hides the status bar while the calculator is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);





		setContentView(R.layout.activity_calc);

		// Lets this thread do disk and network work without StrictMode penalties.
		final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		MobileAds.initialize(Calculator_Activity.this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});

		// These ids are registered with the Mobile Ads SDK as test devices, so ad requests from
		// those devices are served as test ads.
		List<String> testDeviceIds = Arrays.asList("E74128DE9D2C0EB36FDB12CA6E06585A", "CE85596D43DA7E24E3C0820192422346",
				"E74128DE9D2C0EB36FDB12CA6E06585A");
		RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		loadads.getInstance().loadintertialads(Calculator_Activity.this);


		// Shared typeface from assets; it is applied to the answer field further down.
		Utils.tf = Typeface.createFromAsset(getAssets(),
				"AvenirLTStd-Medium.otf");
		tempText = (TextView)findViewById( R.id.tvTempText);

		// The internal files directory is stored in both Utils fields. The external path is built
		// from the app name string.
		Utils.fileDirs = Utils.TMP_DIRECTORY = getFilesDir() + "/locker1762";
		Utils.appDirPath = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name);



		Utils.setNightMode(getApplicationContext(),preferences.getBoolean("isNightMode",false));


		answerLayout = (RelativeLayout) findViewById(R.id.rlAnswer);
		// Restores the saved panel colour, falling back to R.color.radio. A tap on rlColor opens
		// the colour picker for this panel.
		answerLayout.setBackgroundColor(preferences.getInt("CalcColor", getResources().getColor(R.color.radio)));
		findViewById(R.id.rlColor).setOnClickListener(new ColorPickerClickListener(answerLayout));


		password = preferences.getString("mpass", "0000");
		reversedPassword = new StringBuffer(password).reverse().toString();

		preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
		shakeEnabled = preferences.getBoolean("shake",false);
		needEqual = preferences.getBoolean("needEqual",false);
		// The default "000" has length 3, so on a fresh install the check passes. If lock_bg.jpg
		// is missing, a bundled wallpaper is decoded at screen size and saved.
		String newPin = preferences.getString("password", "000");
		if(newPin.length()!=4){
			File file = new File(getFilesDir() + "/lock_bg.jpg");

			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			if (!file.exists()) {
				saveBackground(this, Utils.decodeSampledBitmapFromAsset(this, "bg/wallpaper1.jpg", displayMetrics.widthPixels, displayMetrics.heightPixels));
			}
		}
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		answerEditText = (EditText)findViewById( R.id.ans_edittext);
		answerEditText.setTypeface(Utils.tf);
		digitButton0 = (PaperButton) findViewById(R.id.char0);
		digitButton1 = (PaperButton) findViewById(R.id.char1);
		digitButton2 = (PaperButton) findViewById(R.id.char2);
		digitButton3 = (PaperButton) findViewById(R.id.char3);
		digitButton4 = (PaperButton) findViewById(R.id.char4);
		digitButton5 = (PaperButton) findViewById(R.id.char5);
		digitButton6 = (PaperButton) findViewById(R.id.char6);
		digitButton7 = (PaperButton) findViewById(R.id.char7);
		digitButton8 = (PaperButton) findViewById(R.id.char8);
		digitButton9 = (PaperButton) findViewById(R.id.char9);
		plusButton = (PaperButton) findViewById(R.id.plus_btn);
		minusButton = (PaperButton) findViewById(R.id.minus_btn);
		multiplyButton = (PaperButton) findViewById(R.id.multiply_btn);
		divideButton = (PaperButton) findViewById(R.id.divide_btn);
		deleteButton = (PaperButton) findViewById(R.id.del_btn);
		resetButton = (PaperButton) findViewById(R.id.reset_btn);

		equalButton = (ImageView) findViewById( R.id.equal_btn);
		// A long press on delete removes one character, the same as a single delete.
		deleteButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				onClickListener_del(null);
				return false;
			}
		});
		DecimalFormat df = new DecimalFormat("#.####");
		answerEditText.setText(df.format(result));
		// setText calls from the calculator also fire this watcher, so a computed result equal to
		// the password unlocks too. The case-insensitive match stores pass_shake. With shake
		// enabled, a match arms a detector instead of unlocking directly; without it, a match
		// opens the locker, or the app lock for the reversed text, unless needEqual is set.
		answerEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

				/**
				 * Save pass_shake status
				 */
				if(s.toString().equalsIgnoreCase(password)){
					preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
					editor = preferences.edit();
					editor.putBoolean("pass_shake",true);
					editor.apply();
				}
				if(shakeEnabled){
					if(shakeEnabled){
						if(s.toString().equalsIgnoreCase(password))
							ShakeDetector.create(Calculator_Activity.this, new OnShakeListener() {
								@Override
								public void OnShake() {
									preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
									Boolean passShake = preferences.getBoolean("pass_shake",false);
									if (passShake){
										Calculator_Activity.launchLocker(Calculator_Activity.this);
									}
								}
							});

					}

				} else {
					if (s.toString().equalsIgnoreCase(password))
					{
						if (!needEqual)
							Calculator_Activity.launchLocker(Calculator_Activity.this);
					}
					else if(s.toString().equalsIgnoreCase(reversedPassword))
					{
						if (!needEqual)
							Calculator_Activity.launchAppLock(Calculator_Activity.this);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// On first launch the password setup screen opens for a result under requestCode;
		// onActivityResult then stores the new password in memory.
		preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
		boolean isFirstTime = preferences.getBoolean("isFirstTime", true);
		if(isFirstTime)
		{
			startActivityForResult(new Intent(getApplicationContext(),StartSetPasswordActivity.class), requestCode);
		}
		
	/****************************for finger print scanner******************************************/
		
		if(preferences.getBoolean("isFinger",false))
		{
			
			// Both services are fetched for the checks below. A failure here is only printed.
			try{
				keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
				fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// The early return skips only the fingerprint setup, since nothing else in onCreate
			// follows it.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
					PackageManager.PERMISSION_GRANTED) { return; }
			if (!fingerprintManager.isHardwareDetected()) {
				Toast.makeText(getApplicationContext(), "FingerPrint Hardware not found", Toast.LENGTH_LONG).show();
			}
			else {
				// Fingerprint auth needs a secure lock screen and at least one enrolled finger;
				// otherwise only a toast is shown.
				if (!keyguardManager.isKeyguardSecure() ||
						!fingerprintManager.hasEnrolledFingerprints()) {
					Toast.makeText(this, "Register at least one fingerprint in Settings", Toast.LENGTH_LONG).show();
				} else {
					// The key must exist before cipherInit reads it. Auth starts only if the
					// cipher initialised.
					generateKey();
					if (cipherInit())
					{
						cryptoObject = new FingerprintManager.CryptoObject(cipher);
						fingerprintHandler = new FingerprintHandler(this);
						// A recognised finger opens the locker the same way as the password; a
						// rejected one vibrates for 100 ms.
						fingerprintHandler.startAuth(fingerprintManager, cryptoObject, new FingerprintHandler.onFingerScanListener() {
							@Override
							public void onAuthSucceed() {
								Calculator_Activity.launchLocker(Calculator_Activity.this);
							}

							@Override
							public void onAuthFailed() {
								vibrator.vibrate(100);
							}
						});

						// The hint is shown once. The flag goes through the editor created at the
						// start of onCreate.
						if(preferences.getBoolean("isFirstFinger", true))
						{
							editor.putBoolean("isFirstFinger", false);
							editor.commit();
							Toast.makeText(getApplicationContext(), "Hint: you can also use fingerprint", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
		
		
	}

	/**
	 * Stops fingerprint listening while the screen is not in the foreground; onResume restarts it
	 * with a fresh callback.
	 */
	@Override
	public void onPause() {
		if (fingerprintHandler != null && fingerprintHandler.mListener != null)
			fingerprintHandler.stopListening();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Restarts auth with the same manager and crypto object created in onCreate, and the same
		// outcomes: unlock on success, vibrate on failure.
		if (fingerprintHandler != null && fingerprintHandler.mListener != null) {
			fingerprintHandler.resumeListening();
			fingerprintHandler.startAuth(fingerprintManager, cryptoObject, new FingerprintHandler.onFingerScanListener() {
				@Override
				public void onAuthSucceed() {
					Calculator_Activity.launchLocker(Calculator_Activity.this);
				}

				@Override
				public void onAuthFailed() {
					vibrator.vibrate(100);
				}
			});
		}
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

	/**
	 * Unregisters and clears the static detector. Its static fields would otherwise keep the shake
	 * callback, and with it this activity, alive.
	 */
	@Override
	public void onDestroy() {
		ShakeDetector.stop();
		ShakeDetector.destroy();
		super.onDestroy();
	}

	/**
	 * Registers itself for the accelerometer on construction. While pass_shake is set it samples
	 * at most every 100 ms and stores shake_sen. speed = |change in (x+y+z)| / elapsed ms × 10000;
	 * a change of 2 over 150 ms gives about 133, which exceeds 110 and sets shake_sen to true.
	 */
	public class shake2 implements SensorEventListener {

		private long lastUpdate = 0;
		private float last_x, last_y, last_z;
		private static final int SHAKE_THRESHOLD = 110;

		public shake2() {
			senSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			senAccelerometer = senSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			senSensorManager.registerListener(this, senAccelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			Sensor mySensor = sensorEvent.sensor;
			preferences = PreferenceManager
					.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
			Boolean passShake = preferences.getBoolean("pass_shake",false);
			if(passShake){
				if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					float x = sensorEvent.values[0];
					float y = sensorEvent.values[1];
					float z = sensorEvent.values[2];
					long curTime = System.currentTimeMillis();
					// only allow one update every 100ms.
					if ((curTime - lastUpdate) > 100) {
						long diffTime = (curTime - lastUpdate);
						lastUpdate = curTime;
						float speed = Math.abs(x + y + z - last_x - last_y - last_z)
								/ diffTime * 10000;
						if (speed > SHAKE_THRESHOLD) {
							preferences = PreferenceManager
									.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
							editor = preferences.edit();
							editor.putBoolean("shake_sen",true);
							editor.commit();

						} else {
							preferences = PreferenceManager
									.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
							editor = preferences.edit();
							editor.putBoolean("shake_sen",false);
							editor.commit();
						}
						// The last axis values are updated only on sampled events, so the next
						// change is measured against the previous sample.
						last_x = x;
						last_y = y;
						last_z = z;
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	}

	/**
	 * Compares each new x and y reading with the previous one, treating changes under NOISE (1.0)
	 * as zero. shake_sen becomes true when either axis moved more than the other, and false when
	 * they tie, including when both are zero.
	 */
	public class shake implements SensorEventListener
	{

		private SensorManager mSensorManager;
		private Sensor mAccelerometer;
		private float mLastX, mLastY, mLastZ;
		private boolean mInitialized;
		private final float NOISE = (float) 1.0;
		public shake()
		{
			mInitialized = false;
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mSensorManager.registerListener(this, mAccelerometer , SensorManager.SENSOR_DELAY_NORMAL);
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
			Boolean passShake = preferences.getBoolean("pass_shake",false);
			if(passShake){
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// The first event only seeds the previous readings, so no decision is made until a
				// second reading arrives.
				if (!mInitialized) {
					mLastX = x;
					mLastY = y;
					mInitialized = true;
				} else {
					float deltaX = Math.abs(mLastX - x);
					float deltaY = Math.abs(mLastY - y);
					float deltaZ = Math.abs(mLastZ - z);
					if (deltaX < NOISE) deltaX = (float)0.0;
					if (deltaY < NOISE) deltaY = (float)0.0;
					mLastX = x;
					mLastY = y;
					mLastZ = z;
					if (deltaX > deltaY) {
						Toast.makeText(getApplicationContext(), "a", Toast.LENGTH_LONG).show();
						preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
						editor = preferences.edit();
						editor.putBoolean("shake_sen",true);
						editor.commit();

					} else if (deltaY > deltaX) {
						Toast.makeText(getApplicationContext(), "b", Toast.LENGTH_LONG).show();
						preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
						editor = preferences.edit();
						editor.putBoolean("shake_sen",true);
						editor.commit();

					} else {
						preferences = PreferenceManager.getDefaultSharedPreferences(Calculator_Activity.this.getApplicationContext());
						editor = preferences.edit();
						editor.putBoolean("shake_sen",false);
						editor.commit();

					}
				}
			}

		}
	} 

	/**
	 * Opens a full-screen translucent dialog with a grid of colorPalette. Choosing a cell
	 * recolours rlAns, and tapping the surrounding layout dismisses the dialog.
	 */
	public class ColorPickerClickListener implements OnClickListener {

		private final RelativeLayout rlAns;

		public ColorPickerClickListener(RelativeLayout answerLayout) {

			this.rlAns = answerLayout;
		}

		public class ColorItemClickListener implements OnItemClickListener {
			private final Dialog dialog;
			private final int[] colors;
			private final RelativeLayout rlAns;

			public ColorItemClickListener(Dialog dialog, int[] colors, RelativeLayout answerLayout) {
				this.dialog = dialog;
				this.colors = colors;
				this.rlAns = answerLayout;
			}

			/**
			 * Closes the dialog, saves the chosen colour under CalcColor with a commit, mirrors it
			 * in Utils.colorCode, and animates the panel's backgroundColor over 2000 ms.
			 * ArgbEvaluator interpolates each colour channel.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				dialog.dismiss();

				editor.putInt("CalcColor", colors[position]);
				editor.commit();
				
				Utils.colorCode=colors[position];



				ObjectAnimator colorAnim = ObjectAnimator.ofObject(rlAns, "backgroundColor", new ArgbEvaluator(),
						preferences.getInt("CalcColor", getResources().getColor(R.color.toolbar_color)),
						colors[position]);
				colorAnim.setDuration(2000);
				colorAnim.start();
			}
		}

		@Override
		public void onClick(View v) {
				colorDialog = new Dialog(Calculator_Activity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				LayoutInflater inflaterTemp = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vTemp = inflaterTemp.inflate(R.layout.custom_colorbox, null);
				colorDialog.setContentView(vTemp);
				colorBoxLayout = (RelativeLayout) vTemp.findViewById(R.id.rl);
				GridView colorGrid = (GridView) vTemp.findViewById(R.id.grid);
				// The adapter gets the same palette array as the item listener, so grid positions
				// and colours line up.
				colorAdapter = new Color_Adapter(getApplicationContext(), colorPalette);
				colorGrid.setAdapter(colorAdapter);
				colorGrid.setOnItemClickListener(new ColorItemClickListener(colorDialog, colorPalette, rlAns));

				colorDialog.show();
				colorBoxLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						colorDialog.dismiss();
					}
				});
		}

	}


	/**
	 * Writes the bitmap as a quality-100 JPEG to lock_bg.jpg in the internal files directory, the
	 * file whose presence onCreate checks. An IOException is only printed, and the stream is not
	 * closed on that path.
	 */
	public class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {

		private final Bitmap bitmap;
		public SaveBackgroundTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				FileOutputStream out = new FileOutputStream(new File(Calculator_Activity.this.getFilesDir() + "/lock_bg.jpg"));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}


	public interface onLongTouchListener {
		void onLongTouched();
	}

	/**
	 * Keeps a single static instance and SensorManager. create replaces the instance, and start,
	 * stop and updateConfiguration act on whichever one is current. A shake fires when each of the
	 * three axes has at least the threshold number of positive crossings and of negative crossings
	 * in the kept samples.
	 */
	public static class ShakeDetector implements SensorEventListener {

		private static final float DEFAULT_THRESHOLD_ACCELERATION = 2.f;

		/**
		 * Milliseconds. A sample is kept only when it arrives more than this long after the last
		 * kept one.
		 */
		private static final int INTERVAL = 200;

		private static final int DEFAULT_THRESHOLD_SHAKE_NUMBER = 3;

		/**
		 * Static, so only one detector exists at a time. updateConfiguration needs a prior create,
		 * and destroy clears it.
		 */
		private static ShakeDetector mSensorEventListener;

		private static SensorManager mSensorManager;

		private ArrayList<SensorBundle> mSensorBundles;

		private float mThresholdAcceleration;

		private int mThresholdShakeNumber;

		private OnShakeListener mShakeListener;

		private Object mLock;

		/**
		 * Rejects a null listener and starts with an empty history and the default thresholds of
		 * 2.0 and 3 crossings.
		 */
		private ShakeDetector(OnShakeListener listener) {
			if (listener == null)
				throw new IllegalArgumentException("Shake listener must not be null");
			mShakeListener = listener;
			mSensorBundles = new ArrayList<>();
			mLock = new Object();
			mThresholdAcceleration = DEFAULT_THRESHOLD_ACCELERATION;
			mThresholdShakeNumber = DEFAULT_THRESHOLD_SHAKE_NUMBER;
		}

		/**
		 * Creates the shake detector and registers it for the accelerometer, in place of any
		 * earlier one.
		 *
		 * @param listener the {@link OnShakeListener} that receives the shake information.
		 * @return true if it's possible to register a listener for accelerometer, false otherwise.
		 */
		public static boolean create(Context context, OnShakeListener listener) {
			if (context == null)
				throw new IllegalArgumentException("Context must not be null");
			if (mSensorManager == null)
				mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			stop();
			mSensorEventListener = new ShakeDetector(listener);
			return mSensorManager.registerListener
					(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_GAME); // 20ms
		}

		/**
		 * Releases the sensor manager and the listener.
		 */
		public static void destroy() {
			mSensorManager = null;
			mSensorEventListener = null;
		}

		/**
		 * Checks if the acceleration counts reach the threshold shake number. If so, calls
		 * OnShake and clears the list of SensorBundles.
		 */
		private void performCheck() {
			// A crossing counts only when the axis was not already on that side, so repeated highs
			// count once. Example on x with a threshold of 2: +3, +3, −3, +3, −3, +3, −3 gives 3
			// positive and 3 negative crossings, which meets the default of 3.
			synchronized (mLock) {
				// holds whether the last acceleration was above or below
				// the threshold for each of the three axes.
				int[] lastThresholds = new int[3];

				// counts[axis][0] holds the positive and counts[axis][1] the
				// negative accelerations that overcome the threshold.
				int[][] counts = {new int[2], new int[2], new int[2]};

				for (SensorBundle sensorBundle : mSensorBundles) {
					if (sensorBundle.getXAcc() > mThresholdAcceleration && lastThresholds[0] < 1) {
						lastThresholds[0] = 1;
						counts[0][0]++;
					}
					if (sensorBundle.getXAcc() < -mThresholdAcceleration && lastThresholds[0] > -1) {
						lastThresholds[0] = -1;
						counts[0][1]++;
					}
					if (sensorBundle.getYAcc() > mThresholdAcceleration && lastThresholds[1] < 1) {
						lastThresholds[1] = 1;
						counts[1][0]++;
					}
					if (sensorBundle.getYAcc() < -mThresholdAcceleration && lastThresholds[1] > -1) {
						lastThresholds[1] = -1;
						counts[1][1]++;
					}
					if (sensorBundle.getZAcc() > mThresholdAcceleration && lastThresholds[2] < 1) {
						lastThresholds[2] = 1;
						counts[2][0]++;
					}
					if (sensorBundle.getZAcc() < -mThresholdAcceleration && lastThresholds[2] > -1) {
						lastThresholds[2] = -1;
						counts[2][1]++;
					}
				}

				// Each pass checks one axis row.
				for (int i = 0; i < 3; i++) {
					int[] axisCounts = counts[i];
					for (int count : axisCounts) {
						if (count < mThresholdShakeNumber) {
							return;
						}
					}
				}

				mShakeListener.OnShake();
				// Clearing after a shake means the next one must be built from fresh samples.
				mSensorBundles.clear();
			}
		}

		/**
		 * Sets the threshold acceleration and the threshold shake number.
		 */
		private void setConfiguration(float thresholdAcceleration, int thresholdShakeNumber) {
			mThresholdAcceleration = thresholdAcceleration;
			mThresholdShakeNumber = thresholdShakeNumber;
			synchronized (mLock) {
				mSensorBundles.clear();
			}
		}

		/**
		 * Starts the shake detector.
		 *
		 * @return true if it's possible to register a listener for accelerometer, false otherwise.
		 */
		public static boolean start() {
			// Returns false when create has not run or destroy has cleared the fields; otherwise
			// it re-registers the current instance.
			return mSensorManager != null && mSensorEventListener != null &&
					mSensorManager.registerListener
							(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
									SensorManager.SENSOR_DELAY_GAME);
		}

		/**
		 * Stops the shake detector.
		 */
		public static void stop() {
			// Only unregisters, keeping the instance so start can register it again.
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(mSensorEventListener);
			}
		}

		/**
		 * Updates the shake detector configuration.
		 */
		public static void updateConfiguration(float thresholdAcceleration, int thresholdShakeNumber) {
			mSensorEventListener.setConfiguration(thresholdAcceleration, thresholdShakeNumber);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			// Sensor timestamps are in nanoseconds, hence the division by 1000000 before comparing
			// with INTERVAL.
			long current = event.timestamp;
			float[] values = event.values;

			SensorBundle sensorBundle = new SensorBundle(values[0], values[1], values[2], current);

			synchronized (mLock) {
				// The first sample is always kept. The check runs on every event, whether or not
				// the sample was kept.
				if (mSensorBundles.size() == 0)
					mSensorBundles.add(sensorBundle);
				else
					// interval cleans the shakes that are too far from each
					// other. Timestamps are in nanoseconds, INTERVAL in milliseconds.
					if ((sensorBundle.getTimestamp()
							- mSensorBundles.get(mSensorBundles.size() - 1).getTimestamp()) / 1000000 > INTERVAL)
						mSensorBundles.add(sensorBundle);
			}
			performCheck();
		}

		/**
		 * Auxiliar class that holds simultaneous accelerations for each of the three axes and the
		 * current timestamp.
		 */
		public class SensorBundle {

			/**
			 * Acceleration in the x axis.
			 */
			private final float mXAcc;

			/**
			 * Acceleration in the y axis.
			 */
			private final float mYAcc;

			/**
			 * Acceleration in the z axis.
			 */
			private final float mZAcc;

			private final long mTimestamp;

			/**
			 * Immutable snapshot of one accelerometer reading and its timestamp, as used by
			 * performCheck and the interval filter.
			 */
			public SensorBundle(float xacc, float yacc, float zacc, long timestamp) {
				mXAcc = xacc;
				mYAcc = yacc;
				mZAcc = zacc;
				mTimestamp = timestamp;
			}

			public long getTimestamp() {
				return mTimestamp;
			}

			public float getXAcc() {
				return mXAcc;
			}

			public float getYAcc() {
				return mYAcc;
			}

			public float getZAcc() {
				return mZAcc;
			}

			@Override
			public String toString() {
				return "SensorBundle{" +
						"mXAcc=" + mXAcc +
						", mYAcc=" + mYAcc +
						", mZAcc=" + mZAcc +
						", mTimestamp=" + mTimestamp +
						'}';
			}
		}

	}

	/**
	 * Callback run by ShakeDetector once the crossing counts on every axis reach the threshold.
	 */
	public interface OnShakeListener {
		public abstract void OnShake();
	}

}
