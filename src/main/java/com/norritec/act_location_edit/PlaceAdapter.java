/*
 * Shows each place's name as one row of a ListView. It reads from a list it shares with its owner,
 * so callers change that list and then call notifyDataSetChanged. Rows are recycled through a
 * ViewHolder kept in each view's tag.
 */
package com.norritec.act_location_edit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.data.PlaceData;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;

public class PlaceAdapter extends BaseAdapter {
    ArrayList<PlaceData> places;
    private LayoutInflater inflater;

    public PlaceAdapter(Context c, ArrayList<PlaceData> p) {
        inflater = LayoutInflater.from(c);
        places = p;
    }

    /**
     * Replaces the backing list; the caller still has to notify the adapter.
     */
    public void setPlaces(ArrayList<PlaceData> p) {
        this.places = p;
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        int length = places.size();
        // Out-of-range positions give null instead of throwing.
        if (position < 0 || position >= length)
            return null;

        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are removed or re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; a recycled view carries its
        // holder in the tag, which saves the lookup.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listadapter_location, null);
            holder = new ViewHolder();

            holder.label = convertView.findViewById(R.id.tv_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PlaceData place = places.get(position);
        holder.label.setText(place.name);
        return convertView;

    }
    static class ViewHolder {
        TextView label;
    }
}
