/*
 * Shows and stores the intruder-detector settings: two toggles and a try-count picker write their
 * values straight to the default SharedPreferences, and a help row plays a shutter sound and shows
 * a dialog that fades out and back in. When the stored faceDown flag is true, onCreate registers
 * an accelerometer listener that, once the phone is laid face down, goes home, launches a stored
 * package or opens a stored URL, chosen by selectedPos. onResume registers that listener again and
 * onStop removes it. onStop also schedules a one-second check that closes this screen and the
 * other app screens held in static fields when a call rings, another process is in front or the
 * screen is off.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.ListApplicationActivity;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class IntruderSettingActivity extends Activity implements OnCheckedChangeListener
{
	public View enableRow, soundRow, nightModeView;
	public ImageView backButton;
	public TextView countText, intruderText;
	public ToggleButton enableToggle, shutterToggle;
	public TelephonyManager telephonyManager;
	public PowerManager powerManager;
	public SensorManager sensorManager;
	public Sensor sensor;
	/**
	 * Set on the first face-down reading and never cleared in this class, so the face-down action
	 * runs at most once for each instance of the activity.
	 */
	public boolean triggered;
	public String url;
	/**
	 * Copied from the selectedPos preference in onCreate: 0 goes to the home screen, 1 launches
	 * the stored package, 2 opens the stored URL, and any other value does nothing.
	 */
	public int newPosition;
	public RelativeLayout tryCountLayout, helpLayout;
	/**
	 * Owned by this activity: replaced on each help tap and released in onDestroy.
	 */
	public MediaPlayer shutterPlayer;
	public SharedPreferences preferences;
	/**
	 * One Editor is shared by all handlers, and every change is committed right after it is put,
	 * so each value is written synchronously.
	 */
	public Editor editor;
	
	/**
	 * Called for each accelerometer reading while registered; only the z axis, values[2], is read.
	 */
	private SensorEventListener accelerometerListener = new SensorEventListener() 
	{
		@Override
		public void onSensorChanged(SensorEvent event)
		{
			// Any exception from the launch calls, for example when no activity can handle the
			// stored URL, is caught and dropped, so the sensor callback keeps running.
			try
			{
				float z = event.values[2];
				// Device lying face down
				if (z > -10 && z < -9)
				{
					if (!triggered)
					{
						triggered = true;
						// newPosition was read once in onCreate, so a change to selectedPos made
						// elsewhere takes effect only in a new instance.
						if (newPosition==1) 
						{	
							Utils.launchApp(getApplicationContext(), getPackageManager(), preferences.getString("Package_Name", null));
						}
						if (newPosition==2) 
						{
							url= preferences.getString("URL_Name", null);
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
						if (newPosition==0) 
						{
							// A HOME intent with FLAG_ACTIVITY_NEW_TASK brings the launcher to the
							// front, covering this screen.
							Intent homeIntent = new Intent(Intent.ACTION_MAIN);
							homeIntent.addCategory(Intent.CATEGORY_HOME);
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(homeIntent);
						}
					}
				}
			}
			catch (Exception e) 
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
		setContentView(R.layout.applock_intruder_setting);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Both services are kept for the delayed check scheduled in onStop.
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		nightModeView = findViewById(R.id.viewNightMode);
		Utils.setViewNightMode(nightModeView);
		
		backButton=(ImageView) findViewById(R.id.imag);				
		preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor=preferences.edit();
		
		TextView tvtitle = (TextView) findViewById(R.id.textView1);
		tvtitle.setTypeface(Utils.tf);
		
		intruderText =  (TextView) findViewById(R.id.tvIntruder);
		// Both texts come from stored values; when nothing is stored yet the defaults show ON and
		// 1 times.
		intruderText.setText("Intruder Detector is turned " + (preferences.getBoolean("isSelfie", true)?"ON":"OFF"));
		countText =  (TextView) findViewById(R.id.tvCount);
		countText.setText(""+preferences.getInt("tryCount", 1)+" times");
		
		enableToggle = (ToggleButton) findViewById(R.id.enable_btn);
		shutterToggle = (ToggleButton) findViewById(R.id.shutter_btn);
		
		// The toggles are set before their listeners are attached, so loading the stored state
		// does not write back to the preferences.
		enableToggle.setChecked(preferences.getBoolean("isSelfie", true));
		shutterToggle.setChecked(preferences.getBoolean("isMute", true));
		
		enableToggle.setOnCheckedChangeListener(this);
		shutterToggle.setOnCheckedChangeListener(this);
		
		enableRow = findViewById(R.id.rlEnable);
		soundRow = findViewById(R.id.rlSound);
		tryCountLayout = (RelativeLayout) findViewById(R.id.rl_tryCount);
		helpLayout = (RelativeLayout) findViewById(R.id.rl_help);
		
		try 
		{
			// Face-down detection is set up only when faceDown is stored as true. On a device with
			// no accelerometer get(0) throws, the catch swallows it, and sensor stays null.
			if(preferences.getBoolean("faceDown", false))
			{
				newPosition=preferences.getInt("selectedPos", 0);
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
				sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		catch (Exception e) 
		{
		}
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		// Opens a dialog of nine rows; each row stores its count under tryCount, shows it in
		// countText and closes the dialog.
		tryCountLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				final Dialog dialog = new Dialog(IntruderSettingActivity.this,R.style.Theme_AppCompat_Dialog);				
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    		View layout = inflater.inflate(R.layout.passwordattempt, null);
	    		
	    		final LinearLayout lv1 = (LinearLayout)layout.findViewById(R.id.lv111);
	    		final LinearLayout lv2 = (LinearLayout)layout.findViewById(R.id.lv222);
	    		final LinearLayout lv3 = (LinearLayout)layout.findViewById(R.id.lv333);
	    		final LinearLayout lv4 = (LinearLayout)layout.findViewById(R.id.lv444);
	    		final LinearLayout lv5 = (LinearLayout)layout.findViewById(R.id.lv555);
	    		final LinearLayout lv6 = (LinearLayout)layout.findViewById(R.id.lv666);
	    		final LinearLayout lv7 = (LinearLayout)layout.findViewById(R.id.lv777);
	    		final LinearLayout lv8 = (LinearLayout)layout.findViewById(R.id.lv888);
	    		final LinearLayout lv9 = (LinearLayout)layout.findViewById(R.id.lv999);
	    		
	    		dialog.setContentView(layout);
	    		dialog.show();
    			
	    		lv1.setOnClickListener(new OnClickListener() 
	    		{
	    			@Override
	    			public void onClick(View v) 
	    			{
	    				countText.setText("1 times");
	    				// commit writes synchronously, so the value is saved before the dialog is
	    				// dismissed.
	    				editor.putInt("tryCount", 1);
	    				editor.commit();
	    				dialog.dismiss();
	    			}
				});
	    		
	    		lv2.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						countText.setText("2 times");
						editor.putInt("tryCount", 2);
						editor.commit();
						dialog.dismiss();
					}
				});
	    		
	    		lv3.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						countText.setText("3 times");
						editor.putInt("tryCount", 3);
						editor.commit();
						dialog.dismiss();
					}
				});
	    		
	    		lv4.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						countText.setText("4 times");
						editor.putInt("tryCount", 4);
						editor.commit();
						dialog.dismiss();
					}
				});
	    		
	    		lv5.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						countText.setText("5 times");
						editor.putInt("tryCount", 5);
						editor.commit();
						dialog.dismiss();
					}
				});
	    		
	    		lv6.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						countText.setText("6 times");
						editor.putInt("tryCount", 6);
						editor.commit();
						dialog.dismiss();
					}
				});
	    		
	    		lv7.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						countText.setText("7 times");
						editor.putInt("tryCount", 7);
						editor.commit();
						dialog.dismiss();
					}
				});
	    		
	    		lv8.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						countText.setText("8 times");
						editor.putInt("tryCount", 8);
						editor.commit();
						dialog.dismiss();
					}
				});
	    		
	    		// The ninth row stores 10, not 9, so the choices run 1 to 8 and then 10.
	    		lv9.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						countText.setText("10 times");
						editor.putInt("tryCount", 10);
						editor.commit();
						dialog.dismiss();
					}
				});				
			}
		});
		
		helpLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// A new player is made on every tap; the earlier one is released here, the last
				// one in onDestroy.
				if (shutterPlayer != null)
					shutterPlayer.release();
				shutterPlayer = MediaPlayer.create(IntruderSettingActivity.this, R.raw.shuttersound);
				shutterPlayer.start();
				
				// The dialog view fades out and, through FadeOutListener, fades back in right
				// after it is shown.
				final Dialog dialog = new Dialog(IntruderSettingActivity.this,R.style.Theme_AppCompat_Dialog);	
				final View view = getLayoutInflater().inflate(R.layout.selfie_dialog, null);
				View button = view.findViewById(R.id.button1);
				button.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();			
					}
				});
				dialog.setContentView(view);
				dialog.show();

				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_out);
				animation.setAnimationListener(new FadeOutListener(view));
				view.startAnimation(animation);			
			}
		});
		
		// Tapping anywhere on the row flips the toggle, which fires onCheckedChanged and saves the
		// new state.
		enableRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				enableToggle.setChecked(!enableToggle.isChecked());
			}
		});
		
		soundRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{			
				shutterToggle.setChecked(!shutterToggle.isChecked());	
			}
		});
	}
	
	/**
	 * enable_btn writes isSelfie and shutter_btn writes isMute, the same keys onCreate reads; any
	 * other id only commits the editor with nothing new.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) 
		{
			case R.id.enable_btn:
				editor.putBoolean("isSelfie", isChecked);
				break;
			case R.id.shutter_btn:
				editor.putBoolean("isMute", isChecked);
				break;
		}
		editor.commit();
	}
	
	/**
	 * Keeps the view to restart: when the fade-out ends it starts the fade-in animation on the
	 * same view.
	 */
	public class FadeOutListener implements Animation.AnimationListener {
        private final View targetView;

        public FadeOutListener(View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Animate Fade In
            this.targetView.startAnimation(
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_fade_in)
            );
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
	
	@Override
    public View onCreateView(String name, Context context, AttributeSet attrs) 
    {
		return super.onCreateView(name, context, attrs);
    }
	
	@Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) 
    {
        return super.onCreateView(parent, name, context, attrs);
    }
	
	/**
	 * The null check covers the case where help was never tapped.
	 */
	@Override
	public void onDestroy()
	{
		if (shutterPlayer!=null) 
		{
			shutterPlayer.release();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Registers the face-down listener again after onStop removed it; sensorManager is set only
	 * when faceDown was true in onCreate, so otherwise nothing is registered.
	 */
	@Override
	public void onResume()
	{
		try 
		{
			if(sensorManager!=null)
			{
				sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		} 
		catch (Exception e) 
		{
		}
		super.onResume();
	}
	
	/**
	 * Unregistering first stops face-down actions while this screen is not visible; the lock check
	 * is then scheduled.
	 */
	@Override
	public void onStop() 
	{
		try 
		{
			if(sensorManager!=null)
			{
				sensorManager.unregisterListener(accelerometerListener);
			}
		} 
		catch (Exception e) 
		{
		}
		if (telephonyManager != null)
		{
			// The Timer's single task runs once after 1000 ms and then cancels the Timer.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() 
			{
		        @Override
		        public void run() 
		        {
		        	try 
		        	{
		        		// Runs on the Timer's background thread one second after onStop. When
		        		// Utils.isRinging returns true or Utils.getInActivityProcess names
		        		// something other than this package, this screen, each settings screen
		        		// still held in a static act field and MainActivity.main are finished.
		        		if (Utils.isRinging(telephonyManager)
		        				|| !Utils.getInActivityProcess(getApplicationContext()).equals(getPackageName()))
		        		{
		        			finish();
		                    if(ListApplicationActivity.act!=null)
		                    	ListApplicationActivity.act.finish();
		                    if(ApplockSettingActivity.act!=null)
		        				ApplockSettingActivity.act.finish();
		                    if(AppIntruderActivity.act!=null)
		                    	AppIntruderActivity.act.finish();
		                    if(SettingActivity.act!=null)
		                    	SettingActivity.act.finish();
		                    MainActivity.main.finish();
		        		}
					    // Checked independently of the first case, so both can run. With the
					    // screen off the app screens close and Calculator_Activity is started,
					    // with CLEAR_TOP removing any activities above an existing instance of it
					    // in its task.
					    if (!Utils.isScreenOn(powerManager))
						{
					    	finish();
		                    if(ListApplicationActivity.act!=null)
		                    	ListApplicationActivity.act.finish();
		                    if(ApplockSettingActivity.act!=null)
		                    	ApplockSettingActivity.act.finish();
		                    if(AppIntruderActivity.act!=null)
		                    	AppIntruderActivity.act.finish();
		                    if(SettingActivity.act!=null)
		                    	SettingActivity.act.finish();
		                    MainActivity.main.finish();
		                    Intent intent = new Intent(getApplicationContext(), Calculator_Activity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					} 
		        	catch (Exception e) 
		        	{
		        		e.printStackTrace();
					}
		        	// The catch comes before this call, so the Timer is cancelled and its thread
		        	// ends even when a check throws.
		        	timer.cancel();
		        }

		    }, 1000);
		}
		super.onStop();
	}
}
