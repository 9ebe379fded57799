/*
 * Turns the screen's list of FileItem into rows of a list. It keeps a reference to that list, so
 * changes the screen makes appear after refresh, which only calls notifyDataSetChanged; getView
 * then reads each item anew.
 */
package com.norritec.fm;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the file list: icon (folder or file), name, size (item count for a folder) and date.
 * Selected rows are highlighted. The list is the screen's own, shown in its current order.
 */
public class FileListAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<FileItem> list;

    public FileListAdapter(Activity activity, ArrayList<FileItem> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * The list now holds the entries of this folder.
     */
    public void refresh(String path) {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every view in the row is set below, including the background;
        // leaving one out would show a previous item's value.
        if (convertView == null) convertView = activity.getLayoutInflater().inflate(R.layout.fm_listrow, parent, false);
        FileItem fi = list.get(position);

        ImageView icon = convertView.findViewById(R.id.iv_icon);
        TextView name = convertView.findViewById(R.id.tv_name);
        TextView size = convertView.findViewById(R.id.tv_size);
        TextView date = convertView.findViewById(R.id.tv_date);

        icon.setImageResource(fi.isFolder ? R.drawable.fm_folder : R.drawable.fm_file);
        name.setText(fi.name);
        // A folder shows its item count with the localized word, and a file its formatted size.
        size.setText(fi.isFolder ? fi.itemCount + " " + activity.getString(R.string.fm_ITEMS) : fi.getSizeText());
        date.setText(fi.getDateText());
        convertView.setBackgroundColor(fi.selected ? activity.getResources().getColor(R.color.fm_selected) : Color.TRANSPARENT);
        return convertView;
    }
}
