/*
 * Grid adapter for video entries, where each cell has a thumbnail and a selection toggle that is
 * hidden unless setVisible turns it on. Each ImagesImageModel carries its own isChecked flag, and
 * selectedCount, itemCount and allSelected summarize the flags for the listener. The click
 * listener, setAllSelected and clearSelection all keep these fields in step and report through
 * onItemSelected. getView binds recycled rows, loading a thumbnail only for entries marked isFile.
 * itemCount is updated only by getCount.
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

import java.util.ArrayList;
import java.util.List;

import norsatro.app.lock.photovodeo.daltenia.ImagesImageModel;
import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.Utils;

@SuppressLint("NewApi")
public class MyGridVideoAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater;
    public List<ImagesImageModel> items;
    public GalleryItemSelectListener selectListener;
    public boolean allSelected;
    public int itemCount;
    public int selectedCount;
    public int screenWidth;
    public LinearLayout.LayoutParams itemLayoutParams;
    /**
     * Applied to every row's toggle when the row is bound; GONE by default, so toggles start
     * hidden.
     */
    public int visibility = View.GONE;

    public class ViewHolder {
        public ToggleButton checkBox;
        public ImageView image;

        private ViewHolder() {
        }

    }

    /**
     * Each inflated row gets its own listener, which finds its model through the position tag set
     * in getView.
     */
    public class ToggleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = ((Integer) v.getTag()).intValue();
            boolean checked = !MyGridVideoAdapter.this.items.get(position).isChecked;
            boolean allChecked = true;
            MyGridVideoAdapter.this.items.get(position).setChecked(checked);
                if (checked) {
                    // allChecked is true at this point, so the count moves by one.
                    MyGridVideoAdapter.this.selectedCount += allChecked ? 1 : 0;
                } else {
                    MyGridVideoAdapter.this.selectedCount -= allChecked ? 1 : 0;
                }
                // The new count goes out before allSelected is recomputed from it.
                MyGridVideoAdapter.this.selectListener.onItemSelected(MyGridVideoAdapter.this.selectedCount);
                MyGridVideoAdapter myGridVideoAdapter = MyGridVideoAdapter.this;
                if (myGridVideoAdapter.selectedCount != myGridVideoAdapter.itemCount) {
                    allChecked = false;
                } else {
                    allChecked = true;
                }
                myGridVideoAdapter.allSelected = allChecked;

        }
    }

    /**
     * The size depends on width only, and landscape is not considered: below 490 px both branches
     * use 140/480, so 320 gives 93 and 480 gives 140. Wider screens use 150/480, so 1080 gives 337
     * once the fraction is dropped.
     */
    public MyGridVideoAdapter(Context context, List<ImagesImageModel> items, GalleryItemSelectListener listener) {

        screenWidth = Utils.screenWidth;
        int screenHeight = Utils.screenHeight;
        this.items = items;
        this.selectListener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        if (this.screenWidth < 330) {
            this.itemLayoutParams = new LinearLayout.LayoutParams((this.screenWidth * 140) / 480, (this.screenWidth * 140) / 480);
        } else if (this.screenWidth < 490) {
            this.itemLayoutParams = new LinearLayout.LayoutParams((this.screenWidth * 140) / 480, (this.screenWidth * 140) / 480);
        } else {
            this.itemLayoutParams = new LinearLayout.LayoutParams((this.screenWidth * 150) / 480, (this.screenWidth * 150) / 480);
        }
        // Adds a 2-pixel margin on every side of each thumbnail.
        this.itemLayoutParams.setMargins(2, 2, 2, 2);
    }

    /**
     * Toggles between checking all models, which reports itemCount, and checking none, which
     * reports 0, then redraws so the toggles match.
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
        // This is the only place itemCount is refreshed, which the select-all logic relies on.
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
     * Collects the paths of checked entries in list order, giving an empty list when none are
     * checked.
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
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.raw_item_image, null);
            holder = new ViewHolder();
            holder.checkBox = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
            holder.checkBox.setOnClickListener(new ToggleClickListener());
            holder.image = (ImageView) convertView.findViewById(R.id.imageButton1);
            holder.image.setLayoutParams(this.itemLayoutParams);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The field is read at bind time, and setVisible does not call notifyDataSetChanged, so a
        // change appears only as rows are bound again.
        holder.checkBox.setVisibility(this.visibility);
        // Only items flagged isFile get a thumbnail load. Other rows show the placeholder, not
        // whatever image the recycled view last had.
        if (this.items.get(position).isFile) {
            Glide.with(this.context).load(this.items.get(position).path).placeholder(R.drawable.error_video).error(R.drawable.error_video).into(holder.image);
        } else {
            // Clearing also cancels a request still pending from the row's earlier binding, which
            // could otherwise finish later and replace the placeholder.
            Glide.with(this.context).clear(holder.image);
            holder.image.setImageResource(R.drawable.error_video);
        }
        // Rebinding the tag lets the row's listener find the right model; setChecked does not
        // trigger the click listener, so the count is unchanged.
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setChecked(this.items.get(position).isChecked);
        return convertView;
    }

    /**
     * Only stores the value for later binds.
     */
    public void setVisible(int visibility) {
        this.visibility = visibility;
    }

    /**
     * Unchecks everything, zeroes the counters, reports 0 and redraws.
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
}
