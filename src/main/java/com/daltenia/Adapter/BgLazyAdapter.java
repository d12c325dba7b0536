/*
 * Binds wallpaper models to grid cells. For each cell it picks one image source for Glide from the
 * model's availability and path, and shows the download mark only when the image is not available
 * locally.
 */
package com.daltenia.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltenia.AppLock.BgImageModel;

import java.io.File;
import java.util.ArrayList;

import norsatro.app.lock.photovodeo.daltenia.R;

/**
 * Grid cells of wallpaper thumbnails: a bundled one from the assets folder, a downloaded file, or
 * for a wallpaper not yet downloaded the list's thumbnail URL with a download mark.
 */
public class BgLazyAdapter extends BaseAdapter {

	public Activity activity;
	public ArrayList<BgImageModel> images;
	/**
	 * Asset subfolder used to rebuild the path of bundled wallpapers.
	 */
	public String folder;

	public BgLazyAdapter(Activity activity, ArrayList<BgImageModel> images,
			String folder) {
		this.activity = activity;
		this.images = images;
		this.folder = folder;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = activity.getLayoutInflater().inflate(
					R.layout.bg_grid_item, parent, false);
		ImageView thumb = (ImageView) convertView.findViewById(R.id.ivThumb);
		View downloadMark = convertView.findViewById(R.id.tvDownload);
		BgImageModel model = images.get(position);

		Object source;
		// A wallpaper that is not available yet shows its remote thumbnail.
		if (!model.isAvailable) {
			source = model.thumbUrl;
		} else if (model.imageUrl.contains("android_asset")) {
			source = "file:///android_asset/" + folder + "/"
					+ new File(model.imageUrl).getName();
		} else {
			// Anything else is treated as a local file path.
			source = new File(model.imageUrl);
		}
		downloadMark.setVisibility(model.isAvailable ? View.GONE : View.VISIBLE);
		// Glide loads asynchronously into the recycled ImageView, replacing whatever request that
		// view had before.
		Glide.with(activity).load(source).centerCrop().into(thumb);
		return convertView;
	}
}
