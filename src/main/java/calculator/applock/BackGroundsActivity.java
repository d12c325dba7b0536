/*
 * Shows a grid of lock-screen background choices built from three sources: wallpapers bundled in
 * assets/bg, files already downloaded to filesDir/BackGround, and a remote list that arrives later
 * through the onListLoaded callback. Tapping an entry that is not yet available downloads it
 * first; tapping an available one decodes it to about screen size and passes it to SaveBgTask,
 * which writes filesDir/lock_bg.jpg and closes the screen. A gallery pick takes a separate path:
 * request 1001 starts CropBgActivity, and its REQ_CROP result closes the screen. The adapter, the
 * list listener and the download listener all share the images list, and grid positions index
 * directly into it.
 */
package calculator.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltenia.Adapter.BgLazyAdapter;
import com.daltenia.AppLock.BgImageModel;
import com.daltenia.AppLock.Utils;
import com.daltenia.AppLock.onListLoaded;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import norsatro.app.lock.photovodeo.daltenia.R;

public class BackGroundsActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Request code for the crop screen, kept apart from 1001, which is the gallery pick.
	 */
	private static final int REQ_CROP = 5565;



	/**
	 * Absolute paths of files already in the BackGround folder; gotList uses it to drop remote
	 * wallpapers that exist locally.
	 */
	public ArrayList<String> localPaths = new ArrayList<String>();
	/**
	 * Holds asset entries first, then local files, then remote entries, which gotList appends at
	 * the end, so earlier positions do not shift.
	 */
	public ArrayList<BgImageModel> images = new ArrayList<BgImageModel>();
	public BgLazyAdapter adapter;
	public String bgFolder, bgDirPath;
	public SharedPreferences prefs;
	/**
	 * Set by the caller's "fromLock" extra; it hides the gallery button and makes a save return
	 * RESULT_OK.
	 */
	public boolean fromLock;

	/**
	 * Resolves a picked content URI through its MediaStore DATA column. Returns null for a null
	 * uri and falls back to uri.getPath() when the query gives no cursor.
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}

		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return uri.getPath();
	}


	/**
	 * Chains two results: a 1001 gallery pick opens CropBgActivity with the resolved path, and a
	 * successful REQ_CROP result shows a toast and finishes. Any exception during the first stage
	 * shows an error toast and closes the screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 1001
				&& data != null) {
			try {
				Uri selectedImage = data.getData();
				String path = getPath(selectedImage);
				Intent intent = new Intent(getApplicationContext(),
						CropBgActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, REQ_CROP);
			} catch (Exception e) {
				Toast.makeText(this,
						"Error setting gallry background\n try again",
						Toast.LENGTH_LONG).show();
				finish();
			}
		} else if (requestCode == REQ_CROP && resultCode == RESULT_OK) {
			Toast.makeText(this, "Lock Background has been set",
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_grounds);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		prefs.edit();


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);



		prefs.getBoolean("hideAd", true);
		fromLock = getIntent().getBooleanExtra("fromLock", false);

		Utils.setViewNightMode(findViewById(R.id.viewNightMode));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Stored in shared Utils fields; onItemClick decodes to this width and to the height minus
		// 100 px.
		Utils.screenWidth = metrics.widthPixels;
		Utils.screenHeight = metrics.heightPixels;

		bgFolder = "bg";

		TextView textView1 = (TextView) findViewById(R.id.textView1);
		GridView gridView = (GridView) findViewById(R.id.gridView1);

		try {
			String[] specificFiles = getAssets().list(bgFolder);
			for (String fileName : specificFiles) {
				BgImageModel model = new BgImageModel(
						"file:///android_asset/bg/" + fileName, null, true);
				images.add(model);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Downloads land here, because onFileDownloadComplete repoints entries at bgDirPath plus
		// the file name.
		bgDirPath = getFilesDir().getAbsolutePath() + "/BackGround";
		File bgdir = new File(bgDirPath);
		if (!bgdir.exists()) {
			bgdir.mkdirs();
		}
		File[] files = bgdir.listFiles();
		for (File file : files) {
			localPaths.add(file.getAbsolutePath());
			BgImageModel model = new BgImageModel(file.getAbsolutePath(), null,
					true);
			images.add(model);
		}
		adapter = new BgLazyAdapter(this, images, bgFolder);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// The remote list is delivered to mImageLoadListener.gotList, which appends it after the
		// entries added above.
		new LoadWallpapers(this, "applock", mImageLoadListener);

		findViewById(R.id.rlBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		if (fromLock)
			findViewById(R.id.rlBtnGallery).setVisibility(View.GONE);
		else
			findViewById(R.id.rlBtnGallery).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivityForResult(
									new Intent(Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
									1001);
						}
					});
	}

	private onListLoaded mImageLoadListener = new ImageListListener();

	/**
	 * Merges the remote wallpaper list into images and refreshes the grid.
	 */
	public class ImageListListener implements onListLoaded {

		@Override
		public void gotList(ArrayList<?> list) {
			Log.d("main", "size:" + images.size() + " aplist size: "
					+ list.size());
			ArrayList<BgImageModel> wallpapers = (ArrayList<BgImageModel>) list;

			BgImageModel model = null;
			for (BgImageModel im : wallpapers) {
				// skip wallpapers that are already downloaded locally
				String localPath = bgDirPath + "/"
						+ new File(im.imageUrl).getName();
				// For example, a remote entry ending in w1.jpg is left out when bgDirPath/w1.jpg
				// was found in the folder at startup.
				if (!localPaths.contains(localPath)) {
					model = im;
					images.add(model);
				}
			}
			Log.d("main", "size1:" + images.size());
			adapter.notifyDataSetChanged();
		}

		@Override
		public void loadFailed() {

		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Handles three cases: an unavailable entry is downloaded, an asset entry is decoded from
		// assets, and any other entry is decoded from its file path. Both decoded cases then go to
		// saveBg.
		BgImageModel model = images.get(position);
		if (!model.isAvailable) {
			// The listener is bound to this position, so after the download the same entry is
			// updated, and the user must tap it again to apply it.
			new DownloadFile(this, new DownloadCompleteListener(position))
					.doDownloadFile(model.imageUrl);
		} else if (model.imageUrl.contains("android_asset")) {
			Bitmap bitmap = Utils
					.decodeSampledBitmapFromAsset(
							getApplicationContext(),
							images.get(position).imageUrl.replace(
									"file:///android_asset/", ""),
							Utils.screenWidth, Utils.screenHeight - 100);
			saveBg(bitmap);
		} else {
			Bitmap bitmap = Utils.decodeBitmapFromFile(model.imageUrl,
					Utils.screenWidth, Utils.screenHeight - 100);
			saveBg(bitmap);
		}
	}

	public class DownloadCompleteListener implements
			DownloadFile.FileDownloadListener {

		// position of the wallpaper this download is for
		private final int position;

		public DownloadCompleteListener(int position) {
			this.position = position;
		}

		@Override
		public void onFileDownloadComplete() {
			// Repoints the entry at the local copy, named after the last segment of the remote
			// URL. This is the same naming that gotList checks on later visits.
			BgImageModel model = images.get(position);
			model.isAvailable = true;
			model.imageUrl = bgDirPath + "/"
					+ new File(model.imageUrl).getName();
			model.thumbUrl = null;
			adapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(),
					"Select again to apply background", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onConnectionError() {
			
		}
	}

	/**
	 * Writes the chosen bitmap as JPEG at quality 100 to filesDir/lock_bg.jpg, overwriting any
	 * previous background.
	 */
	public class SaveBgTask extends AsyncTask<Void, Void, Void> {
		private final Bitmap bmp;

		public SaveBgTask(Bitmap bmp) {
			this.bmp = bmp;
		}

		@Override
		public void onPreExecute() {
			Toast.makeText(BackGroundsActivity.this, "Saving..",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public Void doInBackground(Void... params) {
			// Try-with-resources closes the stream. An IOException is only printed, and
			// onPostExecute runs either way.
			try (FileOutputStream out = new FileOutputStream(new File(getFilesDir()
					+ "/lock_bg.jpg"))) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			Toast.makeText(BackGroundsActivity.this,
					"Lock Background has been set", Toast.LENGTH_LONG).show();
			// A caller that came from the lock screen gets RESULT_OK with an empty intent;
			// otherwise an extra toast is shown.
			if (fromLock)
				setResult(Activity.RESULT_OK, new Intent());
			else {
				Toast.makeText(getApplicationContext(),
						"Applock background changed", Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}

	/**
	 * Compresses and writes the bitmap off the UI thread; the screen closes when the task
	 * finishes.
	 */
	public void saveBg(Bitmap bmp) {
		new SaveBgTask(bmp).execute();
	}

	@Override
	public void onPause() {
		// Sets the fade-in and slide-out transition for leaving this screen.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slideout);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Sets the transition animation used when this screen comes back to the front.
		overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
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
}
