package norsatro.app.lock.photovodeo.daltenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers and shared state of the vault. Members shared with the app lock (tf,
 * isRinging, isScreenOn, getInActivityProcess, launchApp, setViewNightMode, screenWidth,
 * screenHeight, convertDpToPixel, decodeSampledBitmapFromAsset, isNightMode) are inherited from
 * com.daltenia.AppLock.Utils, so both class names reach the same field or method.
 */
public class Utils extends com.daltenia.AppLock.Utils {

    // Kinds of vault entries held in ImageModel.type.
    public static final int FILE_TYPE = 0;
    public static final int IMAGE_TYPE = 1;
    public static final int VIDEO_TYPE = 2;
    public static final int TEXT_TYPE = 3;
    public static final char EXTENSION_SEPARATOR = '.';

    // fileDirs is the vault root (files dir + "/locker1762"); TMP_DIRECTORY is the vault folder
    // currently shown; appDirPath is where restored files go. Calculator_Activity sets all three.
    public static String TMP_DIRECTORY;
    public static String fileDirs;
    public static String appDirPath;
    // Colour chosen for the calculator's answer panel.
    public static int colorCode;
    // Display height and width in pixels, set by MainActivity.
    public static int h;
    public static int w;

    /**
     * Creates the vault root (fileDirs, which Calculator_Activity has set).
     */
    public static void createInitialFolders(Context context) {
        File vault = new File(fileDirs);
        if (!vault.exists())
            vault.mkdirs();
    }

    public static void setNightMode(Context context, boolean nightMode) {
        isNightMode = nightMode;
    }

    /**
     * Copies a file, or a folder with everything in it, creating missing parent folders.
     */
    public static void copyFile(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            if (!dest.exists() && !dest.mkdirs())
                throw new IOException("Cannot create " + dest);
            File[] children = src.listFiles();
            if (children != null)
                for (File child : children)
                    copyFile(child, new File(dest, child.getName()));
            return;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1)
                    out.write(buffer, 0, len);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Moves src to dest: a rename when possible, otherwise a copy and a delete of the source.
     */
    public static void moveFile(File src, File dest) throws IOException {
        if (!src.exists())
            throw new IOException("Source does not exist: " + src);
        if (dest.exists())
            throw new IOException("Destination already exists: " + dest);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        if (src.renameTo(dest))
            return;
        copyFile(src, dest);
        if (!deleteQuietly(src)) {
            deleteQuietly(dest);
            throw new IOException("Failed to delete original " + src + " after copy");
        }
    }

    /**
     * Deletes a file or a folder with its contents, never throwing.
     */
    public static boolean deleteQuietly(File file) {
        if (file == null)
            return false;
        try {
            File[] children = file.listFiles();
            if (children != null)
                for (File child : children)
                    deleteQuietly(child);
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    public static void scanMedia(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{mimeType}, null);
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reminds that hidden files are lost on uninstall. "Don't show again" stores "addCount" 2,
     * which MainActivity reads to stop showing it after imports.
     */
    public static void showUninstallDialog(Activity activity, final Editor editor) {
        new AlertDialog.Builder(activity)
                .setTitle("Before you uninstall")
                .setMessage("Files hidden in the vault are deleted when this app is uninstalled. "
                        + "Restore them first if you want to keep them.")
                .setPositiveButton("OK", null)
                .setNegativeButton("Don't show again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putInt("addCount", 2);
                        editor.commit();
                    }
                })
                .show();
    }

    /**
     * Asks for a rating. "Rate now" opens the store page; it and "Never" store "neverRate".
     */
    public static void showRatingDialog(final Activity activity, final SharedPreferences prefs) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you like this app, please rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("neverRate", true).commit();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + activity.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("neverRate", true).commit();
                    }
                })
                .show();
    }

    /**
     * Offers to mail the password to the recovery e-mail through the reset service.
     */
    public static void showSendMailDialog(final Activity activity, final String email, final String pass) {
        new AlertDialog.Builder(activity)
                .setTitle("Forgot password")
                .setMessage("Send your password to " + email + "?")
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isConnectingToInternet(activity))
                            new RequestTask(activity).execute("http://www.vault-service.example/reset/index.php?email="
                                    + Uri.encode(email) + "&password=" + Uri.encode(pass));
                        else
                            Toast.makeText(activity, "Please connect to internet", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * GETs the one URL it is executed with and shows the service's answer in a Toast.
     */
    public static class RequestTask extends AsyncTask<String, Void, String> {
        private final Activity activity;

        public RequestTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setRequestMethod("GET");
                // An error status still carries the service's answer, in the error stream.
                InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                        : connection.getInputStream();
                if (in == null)
                    return null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder answer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    answer.append(line);
                reader.close();
                return answer.toString().trim();
            } catch (IOException e) {
                return null;
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String answer) {
            if (answer == null || answer.length() == 0)
                answer = "Could not send the mail, please try again";
            Toast.makeText(activity, answer, Toast.LENGTH_LONG).show();
        }
    }
}
