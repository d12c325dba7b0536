/*
 * Grid adapter that shows image thumbnails, each with a toggle for multi-selection, and reports
 * the running selected count to a GalleryItemSelectListener. Selection lives on each
 * ImagesImageModel's isChecked flag, and selectedCount, itemCount and allSelected summarize it.
 * The toggle listener, setAllSelected and clearSelection each update these fields together and
 * then call onItemSelected. getView recycles rows through ViewHolder tags and loads each path with
 * Glide into a square cell whose size the constructor computes once from the screen size.
 * itemCount is refreshed only in getCount, so the select-all bookkeeping depends on the grid
 * having been counted first.
 */
package com.daltenia.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import norsatro.app.lock.photovodeo.daltenia.ImagesImageModel;
import norsatro.app.lock.photovodeo.daltenia.NewImageAlbumActivity;
import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.Utils;

@SuppressLint("NewApi")
public class MyGridImageAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<ImagesImageModel> items;
    public LinearLayout.LayoutParams itemLayoutParams;
    public GalleryItemSelectListener selectListener;
    public boolean allSelected;
    public int itemCount;
    public int selectedCount;
    /**
     * The screen values are copied from Utils when the adapter is built, so later changes to Utils
     * do not resize cells.
     */
    public int screenWidth = Utils.screenWidth;
    public int screenHeight = Utils.screenHeight;

    public class ViewHolder {
        public ToggleButton checkBox;
        public ImageView image, mask;

        private ViewHolder() {
        }
    }

    /**
     * One instance is created per inflated row, and it reads the row index from the tag that
     * getView puts on the toggle, so a recycled toggle acts on whatever position it was last bound
     * to.
     */
    public class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = ((Integer) v.getTag()).intValue();
            boolean checked = !MyGridImageAdapter.this.items.get(position).isChecked;
            boolean allChecked = true;
            MyGridImageAdapter.this.items.get(position).setChecked(checked);
                // allChecked is still true here, so each branch changes the count by exactly one.
                if (checked) {
                    MyGridImageAdapter.this.selectedCount += allChecked ? 1 : 0;
                } else {
                    MyGridImageAdapter.this.selectedCount -= allChecked ? 1 : 0;
                }
                // The listener receives the new count before allSelected is recomputed below.
                MyGridImageAdapter.this.selectListener.onItemSelected(MyGridImageAdapter.this.selectedCount);
                MyGridImageAdapter myGridImageAdapter = MyGridImageAdapter.this;
                // The count is compared with itemCount from the last getCount call: with 10 items
                // and 9 selected, checking the tenth makes selectedCount 10 and sets allSelected.
                if (myGridImageAdapter.selectedCount != myGridImageAdapter.itemCount) {
                    allChecked = false;
                } else {
                    allChecked = true;
                }
                myGridImageAdapter.allSelected = allChecked;

        }
    }

    public MyGridImageAdapter(Context context, List<ImagesImageModel> items, boolean globalSelected, GalleryItemSelectListener listener) {
        this.items = items;
        selectListener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // The cell side is a fraction of a screen dimension in whole pixels: landscape or tablet
        // uses the height, so 800 gives 300. Otherwise the width is used, so 320 gives 106, 480
        // gives 150 and 1080 gives 360.
        if (NewImageAlbumActivity.isLandscape || NewImageAlbumActivity.isTab) {
            itemLayoutParams = new LinearLayout.LayoutParams((screenHeight * 180) / 480, (screenHeight * 180) / 480);
        } else if (screenWidth < 330) {
            itemLayoutParams = new LinearLayout.LayoutParams((screenWidth * 160) / 480, (screenWidth * 160) / 480);
        } else if (screenWidth < 490) {
            itemLayoutParams = new LinearLayout.LayoutParams((screenWidth * 150) / 480, (screenWidth * 150) / 480);
        } else {
            itemLayoutParams = new LinearLayout.LayoutParams((screenWidth * 160) / 480, (screenWidth * 160) / 480);
        }
    }

    /**
     * Flips between all and none: the first call checks every model and reports itemCount, and the
     * next one unchecks them all and reports 0. notifyDataSetChanged is needed because the models
     * change without any toggle being clicked.
     */
    public void setAllSelected() {
        this.allSelected = !this.allSelected;
        for (ImagesImageModel model : this.items) {
            model.isChecked = this.allSelected;
        }
        this.selectedCount = this.allSelected ? this.itemCount : 0;
        this.selectListener.onItemSelected(this.selectedCount);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        this.itemCount = this.items.size();
        return this.itemCount;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the paths of checked models in list order, or an empty list when none are checked.
     */
    public ArrayList<String> getSelectedModel() {
        ArrayList<String> arr = new ArrayList();
        for (ImagesImageModel item : this.items) {
            if (item.getchecked()) {
                arr.add(item.path);
            }
        }
        return arr;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout, looks up its views and attaches the listener once, while
        // a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.raw_item_image, null);
            holder = new ViewHolder();
            holder.checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
            holder.checkBox.setOnClickListener(new ToggleClickListener());
            holder.image = (ImageView) convertView.findViewById(R.id.imageButton1);
            holder.mask = (ImageView) convertView.findViewById(R.id.iv_mask);
            // The mask overlay is always hidden by this adapter.
            holder.mask.setVisibility(View.GONE);
            holder.image.setLayoutParams(this.itemLayoutParams);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.checkBox.setVisibility(View.VISIBLE);
        // With the disk cache strategy set to NONE, Glide writes no disk cache entries for these
        // thumbnails, and the same drawable shows while loading and on failure.
        Glide.with(this.context)
                .load(this.items.get(position).path)
                .centerCrop()
                .placeholder(R.drawable.error_image)
                .error(R.drawable.error_image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.image);

        // The tag and the checked state are reset on every bind because a recycled row may have
        // shown another position. setChecked does not fire the OnClickListener, so binding never
        // changes selectedCount.
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setChecked(this.items.get(position).isChecked);
        return convertView;
    }

    /**
     * Unlike setAllSelected, which toggles, this always unchecks every model, zeroes both
     * summaries and reports 0.
     */
    public void clearSelection() {
        for (ImagesImageModel model : this.items) {
            model.isChecked = false;
        }
        this.allSelected = false;
        this.selectedCount = 0;
        this.selectListener.onItemSelected(0);
        notifyDataSetChanged();
    }

    public void setVisible(int visible) {
    }
}
