/*
 * Binds vault entries to rows that recycle a ViewHolder. It keeps a selection list that both the
 * row check boxes and outside callers change. The row layout comes from the static layout field at
 * construction time. isFilledView is also static, so its fade-in state is shared by every instance
 * until a caller resets it. Changes to the selection or to box visibility show only after the list
 * is redrawn. A check box click calls notifyDataSetChanged itself, while the public setters leave
 * the refresh to the caller.
 */
package com.daltenia.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import norsatro.app.lock.photovodeo.daltenia.ImageModel;
import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.Utils;

/**
 * Rows of the vault browser and of the move picker: folder or file name with a thumbnail, and a
 * selection box shown while the browser is in selection mode.
 */
public class LazyAdapter extends BaseAdapter {
    /**
     * Row layout, raw_item_grid or raw_item_list; callers set it before building an adapter.
     */
    public static int layout;
    /**
     * False while a fresh list fills the screen: rows fade in until the last one is bound.
     */
    public static boolean isFilledView;
    public Activity activity;
    public ArrayList<ImageModel> data;
    /**
     * True for the move picker, whose rows are never selected.
     */
    public boolean isMoveList;
    public LayoutInflater inflater;
    /**
     * Copied from the static layout in the constructor. Changing layout later affects only
     * adapters built after the change.
     */
    public int rowLayout;
    /**
     * Applied to every row's box on bind. GONE by default, so no boxes show until setVisible is
     * called.
     */
    public int selectVisibility = View.GONE;
    /**
     * Holds models in the order they were selected. Membership uses ImageModel's equals.
     */
    public ArrayList<ImageModel> selectedModels = new ArrayList<>();

    public class ViewHolder {
        public ImageView thumb;
        public TextView name;
        public CheckBox select;
    }

    public LazyAdapter(Activity activity, ArrayList<ImageModel> data, boolean isMoveList) {
        this.activity = activity;
        this.data = data;
        this.isMoveList = isMoveList;
        this.rowLayout = layout;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Shows (View.VISIBLE) or hides (View.GONE) the selection boxes of all rows.
     */
    public void setVisible(int visibility) {
        // Does not refresh the list itself. The new visibility appears only when rows are rebound.
        selectVisibility = visibility;
    }

    public void setItemSelected(int position) {
        ImageModel model = data.get(position);
        // The contains check keeps a model from being added twice.
        if (!selectedModels.contains(model))
            selectedModels.add(model);
    }

    public void clearSelection() {
        selectedModels.clear();
    }

    public ArrayList<ImageModel> getSelectedModel() {
        // A copy, so changes the caller makes do not alter the selection.
        return new ArrayList<>(selectedModels);
    }

    public ArrayList<String> getSelectedPaths() {
        // Paths come out in selection order, not list order.
        ArrayList<String> paths = new ArrayList<>();
        for (ImageModel model : selectedModels)
            paths.add(model.path);
        return paths;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            holder.name = (TextView) convertView.findViewById(R.id.tvName);
            holder.select = (CheckBox) convertView.findViewById(R.id.cbSelect);
            // Attached once, when the row is inflated. It reads the model from the box's tag, so
            // it stays correct when the row is recycled.
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's model is in the box's tag, refreshed on every bind.
                    ImageModel model = (ImageModel) v.getTag();
                    if (selectedModels.contains(model))
                        selectedModels.remove(model);
                    else
                        selectedModels.add(model);
                    // Rebinding updates the row backgrounds and box states to match the new
                    // selection.
                    notifyDataSetChanged();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageModel model = data.get(position);
        holder.name.setText(model.fileName);
        holder.name.setTypeface(Utils.tf);

        // Only files flagged for preview load a thumbnail. A load that fails shows the video or
        // image error drawable according to the type.
        if (model.isFile && model.isPreview) {
            Glide.with(activity)
                    .load(new File(model.path))
                    .centerCrop()
                    .error(model.type == Utils.VIDEO_TYPE ? R.drawable.error_video : R.drawable.error_image)
                    .into(holder.thumb);
        } else {
            // Cancels any pending Glide load on this recycled view, so an older thumbnail cannot
            // arrive after the icon is set.
            Glide.with(activity).clear(holder.thumb);
            holder.thumb.setImageResource(model.isFile ? R.drawable.v1_note : R.drawable.v1_folder);
        }

        boolean selected = selectedModels.contains(model);
        holder.select.setTag(model);
        // The move picker always hides the box, whatever setVisible was given.
        holder.select.setVisibility(isMoveList ? View.GONE : selectVisibility);
        holder.select.setChecked(selected);
        // Skips the check animation, so a recycled row does not animate into another row's state.
        holder.select.jumpDrawablesToCurrentState();
        convertView.setBackgroundResource(selected ? R.color.v1_selected_bg : android.R.color.transparent);

        // Rows fade in until the last position has been bound. For an empty list the flag never
        // becomes true.
        if (!isFilledView) {
            convertView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
            if (position == data.size() - 1)
                isFilledView = true;
        }
        return convertView;
    }
}
