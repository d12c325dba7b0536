/*
 * Binds a caller-supplied list of ApplicationInfo to icon-and-label rows. The list and
 * PackageManager are held as given, and each bind asks the PackageManager for the label and icon.
 */
package com.daltenia.Adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import norsatro.app.lock.photovodeo.daltenia.R;

/**
 * Rows of icon and label for the apps the face-down action can launch.
 */
public class AppChooserAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Held by reference, not copied, so a caller that changes it must notify the adapter.
	 */
	public List<ApplicationInfo> apps;
	public PackageManager packageManager;

	public AppChooserAdapter(Context context, List<ApplicationInfo> apps,
			PackageManager packageManager) {
		this.context = context;
		this.apps = apps;
		this.packageManager = packageManager;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is meaningful only for the current list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.app_chooser_item, parent, false);
		// Label and icon are loaded on every bind, on the UI thread, with no caching.
		ApplicationInfo info = apps.get(position);
		((TextView) convertView.findViewById(R.id.tvAppName)).setText(info
				.loadLabel(packageManager));
		((ImageView) convertView.findViewById(R.id.ivAppIcon))
				.setImageDrawable(info.loadIcon(packageManager));
		return convertView;
	}
}
