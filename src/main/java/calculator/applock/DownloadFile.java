/*
 * Downloads one file from a URL into the BackGround folder under the app's files directory on an
 * AsyncTask, showing a translucent dialog with a percentage while it runs. doDownloadFile creates
 * and runs a DownloadTask. onPreExecute builds the dialog and its progressText on the main thread
 * before any bytes are read. doInBackground streams the data and publishes percentages, and
 * onPostExecute closes the dialog and reports the outcome to the FileDownloadListener.
 */
package calculator.applock;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import norsatro.app.lock.photovodeo.daltenia.R;

public class DownloadFile {

    public Activity activity;
    public FileDownloadListener listener;

    /**
     * Exactly one of these two methods is called per download, from onPostExecute on the main
     * thread: the first when doInBackground returned true, the second for any failure.
     */
    public interface FileDownloadListener {
        public void onFileDownloadComplete();

        public void onConnectionError();
    }

    public DownloadFile(Activity activity, FileDownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Each call creates and runs a new task, and each task shows its own dialog.
     */
    public void doDownloadFile(String imageUrl) {
        new DownloadTask(imageUrl).execute();
    }

    public class DownloadTask extends AsyncTask<Void, String, Boolean> {

        private final String imageUrl;
        public TextView progressText;
        public Dialog progressDialog;

        public DownloadTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public Boolean doInBackground(Void... param) {
            InputStream input = null;
            OutputStream output = null;
            // The BackGround folder must already exist, because nothing here creates it; otherwise
            // FileOutputStream throws and the task returns false.
            String rootURI = activity.getFilesDir() + "/BackGround";
            try {
                URL url = new URL(imageUrl);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();
                // download the file
                input = new BufferedInputStream(url.openStream(), 8192);
                // The file is named after the part of imageUrl after its last slash; a URL ending
                // in /walls/pic1.jpg is saved as BackGround/pic1.jpg, and a later download with
                // the same last segment overwrites it.
                output = new FileOutputStream(new File(rootURI + "/" + new File(imageUrl).getName()));

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Example: 51200 bytes read of 204800 gives 5120000 / 204800 = 25. With no
                    // content length (-1 or 0) no percentage is shown.
                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow an int on large files;
                        // 30,000,000 bytes times 100 is 3,000,000,000, which is above the int
                        // range.
                        int per = (int) ((total * 100) / fileLength);
                        publishProgress(String.valueOf(per));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the streams are closed and the partial file removed, so it is not
                // listed as a downloaded wallpaper.
                try {
                    if (output != null) {
                        output.close();
                        new File(rootURI + "/" + new File(imageUrl).getName()).delete();
                    }
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                }
            }
            // The only path to false is the catch block above; a finished loop has already
            // returned true.
            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            try {
                // The dialog is dismissed before the listener runs, and any exception thrown by
                // the listener is swallowed by the empty catch.
                progressDialog.dismiss();
                if (result)
                    listener.onFileDownloadComplete();
                else
                    listener.onConnectionError();
            } catch (Exception e) {
            }
            super.onPostExecute(result);
        }

        @Override
        public void onProgressUpdate(String... values) {
            Log.d("donna", values[0]);
            // progressText was set in onPreExecute, which AsyncTask runs before doInBackground, so
            // it exists by the time the first percentage arrives.
            progressText.setText(values[0] + "%");
            super.onProgressUpdate(values);
        }

        @Override
        public void onPreExecute() {
            progressDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            View v = activity.getLayoutInflater().inflate(R.layout.download_progress_dialog, null);
            progressText = (TextView) v.findViewById(R.id.tvDownloading);
            progressDialog.setContentView(v);
            // The user cannot dismiss the dialog; it closes only in onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

    }
}
