/*
 * Fetches the wallpaper list for one category from a remote service and hands it to an
 * onListLoaded listener. The constructor stores its arguments and starts at once: when offline it
 * calls loadFailed straight away; otherwise LoadAllWallpapersTask posts the request in the
 * background and onPostExecute calls gotList or loadFailed on the main thread.
 */
package calculator.applock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.daltenia.AppLock.BgImageModel;
import com.daltenia.AppLock.onListLoaded;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the wallpaper service for the category's list as soon as it is constructed and hands the
 * entries, not yet downloaded, to the listener; without a network the listener gets loadFailed.
 */
public class LoadWallpapers {

    public Context context;
    /**
     * Sent as the only form field of the request.
     */
    public String category = "";
    public onListLoaded listener;

    public LoadWallpapers(Context context, String category, onListLoaded listener) {
        new ArrayList<>();
        this.context = context;
        this.category = category;
        this.listener = listener;
        // Loading starts inside the constructor, so context, category and listener must be
        // assigned before this call or the task would read null values.
        loadWallpapers();
    }

    public static final String TAG = "main";
    private static String url_all_products = "http://dev.appservice.example/app/assets/android/stylishname/service.php";
    private static String TAG_APPS = "applock";

    private static final String TAG_THUMBS = "thumburl";
    private static final String TAG_IMAGEURL = "imageurl";
    private static final String TAG_SUCCESS = "success";

    /**
     * A single entry; a category of "nature" becomes the body category=nature.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        return params;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void loadWallpapers() {
        // Offline, loadFailed is called synchronously, before the constructor returns to its
        // caller.
        if (isNetworkAvailable())
            new LoadAllWallpapersTask().execute();
        else
            listener.loadFailed();
    }

    /**
     * Posts getParams() form-encoded to url_all_products and reads the answer: TAG_SUCCESS 1 and
     * a TAG_APPS array of objects with TAG_THUMBS and TAG_IMAGEURL. Any other answer or a failed
     * request ends in loadFailed.
     */
    public class LoadAllWallpapersTask extends AsyncTask<Void, Void, ArrayList<BgImageModel>> {

        @Override
        public ArrayList<BgImageModel> doInBackground(Void... params) {
            try {
                // Uri.Builder percent-encodes the values; a category of "sea & sky" becomes
                // category=sea%20%26%20sky.
                Uri.Builder body = new Uri.Builder();
                for (Map.Entry<String, String> param : getParams().entrySet())
                    body.appendQueryParameter(param.getKey(), param.getValue());
                byte[] data = body.build().getEncodedQuery().getBytes("UTF-8");

                HttpURLConnection connection = (HttpURLConnection) new URL(url_all_products).openConnection();
                connection.setRequestMethod("POST");
                // setDoOutput(true) is needed before getOutputStream can write a request body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream output = connection.getOutputStream();
                output.write(data);
                output.close();

                StringBuilder answer = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                // Lines are joined without separators, which leaves the JSON content intact.
                while ((line = reader.readLine()) != null)
                    answer.append(line);
                reader.close();

                JSONObject json = new JSONObject(answer.toString());
                // A missing success field throws inside getInt and, like a parse error, ends in
                // the catch and returns null.
                if (json.getInt(TAG_SUCCESS) != 1)
                    return null;
                JSONArray apps = json.getJSONArray(TAG_APPS);
                ArrayList<BgImageModel> list = new ArrayList<>();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = apps.getJSONObject(i);
                    // Each model takes the image URL first and the thumbnail URL second; an entry
                    // missing either key throws, and the whole list is lost.
                    list.add(new BgImageModel(app.getString(TAG_IMAGEURL), app.getString(TAG_THUMBS), false));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<BgImageModel> list) {
            // Runs on the main thread, so both listener calls arrive there.
            if (list == null)
                listener.loadFailed();
            else
                listener.gotList(list);
        }
    }
}
