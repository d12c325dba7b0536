/*
 * Lists the lockable rows for the app lock screen and loads them in the background. The
 * constructor starts LoadAppsTask. doInBackground builds a new row list and icon map without
 * touching the adapter's fields. onPostExecute then swaps both in on the UI thread, refreshes the
 * list and calls onLoadComplete. Until that swap, getCount is 0. getView picks the divider or app
 * layout through isApp, the same test getItemViewType uses, so a recycled view always matches its
 * row. A listener set after the load has finished never receives onLoadComplete.
 */
package calculator.applock;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltenia.AppLock.AppListElement;
import com.daltenia.AppLock.Utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import norsatro.app.lock.photovodeo.daltenia.R;

/**
 * Rows of the app lock list. Position 0 is a divider, 1 is Wifi ("com.wifi"), 2 is Bluetooth
 * ("com.bt"), then a divider and the launchable apps sorted by name. ListApplicationActivity
 * mirrors positions 1 and 2 into "wifiLock" and "btLock". Each row's lock state is read from
 * DBHelper; the list is loaded off the UI thread and onLoadComplete reports the end.
 */
public class AppAdapter extends BaseAdapter {

    private static final String PACKAGE_WIFI = "com.wifi";
    private static final String PACKAGE_BLUETOOTH = "com.bt";

    public interface OnEventListener {
        void onDirtyStateChanged(boolean dirty);

        void onLoadComplete();
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final PackageManager mPackageManager;
    /**
     * Replaced as a whole in onPostExecute, never edited item by item. It stays empty until the
     * first load finishes.
     */
    private final ArrayList<AppListElement> mItems = new ArrayList<AppListElement>();
    /**
     * Keyed by package name. A row whose package has no entry gets a null drawable in getView.
     */
    private final HashMap<String, Drawable> mIcons = new HashMap<String, Drawable>();
    private OnEventListener mListener;

    public AppAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPackageManager = context.getPackageManager();
        // The load starts as soon as the adapter exists. Rows appear only after onPostExecute runs
        // on the main thread.
        new LoadAppsTask().execute();
    }

    /**
     * mListener is read only in onPostExecute, so it must be set before the load finishes to
     * receive onLoadComplete.
     */
    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when a reload reorders the apps.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a divider and type 1 is an app row. ListView recycles only within a type, so
        // convertView in getView always has the layout of the row's kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isApp() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListElement item = mItems.get(position);
        if (!item.isApp()) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.applist_divider, parent, false);
            TextView text = (TextView) convertView.findViewById(R.id.applist_divider_text);
            text.setTypeface(Utils.tf);
            text.setText(item.title);
            return convertView;
        }
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.applist_item, parent, false);
        TextView name = (TextView) convertView.findViewById(R.id.applist_item_name);
        name.setTypeface(Utils.tf);
        name.setText(item.title);
        ((ImageView) convertView.findViewById(R.id.applist_item_icon))
                .setImageDrawable(mIcons.get(item.packageName));
        ((ImageView) convertView.findViewById(R.id.applist_item_image))
                .setImageResource(item.locked ? R.drawable.locked : R.drawable.unlock);
        return convertView;
    }

    /**
     * Reads the launchable apps and their lock state. Every entry gets a row in the app table
     * (state 0 when new), so a later tap can update it.
     */
    public class LoadAppsTask extends AsyncTask<Void, Void, ArrayList<AppListElement>> {

        /**
         * Filled on the background thread in this private map and copied into mIcons only in
         * onPostExecute, so getView never sees a half-built map.
         */
        private final HashMap<String, Drawable> icons = new HashMap<String, Drawable>();

        @Override
        public ArrayList<AppListElement> doInBackground(Void... params) {
            DBHelper dbHelper = new DBHelper(mContext);
            // The locked set is read once per load. Each contains call below is a linear scan of
            // this list.
            ArrayList<String> lockedApps = dbHelper.getApsHasStateTrue();

            ArrayList<AppListElement> items = new ArrayList<AppListElement>();
            items.add(new AppListElement("Connections"));
            items.add(new AppListElement("Wifi", PACKAGE_WIFI, lockedApps.contains(PACKAGE_WIFI)));
            items.add(new AppListElement("Bluetooth", PACKAGE_BLUETOOTH, lockedApps.contains(PACKAGE_BLUETOOTH)));
            // insertApp ignores a package that is already stored, so the calls below only make
            // sure a row exists. A stored state of 1 stays 1.
            dbHelper.insertApp(PACKAGE_WIFI, 0);
            dbHelper.insertApp(PACKAGE_BLUETOOTH, 0);
            icons.put(PACKAGE_WIFI, mContext.getResources().getDrawable(R.drawable.wifi));
            icons.put(PACKAGE_BLUETOOTH, mContext.getResources().getDrawable(R.drawable.bluetooth));
            items.add(new AppListElement("Applications"));

            Intent launcher = new Intent(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            ArrayList<AppListElement> apps = new ArrayList<AppListElement>();
            // One entry is returned per launcher activity, so a package with several launcher
            // activities appears more than once here.
            for (ResolveInfo info : mPackageManager.queryIntentActivities(launcher, 0)) {
                String packageName = info.activityInfo.packageName;
                // The app itself is never listed: its own screens are the lock screens.
                if (packageName.equals(mContext.getPackageName()) || icons.containsKey(packageName))
                    continue;
                dbHelper.insertApp(packageName, 0);
                apps.add(new AppListElement(info.loadLabel(mPackageManager).toString(), packageName,
                        lockedApps.contains(packageName)));
                icons.put(packageName, info.loadIcon(mPackageManager));
            }
            // Collator compares titles by the default locale's rules instead of raw char codes, so
            // accented and differently cased names sort next to their plain forms.
            final Collator collator = Collator.getInstance();
            Collections.sort(apps, new Comparator<AppListElement>() {
                @Override
                public int compare(AppListElement a, AppListElement b) {
                    return collator.compare(a.title, b.title);
                }
            });
            // The apps go after the four fixed rows, so apps start at position 4 whatever their
            // names.
            items.addAll(apps);
            return items;
        }

        @Override
        public void onPostExecute(ArrayList<AppListElement> items) {
            // Runs on the UI thread, so mItems changes only where getView also reads it.
            mItems.clear();
            mItems.addAll(items);
            mIcons.clear();
            mIcons.putAll(icons);
            notifyDataSetChanged();
            if (mListener != null)
                mListener.onLoadComplete();
        }
    }
}
