/*
 * Shows folder names and paths from two parallel lists. The count comes from names, and getItem
 * returns the path, so paths must be at least as long as names.
 */
package com.daltenia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import norsatro.app.lock.photovodeo.daltenia.R;
import norsatro.app.lock.photovodeo.daltenia.Utils;

/**
 * Rows of the restore chooser: each folder a file can be unhidden to, by name and path.
 */
public class DialogUnhideListAdapter extends BaseAdapter {
    /**
     * Index i of names and index i of paths describe the same folder.
     */
    public ArrayList<String> names;
    public ArrayList<String> paths;
    public LayoutInflater inflater;

    public DialogUnhideListAdapter(ArrayList<String> names, ArrayList<String> paths, Context context) {
        this.names = names;
        this.paths = paths;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the path, not the name, so a click handler gets the destination folder directly.
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.unhide_dir_item, parent, false);
        TextView name = (TextView) convertView.findViewById(R.id.tvDirName);
        TextView path = (TextView) convertView.findViewById(R.id.tvDirPath);
        name.setText(names.get(position));
        // Only the name uses the shared typeface. The path keeps the layout's own font.
        name.setTypeface(Utils.tf);
        path.setText(paths.get(position));
        return convertView;
    }
}
