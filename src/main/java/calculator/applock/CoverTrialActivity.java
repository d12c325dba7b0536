/*
 * Shows the fake cover as a trial: the user must swipe left to right across a frame by at least
 * 45% of its width, which sets RESULT_OK and closes the screen so CoverActivity stores the cover.
 * A button plays a left-to-right animation on an image as a hint, and a plain tap on the frame
 * shows a text hint. The face-down accelerometer action and the one-second stop timer work as in
 * CoverActivity. The timer here also finishes CoverActivity through its static reference.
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltenia.AppLock.Utils;

import java.util.Timer;
import java.util.TimerTask;

import norsatro.app.lock.photovodeo.daltenia.Calculator_Activity;
import norsatro.app.lock.photovodeo.daltenia.MainActivity;
import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.SettingActivity;

public class CoverTrialActivity extends Activity
{
	public PowerManager pm;
	public TelephonyManager tm;
	/**
	 * Raw x positions in pixels of the last down and up events; their difference decides whether a
	 * swipe counts.
	 */
	public int touchDownX;
	public int touchUpX;
	public ImageView animatedImage;
	/**
	 * Minimum rightward distance in pixels for a swipe; it stays zero until the frame has been
	 * laid out.
	 */
	public int swipeThreshold;
	public SharedPreferences sp;
	public String url;
	/**
	 * Face-down action read from "selectedPos": 0 home screen, 1 stored package, 2 stored URL;
	 * other values do nothing.
	 */
	public int newPosition;
	public Sensor sensor;
	public SensorManager sensorManager;
	/**
	 * Set on the first face-down reading and never cleared in this class, so the action runs at
	 * most once per instance.
	 */
	public boolean launched = false;
	private SensorEventListener accelerometerListener = new SensorEventListener()
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			try
			{
				// z points out of the screen in m/s²; only values strictly between -10 and -9
				// pass, for example -9.7 but not -9.0. Any exception from the action is swallowed.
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
							url = sp.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.applock_fake_cover_trial);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		pm = (PowerManager) getSystemService(POWER_SERVICE);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		animatedImage = (ImageView) findViewById(R.id.imageView1);

		// Tapping button2 only plays the hint animation; it does not complete the trial.
		final View button = findViewById(R.id.button2);
		button.setOnClickListener(new AnimatedClickListener(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left_to_right)));

		// Posting runs the width calculation after the frame is laid out, when getWidth is no
		// longer zero; the TimerTask serves here only as a Runnable. For a 1080-pixel frame the
		// threshold is 1080*45/100 = 486.
		final FrameLayout frame = (FrameLayout) findViewById(R.id.frame);

		// Swipe must cover 45% of the frame width
		frame.post(new TimerTask()
		{
			@Override
			public void run()
			{
				swipeThreshold = (frame.getWidth() * 45) / 100;
			}
		});

		frame.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_LONG).show();
			}
		});

		frame.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						touchDownX = (int) event.getX();
						// Fallback for when the post has not run yet or the frame is under 112
						// pixels wide (111*45/100 = 49): any threshold under 50 becomes 200
						// pixels.
						if (swipeThreshold < 50)
							swipeThreshold = 200;
						break;

					case MotionEvent.ACTION_UP:
						touchUpX = (int) event.getX();
						// Only rightward movement counts: with a threshold of 486, a touch down at
						// 100 and up at 600 gives 500 and passes, while up at 500 gives 400 and
						// does nothing; right-to-left swipes give a negative difference and never
						// pass.
						if (touchUpX - touchDownX >= swipeThreshold)
						{
							// CoverActivity takes this result for request 131 as the signal to
							// enable the cover.
							setResult(RESULT_OK);
							finish();
						}
						break;

					case MotionEvent.ACTION_MOVE:
					case MotionEvent.ACTION_CANCEL:
						break;
				}
				// Returning false leaves each event to the frame's own handling; the click
				// listener makes the frame clickable, so it keeps receiving the gesture and a tap
				// becomes the hint toast.
				return false;
			}
		});

		try
		{
			// Registered only when face-down actions are enabled; the catch skips registration on
			// devices with no accelerometer.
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
	}

	@TargetApi(11)
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
	{
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The home/up item acts like back, which closes the screen with no result set, so the
		// caller sees RESULT_CANCELED.
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		try
		{
			// Registers the listener again only if it was set up in onCreate; onStop removes it.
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
							// Same exit checks as in CoverActivity, except that CoverActivity,
							// which opened this screen, is finished here too.
							if (Utils.isRinging(tm) || !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName()))
							{
								finish();
								if (ListApplicationActivity.act != null)
									ListApplicationActivity.act.finish();
								if (ApplockSettingActivity.act != null)
									ApplockSettingActivity.act.finish();
								if (CoverActivity.act != null)
									CoverActivity.act.finish();
								if (SettingActivity.act != null)
									SettingActivity.act.finish();
								if (MainActivity.main != null)
									MainActivity.main.finish();
							}
							// Runs independently of the branch above; after closing the screens,
							// it returns the user to the calculator screen with
							// FLAG_ACTIVITY_CLEAR_TOP.
							if (!Utils.isScreenOn(pm))
							{
								finish();
								if (ListApplicationActivity.act != null)
									ListApplicationActivity.act.finish();
								if (ApplockSettingActivity.act != null)
									ApplockSettingActivity.act.finish();
								if (CoverActivity.act != null)
									CoverActivity.act.finish();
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
						// Lets the timer thread end after its single run, even if a check threw.
						myTimer.cancel();
					}
				};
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

	/**
	 * Makes animatedImage visible and plays the given animation on it; the same Animation instance
	 * is reused, so each click restarts it.
	 */
	public class AnimatedClickListener implements View.OnClickListener
	{

		private final Animation anim;

		public AnimatedClickListener(Animation anim)
		{
			this.anim = anim;
		}

		@Override
		public void onClick(View view)
		{
			animatedImage.setVisibility(View.VISIBLE);
			animatedImage.startAnimation(anim);
		}
	}

}
