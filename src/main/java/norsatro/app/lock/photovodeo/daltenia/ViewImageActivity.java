/*
 * Shows the image entries of MainActivity.list_dirs in a full-screen, swipeable pager, starting at
 * the entry whose fileName matches the "name" intent extra. The user can rotate, step, shuffle,
 * run a timed slideshow, share, delete or export the shown image. onCreate builds imageList and
 * wires every control around one shared cursor, currentPosition: onPageScrolled and the next,
 * previous and slideshow code write it, and the rotate, share, delete and export handlers read it.
 * Delete and export run as AsyncTasks that remove the entry from imageList, update
 * MainActivity.main and finish the activity. An optional accelerometer listener and a delayed
 * check in onStop can leave the screen.
 */
package norsatro.app.lock.photovodeo.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import androidx.viewpager.widget.ViewPager.PageTransformer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daltenia.Adapter.DialogUnhideListAdapter;
import com.daltenia.PhotoView.PhotoView;
import com.daltenia.PhotoView.RotateTransformation;
import com.daltenia.PhotoView.TrickyViewPager;
import com.daltenia.Service.ClearCacheService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity to view images
 * 
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewImageActivity extends Activity  implements OnPageChangeListener {

	/**
	 * Holds only the image-type entries of MainActivity.list_dirs, in their original order. The
	 * pager's page count and every handler index into it through currentPosition.
	 */
	public ArrayList< ImageModel > imageList;
	public static final int RENAMEFILE 	= 0;

	public static final int DELETEFILE 	= 2;
	private static final String ISLOCKED_ARG = "isLocked";
	public PowerManager powerManager;
	/**
	 * rotation is one running total in degrees shared by all pages, not a value per image. Two
	 * presses on the left button give -180, and a right press then gives -90.
	 */
	public int newPosition, rotation = 0,  rotationStep=-90;
	public SensorManager sensorManager;
	public Sensor sensor;
	public RelativeLayout topLayout, bottomLayout;
	public SharedPreferences preferences;
	public String url;
	public TelephonyManager telephonyManager;
	/**
	 * Starts from MainActivity.lastClickedPosition. onCreate overwrites it when an entry's
	 * fileName matches the "name" extra.
	 */
	public int currentPosition = MainActivity.lastClickedPosition;
	/**
	 * Static handle set in onCreate; toggleFullView loads its animations through it.
	 */
	public static ViewImageActivity act;
	public MyPagerAdapter pagerAdapter;

	public FrameLayout leftButtonLayout, rightButtonLayout, shareLayout ;
	public FrameLayout shuffleLayout;
	public FrameLayout backLayout;
	public FrameLayout nextButton;
	public FrameLayout previousButton;

	public FrameLayout exportLayout;

	public FrameLayout deleteLayout;

	public FrameLayout slideshowButton,pauseButton;
	public TextView imageNameText;

	public TrickyViewPager viewPager;
	public ImageView currentImageView;
	public int imageCount;
	public  Random random;
	public boolean shuffleEnabled;
	/**
	 * Latch for the face-down action. It is set on the first qualifying reading and not cleared in
	 * this class, so the action runs at most once per instance.
	 */
	public boolean actionTriggered;
	
	public ToggleButton shuffleToggle;
	/**
	 * Created up front so the pause button and onDestroy can cancel it before any slideshow has
	 * started.
	 */
	public Timer slideshowTimer = new Timer();

	public TimerTask slideshowTask;

	/**
	 * The stored "interval" value times 500 ms. The default of 2 gives 1000 ms.
	 */
	public int intervalMillis;

	/**
	 * Extra milliseconds added to the slideshow period while shuffle is on: 2000, otherwise 0.
	 */
	public int shuffleDelay = 0;

	public Window window;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_pager );
		// This thread policy permits all operations, so StrictMode reports nothing about disk or
		// network work done on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// Keeps the display awake while images are shown; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
 		act = this;
 		random =  new Random();
 		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		intervalMillis = preferences.getInt("interval", 2)*500;

		final View nightModeOverlay = findViewById(R.id.viewNightMode);
		Utils.setViewNightMode(nightModeOverlay);

 		//for shuffle toggle
		shuffleToggle = (ToggleButton) findViewById(R.id.toggleshuffle);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		powerManager = ( PowerManager ) getSystemService( Service.POWER_SERVICE );
		telephonyManager = ( TelephonyManager ) getSystemService( Service.TELEPHONY_SERVICE );
		// The file name of the tapped item, used below to find the starting page.
		String fileName = getIntent().getStringExtra( "name" );
		backLayout = (FrameLayout) findViewById(R.id.rlBack);
		nextButton = (FrameLayout) findViewById(R.id.btnNext);
		previousButton = (FrameLayout) findViewById(R.id.btnPrevious);
		exportLayout = (FrameLayout) findViewById(R.id.rlExport);
		deleteLayout = (FrameLayout) findViewById(R.id.rlDelete);
		slideshowButton = (FrameLayout) findViewById(R.id.btn_slideshow);
		pauseButton = (FrameLayout) findViewById(R.id.btn_pause);

		shuffleToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

	        @Override
	        public void onCheckedChanged(CompoundButton buttonView,
	                boolean isChecked) {

	            // Calling setChecked with the state the button already has does not fire this
	            // listener again, so the call does not recurse.
	            if(isChecked) {
					Toast.makeText(getApplicationContext(), "Shuffle Images ON" ,  Toast.LENGTH_LONG).show();
	                shuffleToggle.setChecked(isChecked);
	            }
	            else {
					Toast.makeText(getApplicationContext(), "Shuffle Images OFF" ,  Toast.LENGTH_LONG).show();
	                shuffleToggle.setChecked(isChecked);
	            }
				shuffleEnabled = isChecked;

				// The delay takes effect only for slideshows started after this change, because
				// the period is fixed when the task is scheduled.
				shuffleDelay = isChecked ? 2000 : 0;
	        }
	    });

		// The match is tested after the add, so for an image entry size()-1 is that entry's own
		// index. For example, a match on the third image found gives 2.
		imageList = new ArrayList< ImageModel >();
		for (ImageModel model : MainActivity.list_dirs) {
			if (model.type == Utils.IMAGE_TYPE) {
				imageList.add(model);
			}
			if(model.fileName.equals(fileName))
			{
				currentPosition=imageList.size()-1;
			}

		}
		pageValues = new ArrayList<Float>();
		// The loop runs while i is at most size, so the list gets one more zero than there are
		// images: 5 images give 6 entries.
		for (int i = 0; i <= imageList.size() ; i++) {
			pageValues.add(0f);
		}

		imageCount = imageList.size();

		viewPager = (TrickyViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		// Uses FadePageTransformer, so pages fade toward 0.3 alpha as they slide away from the
		// centre.
		viewPager.setPageTransformer(true, pageTransformer);
		pagerAdapter = new MyPagerAdapter(ViewImageActivity.this);		
		viewPager.setAdapter(pagerAdapter);

        // Restores the pager's lock state if one was saved under ISLOCKED_ARG; otherwise it is
        // left unlocked.
        if(savedInstanceState != null) {
        	viewPager.setLocked(savedInstanceState.getBoolean(ISLOCKED_ARG, false));
        }
		viewPager.setCurrentItem(currentPosition);

		imageNameText =  (TextView) findViewById(R.id.tv_imagename);
		topLayout = (RelativeLayout) findViewById(R.id.rlTop);
		bottomLayout = (RelativeLayout) findViewById(R.id.rlBottom);

		try{
			String imgname = imageList.get( currentPosition ).fileName;
            // Names longer than 10 characters are cut to 10 plus "..", so "holiday_photo.jpg"
            // shows "holiday_ph..". An out-of-range index, such as one into an empty list, falls
            // to the catch and shows empty text.
            if(imgname.length()>10){
                imgname = imgname.substring(0,10) + "..";
            }
			imageNameText.setText( imgname);
		} catch (Exception e) {
			imageNameText.setText( "");
		}
		try {
			// The face-down action is armed only when the "faceDown" preference is set.
			// selectedPos picks the action, and the first accelerometer sensor is used. Any
			// failure, such as a device without an accelerometer, is swallowed and leaves the
			// feature off.
			if ( preferences.getBoolean( "faceDown", false ) ) {
				newPosition = preferences.getInt( "selectedPos", 0 );
				sensorManager = ( SensorManager ) getSystemService( Context.SENSOR_SERVICE );
				sensor = sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER ).get( 0 );
				sensorManager.registerListener( accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL );
			}
		} catch ( Exception e ) {
		}

		leftButtonLayout = (FrameLayout) findViewById(R.id.flRLeft);
		rightButtonLayout = (FrameLayout) findViewById(R.id.flRRight);
		shareLayout = (FrameLayout) findViewById(R.id.flShare);
		shuffleLayout = (FrameLayout) findViewById(R.id.flShuffle);

		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		leftButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finds the page view by the "iv"+position tag that instantiateItem sets. This
				// works only while that page is attached to the pager.
				ImageView img = (ImageView) viewPager.findViewWithTag("iv"+currentPosition);
				 img.setRotation(rotation=rotation+rotationStep);
			}
		});

		rightButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView img = (ImageView) viewPager.findViewWithTag("iv"+currentPosition);
				 img.setRotation(rotation=rotation-rotationStep);
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				 // With shuffle on, nextInt(imageCount-1) yields 0 to imageCount-2, so the last
				 // image is never picked. With 5 images the result is 0 to 3. The guard means
				 // imageCount is at least 2 here, so the argument is at least 1.
				 if(currentPosition < imageCount-1)  {
					if(shuffleEnabled)
						currentPosition = random.nextInt(imageCount-1);
					else
						currentPosition = currentPosition+1;

					viewPager.setCurrentItem(currentPosition,true);

				}
			}
		});

		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The guard needs currentPosition above 0, which again keeps imageCount at least 2
				// for nextInt. Unlike next, this call does not request a smooth scroll.
				if(currentPosition > 0)	 {
					if(shuffleEnabled)
						currentPosition = random.nextInt(imageCount-1);
					else
						currentPosition = currentPosition-1;

					viewPager.setCurrentItem(currentPosition);
				}
				
			}
		});

		exportLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(Utils.appDirPath==null)
					Utils.appDirPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

				ArrayList<String> names = new ArrayList<String>();
				final ArrayList<String> paths = new ArrayList<String>();

				names.add("Calculator folder (internal memory)");
				paths.add(Utils.appDirPath);
				// Index 1 of getExternalFilesDirs is the removable volume's app folder, such as
				// "/storage/XXXX/Android/data/<package>/files/Calculator". Removing the app
				// segment leaves "/storage/XXXX/Calculator". If the replacement does not match,
				// the path still holds the package name and the option is not offered.
				File[] storages = ContextCompat.getExternalFilesDirs(ViewImageActivity.this.getApplicationContext(),
						"Calculator");
				if (storages != null && storages.length > 1)
				{
					String dir = new File(storages[1], "").getAbsolutePath().replace("/Android/data/" + getPackageName() + "/files", "");
					if (!dir.contains(getPackageName())) {
						names.add("Calculator folder (external sdcard)");
						paths.add(dir);
					}
				}
				
				final Dialog dialog = new Dialog(ViewImageActivity.this, R.style.Theme_AppCompat_Dialog);
				View view = getLayoutInflater().inflate(R.layout.dialog_restore_chooser, null);
				TextView tvHeader = (TextView) view.findViewById(R.id.textView1);
				tvHeader.setTypeface(Utils.tf);
				ListView dirList = (ListView) view.findViewById(R.id.lvDirs);

				dirList.setAdapter(new DialogUnhideListAdapter(names, paths, getApplicationContext()));

				dirList.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						dialog.dismiss();
						
						// The chosen folder becomes the global Utils.appDirPath, which restore2
						// reads as its destination.
						Utils.appDirPath = paths.get(position);

						if(Utils.appDirPath==null)
							Utils.appDirPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

						File appDir = new File( Utils.appDirPath );
						if ( !appDir.exists() ) {
							appDir.mkdirs();
						}
 
						// Exceptions are swallowed, such as an index out of range when the list is
						// empty.
						try{
							new RestoreSingleFileAsync(imageList.get( currentPosition )).execute();
						}catch (Exception e) {
 						}
						
					}
				});
				dialog.setContentView(view);
				dialog.show();
				
			}
		});

		deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog( ViewImageActivity.this, R.style.Theme_AppCompat_Dialog );
				View view = getLayoutInflater().inflate( R.layout.delete_dialog, null );
				dialog.setContentView( view );

				view.findViewById( R.id.rlConfirm ).setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ) {

						// The task deletes the file, updates both lists and then closes this
						// screen.
						new deleteSingleFilesAsync(imageList.get( currentPosition )).execute();
						dialog.dismiss();
					}
				} );

				view.findViewById( R.id.rlCancel ).setOnClickListener( new OnClickListener() {

					@Override
					public void onClick( View v ) {
						dialog.dismiss();
					}
				} );

				dialog.show();

			}
		});

		shareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				executeApp(imageList.get( currentPosition ).path );
				
			}
		});
 

		// A cancelled Timer cannot be scheduled again, which is why the slideshow button always
		// builds a new one.
		pauseButton.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				slideshowTimer.cancel();
				slideshowButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
			}
		} );

		slideshowButton.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				// Hides the top and bottom bars before the slideshow starts if they are showing.
				if ( topLayout.getVisibility() == View.VISIBLE ) {
					toggleFullView();
				}
					
					Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
					viewPager.startAnimation(fadeInAnimation);
				slideshowTimer.cancel();
				slideshowTimer = new Timer();
				slideshowTask = new TimerTask() {
					
					@Override
					public void run() {
						
						// Timer ticks run on the Timer's own thread, so the page change is posted
						// to the UI thread.
						ViewImageActivity.this.runOnUiThread(new TimerTask(){

								@Override
								public void run() {
									// Once the cursor has run past the last index, the cursor
									// steps back by one, both timer objects stop, the bars return,
									// and play replaces pause.
									if(currentPosition>=imageCount) {
										currentPosition = currentPosition-1;
										slideshowTask.cancel();
										slideshowTimer.cancel();
										if ( topLayout.getVisibility() != View.VISIBLE ) {
											toggleFullView();
										}
										slideshowButton.setVisibility(View.VISIBLE);
										pauseButton.setVisibility(View.GONE);
									} else {
										// When imageCount is 1 the call becomes nextInt(0), which
										// throws IllegalArgumentException. The catch skips that
										// tick.
										if(shuffleEnabled) {
											try {
												currentPosition = random.nextInt(imageCount-1);
												viewPager.setCurrentItem(currentPosition,true);
											} catch (Exception e) {
												//IllegalArgument Exception:
											}
										} else {
											// The value before the increment is shown.
											// onPageScrolled also writes currentPosition as the
											// page moves, so the next tick reads whichever value
											// was written last.
											viewPager.setCurrentItem(currentPosition++,true);
										}
									}
								}
							 
						});
						} 
					};
					
				// The first tick comes after intervalMillis. Later ticks follow every
				// intervalMillis + shuffleDelay. For example, interval 2 with shuffle on gives a
				// 1000 ms start and a 3000 ms period. A Timer that was cancelled cannot be
				// rescheduled, which is why the earlier one is cancelled and a new one is created on
				// every press.
				slideshowTimer.scheduleAtFixedRate(slideshowTask, intervalMillis, intervalMillis+shuffleDelay);
				slideshowButton.setVisibility(View.GONE);
						pauseButton.setVisibility(View.VISIBLE);
				
			}
		} );
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any running slideshow so its timer thread does not keep posting page changes.
		slideshowTimer.cancel();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void executeApp( String path ) {
		// Shared copies go under Android/data/<package>/.noMedia on external storage. The folder
		// is created if it is missing, and the copy keeps the source file's name.
		File noMediaDir = new File( Environment.getExternalStorageDirectory() + "/Android/data/" + this.getPackageName() + "/.noMedia" );
		if(!noMediaDir.exists())
			noMediaDir.mkdirs();
		new CopyAndShareAsync( path, noMediaDir.getAbsolutePath() + "/" + new File( path ).getName() ).execute();
	}

	private SensorEventListener accelerometerListener = new SensorEventListener() {

		@Override
		public void onSensorChanged( SensorEvent event ) {
			try {
				float z = event.values[2];
				// only reacts when the device lies face down
				if ( z > -10 && z < -9 ) {
					// With z between -10 and -9 m/s², gravity points out through the screen.
					// newPosition then chooses the action: 0 opens the home screen, 1 launches the
					// stored package, and 2 opens the stored URL. Errors, such as a null URL, are
					// swallowed.
					if ( !actionTriggered ) {
						actionTriggered = true;
						if ( newPosition == 1 )
							Utils.launchApp( getApplicationContext(), getPackageManager(), preferences.getString( "Package_Name", null ) );
						if ( newPosition == 2 ) {
							url = preferences.getString( "URL_Name", null );
							startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
						}
						if ( newPosition == 0 ) {
							Intent startMain = new Intent( Intent.ACTION_MAIN );
							startMain.addCategory( Intent.CATEGORY_HOME );
							startMain.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
							startActivity( startMain );
						}
							
					}

				}
			} catch ( Exception e ) {
			}
		}

		@Override
		public void onAccuracyChanged( Sensor sensor, int accuracy ) {

		}
	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override

	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
		 
		// Runs on every scroll frame. position is the leftmost visible page, so during a swipe
		// forward the cursor stays on the old page until the new one settles.
		currentPosition = position;
		try{
			String imgname = imageList.get( position ).fileName;
            if(imgname.length()>10){
                imgname = imgname.substring(0,10) + "..";
            }
			imageNameText.setText( imgname);
		} catch (Exception e) {
			imageNameText.setText( "");
		}
	}


	@Override
	public void onPageSelected(int position) {
		
	}

	/**
	 * Builds one view per imageList entry and lets the pager add and remove them as pages come
	 * into and leave range.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public MyPagerAdapter(Context context) {

		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// GIF paths get a plain ImageView with Glide's animated GIF loading and full disk
			// caching. Every other path gets a PhotoView with CENTER_INSIDE scaling. The test is
			// on the path's ending only, so a path ending in "gif" without a dot also takes the
			// GIF branch.
			String imgPath= imageList.get(position).path;
			Log.e("imgPath " , " : " + imgPath);
			if(imgPath.endsWith("gif")) {
				currentImageView = new ImageView(getApplicationContext());
				currentImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				currentImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);


				Glide.with(getApplicationContext())
						.asGif()
						.load(imgPath)
						.diskCacheStrategy( DiskCacheStrategy.ALL )
						.into(currentImageView);
				((ViewPager) container).addView(currentImageView);
				// The tag is what the rotate buttons look up, through viewWithTag, to find this
				// page.
				currentImageView.setTag( "iv"+position );
			} else {
				currentImageView = new PhotoView(ViewImageActivity.this);
				currentImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				currentImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				Glide.with(getApplicationContext()).load(imgPath).into(currentImageView);
				((ViewPager) container).addView(currentImageView);
				currentImageView.setTag( "iv"+position );
			}

			// The field holds whichever page was built last. Because the pager also builds
			// neighbouring pages, that can be a neighbour and not the page on screen.
			return currentImageView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((ImageView) object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager restores no adapter state on recreation.
			return null;
		}
	}

	@Override
	public void onPause() {
		// Replaces the exit transition with R.anim.exit before the pause completes.
		overridePendingTransition( 0, R.anim.exit );
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			// Re-registers the listener only if onCreate set up the sensor, which happens only
			// when the faceDown preference was on.
			if ( sensorManager != null )
				sensorManager.registerListener( accelerometerListener, sensor, SensorManager.SENSOR_DELAY_NORMAL );
		} catch ( Exception e ) {
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// The listener is unregistered here and registered again in onResume.
		try {
			if ( sensorManager != null )
				sensorManager.unregisterListener( accelerometerListener );
		} catch ( Exception e ) {
		}
		if ( telephonyManager != null ) {
			// One-shot check 1000 ms after the stop. If a call is ringing or another process is in
			// front, both activities finish. If the screen is off, Calculator_Activity is started
			// and both finish. The final cancel ends the Timer's thread.
			final Timer timer = new Timer();
			timer.schedule( new TimerTask() {

				@Override
				public void run() {
					try {

						if ( Utils.isRinging( telephonyManager ) || !Utils.getInActivityProcess( getApplicationContext() ).equals( getPackageName() ) ) {
							MainActivity.main.finish();
							finish();
						}
						if ( !Utils.isScreenOn( powerManager ) ) {
							startActivity( new Intent( getApplicationContext(), Calculator_Activity.class ) );
							MainActivity.main.finish();
							finish();
						}
					} catch ( Exception e ) {
						e.printStackTrace();
					}
					timer.cancel();
				}
			}, 1000 );
		}
		super.onStop();
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request. A
	 * 4000x3000 image with a 1000x750 request halves to 2000x1500: 1 passes the test, so the value
	 * doubles to 2, then 1000 is not above 1000, giving 2. Images no larger than the request give
	 * 1.
	 */
	public static int calculateInSampleSize(
			BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			
		

			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}


	public ArrayList<Float> pageValues = new ArrayList<Float>();
	public PageTransformer pageTransformer = new FadePageTransformer();

	/**
	 * Alpha is 0.3 + 0.7 × (1 - |position|): 1.0 at the centre, 0.65 at ±0.5 and 0.3 at ±1. Pages
	 * further away are fully transparent.
	 */
	public class FadePageTransformer implements PageTransformer {
		private float MinAlpha = 0.3f;

		public void transformPage(View view, float position) {

			/* FADE ANIMATION*/
		    if (position < -1 || position > 1) {
		         view.setAlpha(0);
		    }
		    else {               
		     view.setAlpha( MinAlpha + (1- MinAlpha)*(1 - Math.abs(position)) );
		    }

		}

	}

	/**
	 * Hides the bars if topLayout is visible, otherwise shows them, and chooses the status bar
	 * colour to match: black when hidden, R.color.status_bar_color when shown. The colour change
	 * applies on API 21 and up only. Visibility changes only when the fade ends, so a second call
	 * during the fade still sees the old state.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void toggleFullView() {
		int currentApiVersion = Build.VERSION.SDK_INT;
		// fadeOutAnimation holds the fade_out animation and is used to hide the bars, while
		// fadeInAnimation shows them. setFillAfter keeps the final frame until
		// the listener changes visibility.
		Animation fadeOutAnimation    = AnimationUtils.loadAnimation(act,R.anim.fade_out);
		Animation fadeInAnimation    = AnimationUtils.loadAnimation(act,R.anim.fade_in);
		fadeOutAnimation.setFillAfter(true);
		fadeInAnimation.setFillAfter(true);
		fadeOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topLayout.setVisibility( View.GONE );
				bottomLayout.setVisibility( View.GONE );
			}
		});
		fadeInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				topLayout.setVisibility( View.VISIBLE );
				bottomLayout.setVisibility( View.VISIBLE );
			}
		});
		// The one Animation instance is started on both layouts, and its end listener sets the
		// visibility of both.
		if ( topLayout.getVisibility() == View.VISIBLE ) {
			if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
				window = this.getWindow();

				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				// finally change the color
				window.setStatusBarColor(0xff000000);
			}
			topLayout.startAnimation( fadeOutAnimation );
			bottomLayout.startAnimation( fadeOutAnimation );
		}
		else {
			if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
				window = this.getWindow();

				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				// finally change the color
				window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
			}
			topLayout.startAnimation( fadeInAnimation );
			bottomLayout.startAnimation( fadeInAnimation );
		}

		
	}

	/**
	 * Loads path into the given view through a RotateTransformation by the given angle. The
	 * anonymous subclass leaves updateDiskCacheKey empty, so it writes nothing to the cache-key
	 * digest.
	 */
	private void loadImageRotated(String path,float rotation,ImageView currentImageView) {
		{
			Glide.with(this)
					.load(path)
					.transform(new RotateTransformation(this,rotation) {
						@Override
						public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
						}
					})
					.into(currentImageView);
		}

	}

	/**
	 * Deletes one image file in the background behind a non-cancellable progress dialog, then
	 * removes the entry from both lists and closes the screen.
	 */
	public class deleteSingleFilesAsync extends AsyncTask< Void, Void, Void > {

		public ProgressDialog progressDialog;
		public ImageModel imageModel;

		public deleteSingleFilesAsync(ImageModel imageModel) {
			this.imageModel = imageModel;
		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog( ViewImageActivity.this );
			progressDialog.setTitle( "Please wait..." );
			progressDialog.setMessage( "It takes a while, depending on file size" );
			progressDialog.setCancelable( false );
			progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		public Void doInBackground( Void... params ) {
			// The boolean returned by delete is not read; onPostExecute runs either way.
			File newfile = new File(imageModel.path);
			newfile.delete();
			return null;
		}

		@Override
		public void onPostExecute( Void result ) {
			try {
				if ( progressDialog != null && progressDialog.isShowing() ) {
					progressDialog.dismiss();
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			// Removes the entry by reference, so it must be the same ImageModel object held in
			// imageList.
			imageList.remove(imageModel);
			pagerAdapter.notifyDataSetChanged();
			MainActivity.main.updateAdapterDelete(imageModel);

			ViewImageActivity.this.finish();
			super.onPostExecute( result );
		}
	}

	/**
	 * Moves one image into the folder chosen in the export dialog on a background thread, through
	 * restore2.
	 */
	public class RestoreSingleFileAsync extends AsyncTask< Void, Void, Void > {


		public ImageModel imageModel;

		public RestoreSingleFileAsync(ImageModel imageModel) {
			Log.e("Model New " , " : :"  + imageModel);
			this.imageModel = imageModel;
		}

		@Override
		public Void doInBackground( Void... params ) {
			File currentFile = new File(imageModel.path);
			restore2(currentFile);
			return null;
		}

		@Override
		public void onPostExecute( Void result ) {
			// The restored image is dropped from both lists and this screen closes, as after a
			// delete. An image still in the vault was not restored and stays.
			if (new File(imageModel.path).exists())
				return;
			imageList.remove(imageModel);
			pagerAdapter.notifyDataSetChanged();
			MainActivity.main.updateAdapter(imageModel);
			ViewImageActivity.this.finish();
			super.onPostExecute( result );
		}
	}

	/**
	 * Copies an image to the .noMedia folder off the main thread, then offers the copy through the
	 * system share chooser.
	 */
	public class CopyAndShareAsync extends AsyncTask< Void, Void, Void > {

		public ProgressDialog progressDialog;
		private final String filePath;
		private final String opPath;

		public CopyAndShareAsync(String filePath, String opPath) {
			super();
			this.filePath = filePath;
			this.opPath = opPath;
		}

		@Override
		public Void doInBackground( Void... params ) {
			try {
				Utils.copyFile(new File(filePath), new File(opPath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute( Void result ) {	
			try {
				AlarmManager alarmManager = (AlarmManager) getSystemService( Service.ALARM_SERVICE );
				// Sets a wake-up alarm for 5 minutes (300000 ms) later that starts
				// ClearCacheService. The fixed request code 520 and FLAG_UPDATE_CURRENT reuse one
				// PendingIntent, so each share replaces the earlier alarm and moves cleanup to 5
				// minutes after the latest share.
				alarmManager.set( AlarmManager.RTC_WAKEUP, ( System.currentTimeMillis() + 1000 * 60 * 5 ), PendingIntent.getService( getApplicationContext(), 520, new Intent( getApplicationContext(), ClearCacheService.class ), PendingIntent.FLAG_UPDATE_CURRENT ) );

				progressDialog.dismiss();
				Intent intent = new Intent( Intent.ACTION_SEND );
				intent.setType( "image/*" );
				Uri uri = Uri.fromFile( new File( opPath) );
				intent.putExtra( Intent.EXTRA_STREAM, uri );
				startActivity( Intent.createChooser( intent, "Share image using" ) );
			} catch ( Exception e ) {
				e.printStackTrace();
			}	

		}

		@Override
		public void onPreExecute() {
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
				progressDialog = new ProgressDialog( ViewImageActivity.this );
			else
				progressDialog = new ProgressDialog( ViewImageActivity.this );
			progressDialog.setCancelable( false );
			progressDialog.setMessage( "preparing..." );
			progressDialog.show();
		}
	}

	/**
	 * Moves a file from the Utils.fileDirs tree to the same relative place under Utils.appDirPath.
	 * Both paths get defaults if unset. It tries rename first, falls back to Utils.moveFile, and
	 * then asks the media scanner to index the result as an image.
	 */
	private void restore(File currentFile) {
		if(Utils.appDirPath==null)
			Utils.appDirPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);

		File appDir = new File( Utils.appDirPath );
		if ( !appDir.exists() ) {
			appDir.mkdirs();
		}

		File outputFile = null;
		if(Utils.fileDirs ==null)
			Utils.fileDirs =getFilesDir().getAbsolutePath()+"/locker1762";
		String oldFilePath = currentFile.getAbsolutePath();
		String newFiePath= oldFilePath.replace(Utils.fileDirs,Utils.appDirPath);
		outputFile = new File(newFiePath);

		if (!currentFile.renameTo(outputFile))  {
			try {
				Utils.moveFile(currentFile, outputFile);
			} catch ( IOException e ) {
			}

		}
		Utils.scanMedia(getApplicationContext(), outputFile,"image/*");
    	
    }

	/**
	 * Moves a file from under Utils.TMP_DIRECTORY to the same relative path under
	 * Utils.appDirPath, creating parent folders as needed. The extension decides the media type
	 * used for the scanner.
	 */
	private void restore2(File currentFile) {

		String oldFilePath = currentFile.getAbsolutePath();
		String imageName = currentFile.getName().toLowerCase();
		// Takes the text after the last dot, in lower case. A name without a dot gives lastIndexOf
		// -1, so the whole name becomes the extension and no media type matches.
		String ext = imageName.substring(imageName.lastIndexOf(".") + 1, imageName.length());
		String mediaType = "";
		if(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")){
			mediaType = "image/*";
		} else if(ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mkv") || ext.equals("wmv")) {
			mediaType = "video/*";
		} else if(ext.equals("txt")) {
			mediaType = "";
		}

		File outputFile = null;
		// A path such as TMP/a/b.jpg becomes APPDIR/a/b.jpg. If the path does not contain
		// TMP_DIRECTORY the string is unchanged and the output is the source file itself.
		String newFiePath= oldFilePath.replace(Utils.TMP_DIRECTORY,Utils.appDirPath);

		outputFile = new File(newFiePath);
		if(!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
		}

		// rename succeeds only within one volume. A move to another volume, such as an SD card,
		// fails here and falls back to a 1 KB stream copy.
		if (!currentFile.renameTo(outputFile))  {
			
			try (InputStream inputStream = new FileInputStream(currentFile);
				 OutputStream output = new FileOutputStream(outputFile)) {
				byte[] buffer = new byte[1024];
				inputStream.available();
				while(true) {
					int bytesRead=inputStream.read(buffer);
					if(bytesRead==-1) {
						break;
					}
					output.write(buffer, 0, bytesRead);
				}
				output.flush();
				output.close();

				inputStream.close();
				// The source is removed only after the copy finished. Utils.deleteQuietly is tried
				// if the plain delete fails.
				if( !(currentFile.delete())) {
 					Utils.deleteQuietly(currentFile);
				}
				if(mediaType.length()>2)
				Utils.scanMedia(getApplicationContext(), outputFile,mediaType);
			} catch(Exception e) {
 				// If the stream copy throws, Utils.moveFile is tried as a second fallback. Its own
 				// IOException is swallowed and the file stays where it was.
 				try {
					Utils.moveFile(currentFile, outputFile);
					if(mediaType.length()>2)
					Utils.scanMedia(getApplicationContext(), outputFile,mediaType);
				} catch ( IOException e1 ) {
				}
			}

		}
    	
    }
}
