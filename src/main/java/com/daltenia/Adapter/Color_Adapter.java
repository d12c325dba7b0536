/*
 * Draws one swatch per int in the colour array and marks the one whose index equals the shared
 * Utils.colorPosition.
 */
package com.daltenia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daltenia.AppLock.Utils;

import norsatro.app.lock.photovodeo.daltenia.R;

/**
 * Colour swatches of the colour box; the swatch at Utils.colorPosition carries a check mark.
 */
public class Color_Adapter extends BaseAdapter {
    /**
     * Each int is used directly as an ARGB colour for the swatch background.
     */
    public int[] colors;
    public LayoutInflater inflater;

    public Color_Adapter(Context context, int[] colors) {
        this.colors = colors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.color_item, parent, false);
        convertView.findViewById(R.id.colorView).setBackgroundColor(colors[position]);
        // Utils.colorPosition is read only when a cell is bound. After changing it, the caller
        // must refresh the adapter for the check mark to move. A value outside the array, such as
        // -1, marks no swatch.
        convertView.findViewById(R.id.tvCheck).setVisibility(position == Utils.colorPosition ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
