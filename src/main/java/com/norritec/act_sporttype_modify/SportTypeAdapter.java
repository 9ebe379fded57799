/*
 * Adapter that shows each ActivityTypeData's name in one list row. It reads a list the caller owns
 * and changes, so the caller must call notifyDataSetChanged after each edit. Rows are recycled,
 * and a ViewHolder in each row's tag caches the text view.
 */
package com.norritec.act_sporttype_modify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.data.ActivityTypeData;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;

public class SportTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    ArrayList<ActivityTypeData> items;

    public SportTypeAdapter(Context context, ArrayList<ActivityTypeData>  items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItems(ArrayList<ActivityTypeData> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * An out-of-range position returns null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        int len = items.size();
        if (position >= 0 && position < len) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the data's database id.
        return position;
    }

    static class ViewHolder {
        TextView textView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A row is inflated only when nothing is recycled; a reused row gets its holder back from
        // the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.listadapter_sporttype, null);
            holder = new ViewHolder();
            holder.textView = view.findViewById(R.id.tv_sporttype);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ActivityTypeData data = items.get(i);
        holder.textView.setText(data.name);
        return view;
    }
}
