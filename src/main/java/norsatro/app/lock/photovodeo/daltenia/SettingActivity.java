/*
 * Runs the settings screen, binding each row of the layout to a value in the default
 * SharedPreferences and keeping the on-screen labels in step with those values. onCreate loads the
 * stored values into toggles and labels, then wires row clicks either to flip a toggle, which
 * routes through onCheckedChanged to write the preference, or to open a dialog or another
 * activity. The face-down action is picked in AlertDialogRadio, which calls back onPositiveClick;
 * positions 0, 1 and 2 store a close-app, app-picker or URL choice under "selectedPos", and the
 * accelerometer listener reads that position to act. faceDownEnabled decides whether that listener
 * is registered across onCreate, onResume, onStop and the face-down toggle.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import calculator.applock.ApplockSettingActivity;

import com.daltenia.Adapter.AppChooserAdapter;
import com.daltenia.AppLock.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as OnClickListener only for the fingerprint row, as OnCheckedChangeListener for every
 * toggle that onCreate hooks to this, and as AlertPositiveListener so AlertDialogRadio can hand
 * back the chosen face-down action position.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingActivity extends
		Activity implements OnClickListener,
		OnCheckedChangeListener, AlertDialogRadio.AlertPositiveListener {

	public FrameLayout password, facedown, facedownaction, uninstallprotection,
			recovery, shake_Lay, nightmode, interval, back, hint, equal, rate,
			app;
	/**
	 * currentToggle holds whichever toggle a row click flipped most recently.
	 */
	public ToggleButton shakeToggle, nightModeToggle, fingerToggle,
			equalToggle, faceDownToggle, currentToggle;
	/**
	 * Set to 1 after an app is picked and to 2 whenever OK is pressed in the URL dialog, valid
	 * input or not.
	 */
	public int dialogChoice;
	public TextView emailText, intervalText, faceDownActionText;
	public ImageView applockSettingsButton;
	public PowerManager powerManager;
	public TelephonyManager telephonyManager;
	public SharedPreferences prefs;
	public Editor prefsEditor;
	/**
	 * Face-down action in effect: 0 goes to the home screen, 1 launches the stored package, 2
	 * opens the stored URL. It mirrors the "selectedPos" preference and is read by the
	 * accelerometer listener.
	 */
	public int newPosition;
	public int Oldposition;
	/**
	 * Request code that lets onActivityResult pick out the result coming back from
	 * SetEmailActivity.
	 */
	private static final int REQ_SET_EMAIL = 87;
	public String selectedUrl;
	public String selectedPackage;
	public View nightModeView;
	public String websiteUrl;
	/**
	 * Static handle to the latest instance, assigned in onCreate and passed to
	 * Utils.getStaticNightMode.
	 */
	public static SettingActivity act;
	/**
	 * actionTriggered stops the sensor listener from acting more than once. appOrUrlChosen is set
	 * true after an app pick or a face-down website launch, and cleared on an invalid or cancelled
	 * URL.
	 */
	public boolean actionTriggered, appOrUrlChosen;
	/**
	 * Loaded from the "faceDown" preference in onCreate and kept equal to the face-down toggle
	 * afterwards.
	 */
	public boolean faceDownEnabled;
	public View fingerModeRow;
	private static String LICENSE_KEY;
	private static String MERCHANT_ID;
	private static String PRODUCT_ID = "";
	public SensorManager sensorManager;
	/**
	 * True only when the sensor service listed at least one accelerometer. The face-down toggle
	 * refuses to switch on without it.
	 */
	public boolean sensorAvailable;
	public Sensor accelerometer; 
	/**
	 * Both managers are obtained only on API 23 and above, so they stay null on older builds.
	 */
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;

	 
	 @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	    private void openIntervalChooser() {
	    	 // items and timeValue are parallel arrays: index 4 shows "20 sec" and stores 20 under
	    	 // "interval", so both must keep the same length and order.
	    	 final CharSequence[] items = {"1 sec","2 sec","4 sec","8 sec","20 sec","40 sec","1 min"};
	    	 final int[] timeValue = {1,2,4,8,20,40,60};
	    	 AlertDialog.Builder builder;
	    	 
	    	 // The Material light alert theme exists only from API 21, so older builds fall back
	    	 // to the default dialog theme.
	    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	      builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
	             } else {
	              builder = new AlertDialog.Builder(this);
	       }
	       builder.setTitle("Select Slideshow Interval");
	      builder.setItems(items, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int item) {
	               dialog.dismiss();
	                intervalText.setText(items[item]);
	                // Stores whole seconds. onCreate later displays this value with a " sec"
	                // suffix.
	                prefsEditor.putInt("interval", timeValue[item]);
		            prefsEditor.commit();
	           }
	    });
	      builder.create().show();
	    }
	 
	private void showToast(String message){
	Toast.makeText(this, message, Toast.LENGTH_LONG).show();	
	}
	/**
	 * Shows the clicked view's tag as the toast text. onCreate sets a String tag on the
	 * fingerprint row whenever it attaches this listener, which the cast relies on.
	 */
	private View.OnClickListener toastOnClickListener = new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 Toast.makeText(getApplicationContext(), (String) v.getTag(), Toast.LENGTH_LONG).show();
		  }
		};
 
	/**
	 * The buttons get null listeners here and receive their real handlers in UrlDialogShowListener
	 * once the dialog is shown. Replacing the handler this way means OK can keep the dialog open
	 * when the input is invalid.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void URLLaunch() {
		AlertDialog.Builder builder;
    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    	      builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
             } else {
              builder = new AlertDialog.Builder(this);
       }
   	 	
   	 
		builder.setTitle("New Website");
		builder.setMessage("Enter your URL here")
				.setPositiveButton("OK", null)
				.setNegativeButton("CANCEL", null);
		// Back and outside touches cannot close the dialog, so it ends only through the two
		// buttons.
		builder.setCancelable(false);
		final EditText urlED = new EditText(getApplicationContext());
		urlED.setTextColor(Color.BLACK);
		urlED.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// Create the alert dialog and show it
		final AlertDialog alertDialog = builder.create();
		// The EditText is attached after create() but before show(), which is when the content is
		// laid out.
		alertDialog.setView(urlED);
		// A show listener is needed because getButton returns the dialog's buttons only after the
		// dialog has been shown.
		alertDialog.setOnShowListener(new UrlDialogShowListener(alertDialog,
				urlED));
		alertDialog.show();

	}

	public class UrlDialogShowListener implements OnShowListener {
		private final AlertDialog alertDialog;
		private final EditText input;

		public UrlDialogShowListener(AlertDialog alertDialog, EditText input) {
			this.alertDialog = alertDialog;
			this.input = input;
		}

		@Override
		public void onShow(DialogInterface dialog) {
			Button okButton = this.alertDialog
					.getButton(AlertDialog.BUTTON_POSITIVE);
			Button cancelButton = this.alertDialog
					.getButton(AlertDialog.BUTTON_NEGATIVE);
			// Once this listener replaces the default one, OK no longer dismisses the dialog by
			// itself. UrlDialogOkListener dismisses it only when the URL is accepted.
			okButton.setOnClickListener(new UrlDialogOkListener(input, dialog));
			cancelButton
					.setOnClickListener(new UrlDialogCancelListener(alertDialog));
		}

		public class UrlDialogOkListener implements OnClickListener {
			private final EditText input;

			private final DialogInterface dialog;

			public UrlDialogOkListener(EditText input, DialogInterface dialog) {
				this.input = input;
				this.dialog = dialog;

			}

			@Override
			public void onClick(View v) {
				String url = this.input.getEditableText().toString();
				if (Patterns.WEB_URL.matcher(url).matches()) {
					if (!url.startsWith("https://")
							&& !url.startsWith("http://")) {
						// incase the url doesn't contain "http://", it can't
						// launch the browser
						url = "http://" + url;
					}
					// The URL and position 2 go to both the fields and the preferences, so the
					// sensor listener and the next onCreate see the same choice.
					SettingActivity.this.websiteUrl = url;
					this.dialog.dismiss();
					SettingActivity.this.newPosition = 2;
					prefsEditor.putString("URL_Name", websiteUrl);
					prefsEditor.putInt("selectedPos", newPosition);
					prefsEditor.commit();
					// Label text is the action_website string followed directly by the stored URL.
					faceDownActionText.setText(getResources().getString(
							R.string.action_website)
							+ url);
				} else {
					// Show an error toast
					Toast.makeText(getApplicationContext(), "INVALID URL",
							Toast.LENGTH_LONG).show();
					// On invalid input the dialog stays open and newPosition and the stored URL
					// are left untouched, so the earlier face-down action stays in force.
					appOrUrlChosen = false;
					Oldposition = 2;
				}
				// This runs on both branches, after either the save or the error toast.
				dialogChoice = 2;
			}
		}

		/**
		 * Cancel only dismisses the dialog. newPosition and the preferences keep whatever action
		 * was stored before.
		 */
		public class UrlDialogCancelListener implements OnClickListener {
			private final AlertDialog alertDialog;

			public UrlDialogCancelListener(AlertDialog alertDialog) {
				this.alertDialog = alertDialog;
			}

			@Override
			public void onClick(View v) {
				this.alertDialog.dismiss();
				appOrUrlChosen = false;
			}
		}
	}

	/**
	 * Keeps only packages for which getLaunchIntentForPackage returns an intent, so each entry
	 * offered in the picker has a launch intent. The order follows the PackageManager list, and
	 * the result is empty if none qualify.
	 */
	public List<ApplicationInfo> getInstalledApplication(Context context) {

		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> installedApplications = packageManager
				.getInstalledApplications(PackageManager.GET_META_DATA);

		List<ApplicationInfo> applist = new ArrayList<ApplicationInfo>();

		for (ApplicationInfo info : installedApplications) {
			Intent intent = packageManager
					.getLaunchIntentForPackage(info.packageName);
			if (intent != null) {

				applist.add(info);
			}
		}
		return applist;
	}

	/**
	 * Shows the app picker. A pick stores "Package_Name", "app_name" and "selectedPos" = 1, which
	 * the sensor listener and onCreate read back later.
	 */
	public void installedApplications() {
		AppChooserAdapter appChooserAdapter = new AppChooserAdapter(this,
				getInstalledApplication(this), getPackageManager());
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.app_layout);
		ListView appListView = (ListView) dialog.findViewById(R.id.lvApp);
		appListView.setAdapter(appChooserAdapter);
		appListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The chosen ApplicationInfo is taken from the adapter at the clicked
						// position.
						ApplicationInfo appInfo = (ApplicationInfo) ((AppChooserAdapter) parent
								.getAdapter()).getItem(position);
						selectedPackage = appInfo.packageName;
						prefsEditor.putString("Package_Name", selectedPackage);
						String appName = appInfo
								.loadLabel(getPackageManager()).toString();
						prefsEditor.putString("app_name", appName);
						appOrUrlChosen = true;
						newPosition = 1;
						prefsEditor.putInt("selectedPos", newPosition);
						// The label below reads "app_name" back from prefs, which already holds
						// the name put above.
						prefsEditor.commit();
						dialogChoice = 1;
						dialog.dismiss();

						faceDownActionText
								.setText(getResources().getString(
										R.string.action_another_app)
										+ prefs.getString("app_name", ""));

					}
				});
		// show() returns right away. The caller, onPositiveClick, continues before the user picks
		// anything.
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The label is refreshed only when SetEmailActivity returns RESULT_OK. A cancelled return
		// leaves the current text.
		if (requestCode == REQ_SET_EMAIL && resultCode == RESULT_OK) {
			emailText.setText(prefs.getString("regEmail",
					"you did not set any e-mailId to recover password"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One handler serves all toggles, keyed by view id. Most cases only stage a value on the
	 * shared editor, and the commit at the end writes it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {
		case R.id.shake_btn:
			if (isChecked) {
				prefsEditor.putBoolean("shake", true);
				Toast.makeText(getApplicationContext(),
						"Shake device after enter correct password in calculator! ",
						Toast.LENGTH_LONG).show();
			} else {
				prefsEditor.putBoolean("shake", false);
			}

			break;
		case R.id.finger_btn:
			prefsEditor.putBoolean("isFinger", isChecked);
			if (isChecked)
				Toast.makeText(getApplicationContext(),
						"Fingerprint enabled for calculator and App lock",
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(),
						"Fingerprint Disabled", Toast.LENGTH_LONG).show();
			break;

		case R.id.equal_btn:
			prefsEditor.putBoolean("needEqual", isChecked);
			if(isChecked)
				 		Toast.makeText(getApplicationContext(),
					   "Remember to press = button after enter correct password into calculator"
					   , Toast.LENGTH_LONG).show();
				 
			break;
		case R.id.night_btn:
			// Updates the static Utils flag together with the stored preference.
			Utils.isNightMode = isChecked;
			prefsEditor.putBoolean("isNightMode", isChecked);
			if (isChecked) {
				// The overlay is made visible before it fades in. Turning the mode off only fades
				// alpha to 0 and leaves the visibility as it is.
				this.nightModeView.setVisibility(View.VISIBLE);
				this.nightModeView.animate().alpha(1);
			} else {
				this.nightModeView.animate().alpha(0);
			}
			break;
		case R.id.stealth_btn:
			prefsEditor.putBoolean("stealthMode", isChecked);
			break;
		case R.id.face_btn:
			if (isChecked) {
			// With no accelerometer, setChecked(false) re-enters this method with isChecked false.
			// That pass unregisters the listener and stores "faceDown" = false, and this pass then
			// stops at the break.
			if (!sensorAvailable) {
				Toast.makeText(
						getApplicationContext(),
						"Accelerometer sensor is not preset to avail this function.",
						Toast.LENGTH_LONG).show();
				this.faceDownToggle.setChecked(false);
				break;
			}
			prefsEditor.putBoolean("faceDown", true);
			prefsEditor.commit();
			// faceDownEnabled follows the toggle, so onStop removes this listener and onResume
			// adds it again.
			faceDownEnabled = true;
			sensorManager.registerListener(accelerometerListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);

		} else {
			faceDownEnabled = false;
			sensorManager.unregisterListener(accelerometerListener);
			prefsEditor.putBoolean("faceDown", false);
			prefsEditor.commit();
		}
		}
		// Writes whatever the case above staged. The face-down branches have already committed
		// their own values.
		prefsEditor.commit();

	}
	/**
	 * Holds the state a row click is about to apply: the inverse of the toggle's current state.
	 */
	public boolean pendingChecked = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlFingerMode:
			currentToggle = fingerToggle;
			pendingChecked = !currentToggle.isChecked();
			currentToggle.setChecked(pendingChecked);
			
			
			break;
		}

	}

	@SuppressLint("WrongViewCast")
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// permitAll disables StrictMode's thread checks for the main thread, so disk or network
		// access there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		act = this;
		
		LICENSE_KEY = getResources().getString(R.string.lic_key);
		MERCHANT_ID = getResources().getString(R.string.billing_id);
		PRODUCT_ID = getResources().getString(R.string.prod_id);
		
		((TextView) findViewById(R.id.tset))
				.setTypeface(Utils.tf);
		this.powerManager = ((PowerManager) getSystemService(POWER_SERVICE));

		this.telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));

		// One Editor is shared by every handler. Values put by any handler are written by
		// whichever commit or apply comes next.
		this.prefsEditor = (this.prefs = PreferenceManager
				.getDefaultSharedPreferences(this)).edit();
		this.nightModeView = findViewById(R.id.viewNightMode);
		this.password = (FrameLayout) findViewById(R.id.rl_changePassword);
		this.facedown = (FrameLayout) findViewById(R.id.rlFaceDown);
		this.facedownaction = (FrameLayout) findViewById(R.id.rlFaceDownAction);
		this.uninstallprotection = (FrameLayout) findViewById(R.id.rl_uninstall_protection);
		this.recovery = (FrameLayout) findViewById(R.id.rl_recovery);
		this.nightmode = (FrameLayout) findViewById(R.id.rlNightMode);
		this.interval = (FrameLayout) findViewById(R.id.rl_interval);
		this.equal = (FrameLayout) findViewById(R.id.rlEqual);
		this.rate = (FrameLayout) findViewById(R.id.rl_rateApp);
		this.applockSettingsButton = (ImageView) findViewById(R.id.btnApplocksettings);
		this.back = (FrameLayout) findViewById(R.id.rlBack);
		this.hint = (FrameLayout) findViewById(R.id.rlHint);
		this.nightModeToggle = ((ToggleButton) findViewById(R.id.night_btn));

		// Runs before Utils.isNightMode is read on the next line.
		Utils.getStaticNightMode(act);

		// Each toggle gets its stored state before its change listener is attached (compare
		// 443/444, 449/451, 454/455, 485/486). This way, loading values does not fire
		// onCheckedChanged, write preferences or animate the overlay.
		this.nightModeToggle.setChecked(Utils.isNightMode);
		this.nightModeView.setVisibility(View.GONE);
		Utils.setViewNightMode(this.nightModeView);
		this.fingerToggle = ((ToggleButton) findViewById(R.id.finger_btn));
		this.shake_Lay = ((FrameLayout) findViewById(R.id.rlshake));
		this.shakeToggle = ((ToggleButton) findViewById(R.id.shake_btn));
		this.shakeToggle.setChecked(this.prefs.getBoolean("shake", false)); 
		this.shakeToggle.setOnCheckedChangeListener(this);
		this.nightModeToggle.setOnCheckedChangeListener(this);
		this.faceDownToggle = ((ToggleButton) findViewById(R.id.face_btn));

		faceDownEnabled = this.prefs.getBoolean("faceDown", false);
		this.faceDownToggle.setChecked(faceDownEnabled);

		this.faceDownToggle.setOnCheckedChangeListener(this);

		this.equalToggle = ((ToggleButton) findViewById(R.id.equal_btn));
		this.equalToggle.setChecked(this.prefs.getBoolean("needEqual", false));
		this.equalToggle.setOnCheckedChangeListener(this);
		((TextView) findViewById(R.id.tvQue))
				.setText(this.prefs.getString("seq_question",
						"Doesn't save any question yet."));
		((TextView) findViewById(R.id.tvAns)).setText(this.prefs.getString(
				"seq_answer", "default"));

		fingerModeRow = findViewById(R.id.rlFingerMode);

		// There are three outcomes: no hardware (or API below 23), hardware without a secure lock
		// screen or enrolled fingerprint, or a usable setup. Only the last one enables the toggle.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

			// The disabled toggle can't be flipped, so a row click shows the tag text through
			// toastOnClickListener instead.
			if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
				fingerToggle.setClickable(false);
				fingerToggle.setEnabled(false);
				fingerModeRow.setTag("Suitable FingerPrint hardware not detected in your phone");
				fingerModeRow.setOnClickListener(toastOnClickListener);

			} else {
				// Hardware is present, but the lock screen must be secure and at least one
				// fingerprint enrolled before the option is offered.
				if (!keyguardManager.isKeyguardSecure()
						|| !fingerprintManager.hasEnrolledFingerprints()) {
					fingerModeRow.setTag("Please set atLeast one fingerprint on your phone");
					fingerModeRow.setOnClickListener(toastOnClickListener);
					fingerToggle.setClickable(false);
					fingerToggle.setEnabled(false);
				}
				else
				{
					// This is the only branch that attaches the row click and the toggle listener,
					// so "isFinger" changes only on capable devices.
					fingerModeRow.setOnClickListener(this);
					fingerToggle.setChecked(prefs.getBoolean("isFinger", false)); 
					fingerToggle.setOnCheckedChangeListener(SettingActivity.this);
				
				}
			}

		} else {
			fingerToggle.setClickable(false);
			fingerToggle.setEnabled(false);
			fingerModeRow.setTag("Suitable FingerPrint hardware not detected in your phone");
			fingerModeRow.setOnClickListener(toastOnClickListener);
		}

		emailText = (TextView) findViewById(R.id.textView5);
		emailText
				.setText(prefs.getString("regEmail",
						"you did not set any e-mailId to recover password"));

		intervalText = (TextView) findViewById(R.id.tvIntervalTime);
		faceDownActionText = (TextView) findViewById(R.id.tvFDAction);
		// Defaults to 2 when unset. A stored 60 shows as "60 sec" here, while the dialogs write
		// the label "1 min".
		intervalText.setText(String.valueOf(prefs.getInt("interval", 2))
				+ " sec");
		// Defaults to 0. Any stored value other than 0 or 1 selects the website label.
		newPosition = prefs.getInt("selectedPos", 0);

		if (newPosition == 0) {
			faceDownActionText.setText(getResources().getString(
					R.string.action_close_app));
		} else if (newPosition == 1) {
			faceDownActionText.setText(getResources().getString(
					R.string.action_another_app)
					+ prefs.getString("app_name", ""));
		} else {
			faceDownActionText.setText(getResources().getString(
					R.string.action_website)
					+ prefs.getString("URL_Name", ""));
		}
		// If the lookup throws, sensorAvailable keeps its default false and accelerometer stays
		// null.
		try
		{
			sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		List<Sensor> sensorList = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensorList.size() > 0) {
			sensorAvailable = true;
			accelerometer = sensorList.get(0);
		} else {
			sensorAvailable = false;
		}
		} catch(Exception ex)
		{
			ex.printStackTrace();
			
		}
		// Re-arms the face-down listener when the stored setting is on.
		if(faceDownEnabled)
			sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		
		
		password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ChangePasscodeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activitychange, 0);
			}
		});

		// Row click flips the toggle, and the toggle's listener does the storing. The night-mode,
		// equal and shake rows below use the same pattern.
		facedown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentToggle = faceDownToggle;
				pendingChecked = !currentToggle.isChecked();
				currentToggle.setChecked(pendingChecked);
			}
		});
		applockSettingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ApplockSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activitychange,
						android.R.anim.fade_out);
			}
		});

		facedownaction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The current newPosition goes to the dialog under "position". The user's choice
				// comes back through onPositiveClick.
				FragmentManager fm = getFragmentManager();
				DialogFragment dialogFragment = new AlertDialogRadio();
				Bundle bundle = new Bundle();
				bundle.putInt("position", newPosition);
				dialogFragment.setArguments(bundle);
				dialogFragment.show(fm, "alert_dialog_radio");
			}
		});

		uninstallprotection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears "isNew", using apply, which writes asynchronously.
				prefsEditor.putBoolean("isNew", false);
				prefsEditor.apply();
			}
		});

		recovery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						SetEmailActivity.class);
				// The result returns to onActivityResult under REQ_SET_EMAIL.
				intent.putExtra("fromReset", true);
				startActivityForResult(intent, REQ_SET_EMAIL);
				overridePendingTransition(R.anim.activitychange,
						android.R.anim.fade_out);
			}
		});

		nightmode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentToggle = nightModeToggle;
				pendingChecked = !currentToggle.isChecked();
				currentToggle.setChecked(pendingChecked);
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// custom dialog
				final Dialog dialog = new Dialog(SettingActivity.this,
						R.style.Theme_AppCompat_Dialog);
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.hint_forgetpwd_dialog,
						null);
				dialog.setContentView(view);
				// Reuses the hint layout with its toggle and second text view hidden.
				view.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
				view.findViewById(R.id.textView2).setVisibility(View.GONE);
				View dialogButton = view.findViewById(R.id.button1);
				// if button is clicked, close the custom dialog
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		// used to activate Equal button be press before check password
		equal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentToggle = equalToggle;
				pendingChecked = !currentToggle.isChecked();
				currentToggle.setChecked(pendingChecked);
			}
		});

		shake_Lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentToggle = shakeToggle;
				pendingChecked = !currentToggle.isChecked();
				currentToggle.setChecked(pendingChecked);
			}
		});

		// Seven rows map to 1, 2, 4, 8, 20, 40 and 60 seconds and are stored under the same
		// "interval" key as openIntervalChooser.
		interval.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// custom dialog
				final Dialog dialog = new Dialog(SettingActivity.this,
						R.style.Theme_AppCompat_Dialog);
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.slideshowinterval, null);
				LinearLayout one_second = (LinearLayout) view
						.findViewById(R.id.lv11);
				LinearLayout two_second = (LinearLayout) view
						.findViewById(R.id.lv22);
				LinearLayout four_second = (LinearLayout) view
						.findViewById(R.id.lv33);
				LinearLayout eight_second = (LinearLayout) view
						.findViewById(R.id.lv44);
				LinearLayout twenty_second = (LinearLayout) view
						.findViewById(R.id.lv55);
				LinearLayout forty_second = (LinearLayout) view
						.findViewById(R.id.lv66);
				LinearLayout onemin_second = (LinearLayout) view
						.findViewById(R.id.lv77);

				dialog.setContentView(view);
				dialog.show();

				one_second.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						intervalText.setText("1 sec");
						prefsEditor.putInt("interval", 1);
						prefsEditor.commit();
						dialog.dismiss();
					}
				});
				two_second.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						intervalText.setText("2 sec");
						prefsEditor.putInt("interval", 2);
						prefsEditor.commit();
						dialog.dismiss();
					}
				});
				four_second.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						intervalText.setText("4 sec");
						prefsEditor.putInt("interval", 4);
						prefsEditor.commit();
						dialog.dismiss();
					}
				});
				eight_second.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						intervalText.setText("8 sec");
						prefsEditor.putInt("interval", 8);
						prefsEditor.commit();
						dialog.dismiss();
					}
				});
				twenty_second.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						intervalText.setText("20 sec");
						prefsEditor.putInt("interval", 20);
						prefsEditor.commit();
						dialog.dismiss();
					}
				});
				forty_second.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						intervalText.setText("40 sec");
						prefsEditor.putInt("interval", 40);
						prefsEditor.commit();
						dialog.dismiss();
					}
				});
				onemin_second.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						intervalText.setText("1 min");
						prefsEditor.putInt("interval", 60);
						prefsEditor.commit();
						dialog.dismiss();
					}
				});
			}

		});

		rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store page for this app's own package name.
				Intent intent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName()));
				startActivity(intent);
			}
		});
	}

	private SensorEventListener accelerometerListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[2] is the z-axis acceleration in m/s². It reads about +9.8 when the device
			// lies face up and about -9.8 when it lies face down.
			float zAxis = event.values[2];
			// act only when the device lies face down
			if ((zAxis > 9 && zAxis < 10) || (zAxis <= -10 || zAxis >= -9))
				return;
			// prevent the triggerAction from getting triggered twice
			if (actionTriggered)
				return;
			// Set before acting, so every later event returns at the check above.
			actionTriggered = true;

			// These are separate ifs, but none of the branches changes newPosition to a different
			// value, so at most one runs. Values outside 0 to 2 do nothing.
			if (newPosition == 1) {
				Utils.launchApp(
						getApplicationContext(), getPackageManager(),
						prefs.getString("Package_Name", null));
			}
			if (newPosition == 2) {
				selectedUrl = prefs.getString("URL_Name", null);
				// Opens the URL saved by the URL dialog, which always stores it with an http or
				// https scheme.
				startActivity(new Intent("android.intent.action.VIEW", Uri
						.parse(selectedUrl)));
				appOrUrlChosen = true;
				newPosition = 2;
			}
			if (newPosition == 0) {
				// A HOME category intent with NEW_TASK brings up the launcher, which moves this
				// app to the background.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.addCategory(Intent.CATEGORY_HOME);
				startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startMain);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
	};

	@Override
	public void onPause() {
		// Sets the exit animation before the superclass pause runs.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	public void onPositiveClick(int position) {
		// Records the chosen position first. Branches 1 and 2 may overwrite it below.
		Oldposition = position;
		// Position 0 takes effect at once. Positions 1 and 2 only open a picker, which saves the
		// choice later if the user completes it.
		if (position == 0) {
			newPosition = 0;
			prefsEditor.putString("CloseAppIns", "CLS_APP");
			prefsEditor.putInt("selectedPos", newPosition);
			prefsEditor.commit();
			faceDownActionText.setText(getResources().getString(
					R.string.action_close_app));
		} else if (position == 1) {
			installedApplications();
			// The picker has not been answered yet, so this reads appOrUrlChosen as it stood
			// before this dialog opened.
			if (appOrUrlChosen)
				Oldposition = newPosition;
			else
				Oldposition = position;
		} else if (position == 2) {
			URLLaunch();
			if (appOrUrlChosen)
				Oldposition = newPosition;
			else
				Oldposition = position;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the unregister in onStop, so the listener runs only while the screen is
		// visible and face-down is on.
		if(faceDownEnabled)
			sensorManager.registerListener(accelerometerListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}

	 
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// faceDownEnabled is read in onCreate and follows the face-down toggle.
		if(faceDownEnabled)
			sensorManager.unregisterListener(accelerometerListener);

		if (this.telephonyManager != null) {
			// This is a one-shot timer. run() executes on the Timer's own thread one second after
			// onStop.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					try {
						// Closes both screens if Utils.isRinging reports true or
						// Utils.getInActivityProcess returns a name other than this app's package.
						if (Utils
								.isRinging(SettingActivity.this.telephonyManager)
								|| !Utils
										.getInActivityProcess(
												SettingActivity.this
														.getApplicationContext())
										.equals(SettingActivity.this
												.getPackageName())) {
							// Goes through the static MainActivity.main handle to finish that
							// activity as well.
							MainActivity.main.finish();
							SettingActivity.this.finish();
						}
						// When Utils reports the screen is off, Calculator_Activity is started
						// before both screens finish.
						if (!Utils.isScreenOn(SettingActivity.this.powerManager)) {
							SettingActivity.this
									.startActivity(new Intent(
											SettingActivity.this
													.getApplicationContext(),
											Calculator_Activity.class));
							MainActivity.main.finish();
							SettingActivity.this.finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Cancelling ends the Timer's thread after its single run. Because the catch
					// comes first, this happens even when the checks threw.
					timer.cancel();
				}
			}, 1000L);
		}
	}
}
