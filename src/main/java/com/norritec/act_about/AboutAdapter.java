/*
 * Binds a list of AboutItem entries to list-view rows, showing each item's text in one label. Rows
 * are inflated once and then reused, with their label cached in a ViewHolder stored as the row's
 * tag.
 */
package com.norritec.act_about;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;

public class AboutAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    ArrayList<AboutItem> items;

    /**
     * Caches the row's label so reused rows skip another findViewById.
     */
    static class ViewHolder {
        TextView label;

    }

    public AboutAdapter(Context context, ArrayList<AboutItem> data) {
        inflater = LayoutInflater.from(context);
        items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no row is available for reuse, so one is inflated and its holder is
        // attached as the tag. A reused row already carries its holder from that earlier pass.
        if (view == null) {
            view = inflater.inflate(R.layout.listadapter_about, null);
            holder = new ViewHolder();
            holder.label = view.findViewById(R.id.tv_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        AboutItem item = items.get(i);
        holder.label.setText(item.text);
        return view;
    }
}
