package calculator.applock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.daltenia.AppLock.onListLoaded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The endpoint, tags and helper methods below are private and are not used within this class.
 */
public class LoadWallpapers {

    public Context context;
    public String category = "";
    public onListLoaded listener;

    public LoadWallpapers(Context context, String category, onListLoaded listener) {
        // This list is created and thrown away at once.
        new ArrayList<>();
        this.context = context;
        this.category = category;
        this.listener = listener;
    }

    public static final String TAG = "main";
    private static String url_all_products = "http://dev.appservice.example/app/assets/android/stylishname/service.php";
    private static String TAG_APPS = "applock";

    private static final String TAG_THUMBS = "thumburl";
    private static final String TAG_IMAGEURL = "imageurl";
    private static final String TAG_SUCCESS = "success";

    /**
     * Sends the category as the only request parameter; an empty category is sent as an empty
     * value.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("category", category);
        return params;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns false when no network is active and true only for a connected one.
        return networkInfo != null && networkInfo.isConnected();
    }
}
