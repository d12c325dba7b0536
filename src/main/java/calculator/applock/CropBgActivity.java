/*
 * Loads the image named by the "path" extra on a background thread through Utils, passing the
 * screen width and the screen height less 100 pixels, and shows it in a CropImageView behind a
 * progress dialog. The arrow button takes the current crop and hands it to SaveBgTask, which
 * writes it off the main thread and then closes the screen; the back button leaves without saving.
 */
package calculator.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltenia.AppLock.Utils;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import norsatro.app.lock.photovodeo.daltenia.R;

/**
 * Lets the user crop the image at the intent's "path" extra. The crop is saved as lock_bg.jpg in
 * internal files and the screen finishes with RESULT_OK, or RESULT_CANCELED if saving failed.
 */
@TargetApi(11)
public class CropBgActivity extends Activity {

    public CropImageView cropView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_bg);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ImageView back = (ImageView) findViewById(R.id.back);
        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        cropView = (CropImageView) findViewById(R.id.CropImageView);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        arrow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // getCroppedImage runs on the main thread at the tap; only the file write moves to
                // the background.
                saveBg(cropView.getCroppedImage());
            }
        });
        // Started last, so cropView is already assigned when onPostExecute sets the bitmap.
        new LoadBgTask().execute();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    public void saveBg(Bitmap bitmap) {
        new SaveBgTask(bitmap).execute();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }


    public class LoadBgTask extends AsyncTask<Void, Void, Bitmap> {

        public ProgressDialog progressDialog;

        public LoadBgTask() {
            // The dialog needs the activity as its context to attach to a window; it is shown in
            // onPreExecute and dismissed in onPostExecute.
            progressDialog = new ProgressDialog(CropBgActivity.this);
        }

        @Override
        public Bitmap doInBackground(Void... params) {

            // The extra is read on the worker thread; whether the decode returns a bitmap decides
            // in onPostExecute whether the screen stays open.
            String path = getIntent().getStringExtra("path");
            return Utils.decodeBitmapFromFile(path, Utils.screenWidth, Utils.screenHeight - 100);

        }


        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // With no bitmap the screen closes without setting a result, so the caller sees
            // RESULT_CANCELED.
            if (result == null) {
                Toast.makeText(getApplicationContext(), "could not find image", Toast.LENGTH_LONG).show();
                finish();
            } else {
                cropView.setImageBitmap(result);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("please wait..");
            progressDialog.show();
        }

    }

    public class SaveBgTask extends AsyncTask<Void, Void, Boolean> {

        private final Bitmap bmp;

        public SaveBgTask(Bitmap bitmap) {
            this.bmp = bitmap;
        }


        @Override
        public Boolean doInBackground(Void... params) {
            // Try-with-resources closes the stream on every path; the stream truncates any earlier
            // lock_bg.jpg, so each save replaces it.
            try (FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"))) {
                // compress returns false if encoding fails; 100 is the highest JPEG quality.
                return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after an IOException, such as a failure to open, write or close the
            // file.
            return false;
        }


        @Override
        public void onPostExecute(Boolean result) {
            // Runs once doInBackground returns; a failed write reports RESULT_CANCELED.
            setResult(result ? RESULT_OK : RESULT_CANCELED);
            finish();
        }

        @Override
        public void onPreExecute() {
            // Shown on the main thread before the write starts; a long toast can outlast the
            // screen, which finishes right after the write.
            Toast.makeText(CropBgActivity.this, "Saving..", Toast.LENGTH_LONG).show();
        }

    }

}
