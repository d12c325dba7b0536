/*
 * Shows the fake-cover settings screen, where one option turns the cover off and the other opens
 * CoverTrialActivity, which must be passed by a swipe before the cover flag is stored. The choice
 * lives in the default shared preferences under "isFakeCover", and the two tick images mirror it.
 * When the "faceDown" preference is on, an accelerometer listener runs one preset action the first
 * time the device is turned face down. On each stop, a one-shot timer checks a second later
 * whether the app was left, a call is ringing or the screen went off, and closes this and other
 * open screens through their static references.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltenia.AppLock.Utils;

import java.util.Timer;
import java.util.TimerTask;

import norsatro.app.lock.photovodeo.daltenia.Calculator_Activity;
import norsatro.app.lock.photovodeo.daltenia.MainActivity;
import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.SettingActivity;

@TargetApi(11)
public class CoverActivity extends Activity
{
	/**
	 * Static handle to the latest created instance, set in onCreate; the stop timer in
	 * CoverTrialActivity uses it to finish this screen.
	 */
	public static CoverActivity act;
	public PowerManager pm;
	public TelephonyManager tm;
	public View nightModeView;
	public SharedPreferences sp;
	public SharedPreferences.Editor spe;

	public FrameLayout flIcon0;
	public FrameLayout flIcon1;
	public ImageView ivTick0;
	public ImageView ivTick1;

	public String selectedUrl;
	/**
	 * Action for a face-down flip, read from "selectedPos": 0 goes to the home screen, 1 launches
	 * the app stored under "Package_Name", 2 opens the URL stored under "URL_Name"; any other
	 * value does nothing.
	 */
	public int newPosition;
	public Sensor sensor;
	/**
	 * Set on the first face-down reading and not cleared anywhere in this class, so the action
	 * fires at most once per instance even though the sensor keeps reporting.
	 */
	public boolean launched = false;
	private SensorEventListener accelerometerListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			// Any exception from reading the values or starting the chosen action is swallowed
			// silently.
			try
			{
				// z is the acceleration along the axis out of the screen in m/s²; the test passes
				// only for z strictly between -10 and -9, so -9.6 passes while -9.0 or a face-up
				// 9.8 does not.
				float z = event.values[2];
				// Device lying face down
				if ((z <= 9.0f || z >= 10.0f) && z > -10.0f && z < -9.0f)
				{
					if (!launched)
					{
						launched = true;
						if (newPosition == 1)
						{
							Utils.launchApp(getApplicationContext(), getPackageManager(), sp.getString("Package_Name", null));
						}
						if (newPosition == 2)
						{
							selectedUrl = sp.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selectedUrl)));
						}
						if (newPosition == 0)
						{
							Intent i = new Intent(Intent.ACTION_MAIN);
							i.addCategory(Intent.CATEGORY_HOME);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						}
					}

				}
			} catch (Exception e)
			{
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{

		}
	};
	public SensorManager sensorManager;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 131 is the code flIcon1 uses to open CoverTrialActivity, which sets RESULT_OK
		// only after a long enough swipe; only then is the flag stored and the second tick shown,
		// and any other result just shows the reminder toast.
		if (requestCode == 131 && resultCode == RESULT_OK)
		{
			Toast.makeText(getApplicationContext(), "Fake Cover has been set", Toast.LENGTH_LONG).show();
			spe.putBoolean("isFakeCover", true);
			spe.commit();
			ivTick1.setVisibility(View.VISIBLE);
			ivTick0.setVisibility(View.GONE);
		}
		else if (requestCode == 131 && resultCode != RESULT_OK)
		{
			Toast.makeText(getApplicationContext(), "Please complete action to apply cover.", Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_fake_cover);

		// Permits every operation on the main thread, so StrictMode raises no penalties for disk
		// or network work done there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		act = this;
		nightModeView = findViewById(R.id.viewNightMode);
		Utils.setViewNightMode(nightModeView);
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		spe = sp.edit();

		TextView tvfake = (TextView) findViewById(R.id.tvfake);

		ImageView ivback = (ImageView) findViewById(R.id.ivback);
		ivback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		tvfake.setTypeface(Utils.tf);
		 pm = (PowerManager) getSystemService(POWER_SERVICE);
		 tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		flIcon0 = (FrameLayout) findViewById(R.id.flIcon0);
		flIcon1 = (FrameLayout) findViewById(R.id.flIcon1);
		ivTick0 = (ImageView) findViewById(R.id.ivTick0);
		ivTick1 = (ImageView) findViewById(R.id.ivTick1);


		// Without a stored true flag the layout's default tick state stays as it is; with it, the
		// second option shows as ticked.
		if (sp.getBoolean("isFakeCover", false))
		{
			ivTick0.setVisibility(View.GONE);
			ivTick1.setVisibility(View.VISIBLE);
		}

		try
		{
			// The listener is registered only when face-down actions are enabled; if no
			// accelerometer exists, get(0) throws and the catch skips registration.
			if (sp.getBoolean("faceDown", false))
			{
				newPosition = sp.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e)
		{
		}

		flIcon0.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ivTick0.setVisibility(View.VISIBLE);
				ivTick1.setVisibility(View.GONE);
				// Disabling takes effect at once with no trial screen; commit writes the
				// preference synchronously.
				spe.putBoolean("isFakeCover", false);
				spe.commit();
				Toast.makeText(getApplicationContext(), "Fake Cover Disabled", Toast.LENGTH_LONG).show();
			}
		});
		flIcon1.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(getApplicationContext(), CoverTrialActivity.class), 131);
			}
		});

	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public void onPause()
	{
		// Sets the exit animation played as this screen leaves.
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		try
		{
			// sensorManager is set only when face-down actions were enabled in onCreate, so only
			// then is the listener removed in onStop registered again.
			if (sensorManager != null)
			{
				sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Exception e)
		{
		}
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		try
		{
			if (sensorManager != null)
			{
				sensorManager.unregisterListener(accelerometerListener);
			}
		} catch (Exception e)
		{
		}

		// One second after stopping, decide whether the app was left for good. A new Timer is
		// created on every stop and ends after its one run.
		if (tm != null)
		{
			{
				final Timer myTimer = new Timer();
				TimerTask tt = new TimerTask()
				{
					public void run()
					{
						try
						{
							// A ringing phone, or another package reported by Utils as being in
							// front, closes this screen and each listed screen that is still
							// referenced, without opening anything new.
							if (Utils.isRinging(tm) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName()))
							{
								finish();
								if (ListApplicationActivity.act != null)
									ListApplicationActivity.act.finish();
								if (ApplockSettingActivity.act != null)
									ApplockSettingActivity.act.finish();
								if (SettingActivity.act != null)
									SettingActivity.act.finish();
								if (MainActivity.main != null)
									MainActivity.main.finish();

							}
							// Checked separately from the branch above, so both can run; after
							// closing the screens, a screen that is off sends the user to the
							// calculator screen with FLAG_ACTIVITY_CLEAR_TOP.
							if (!Utils.isScreenOn(pm))
							{
								finish();
								if (ListApplicationActivity.act != null)
									ListApplicationActivity.act.finish();
								if (ApplockSettingActivity.act != null)
									ApplockSettingActivity.act.finish();
								if (SettingActivity.act != null)
									SettingActivity.act.finish();
								if (MainActivity.main != null)
									MainActivity.main.finish();
								Intent in = new Intent(getApplicationContext(), Calculator_Activity.class);
								in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(in);
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						// Cancelling lets the timer's thread end after this single run; it is
						// reached even when a check threw.
						myTimer.cancel();
					}
				};
				// The delay is in milliseconds, so the checks run on the timer's own thread one
				// second after onStop, not on the main thread.
				myTimer.schedule(tt, 1000);
			}
		}
		super.onStop();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(name, context, attrs);
	}
}
