/*
 * Turns the activity's list of workout points into rows that show a 1-based row number, the
 * point's speed and its elapsed time from the first point. It keeps the caller's list reference,
 * so after the activity removes items and calls notifyDataSetChanged the rows reflect the shorter
 * list.
 */
package com.norritec.act_history_cutter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class CutterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    Context context;
    ArrayList<WorkoutData> workouts;

    public CutterAdapter(Context context, ArrayList<WorkoutData> aWorkouts) {
        Logout.e("gpslogger_app", "");
        inflater = LayoutInflater.from(context);
        this.context = context;
        workouts = aWorkouts;
    }

    @Override
    public int getCount() {
        return workouts.size();
    }

    @Override
    public Object getItem(int position) {
        return workouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes for later rows whenever earlier ones are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listadapter_cutter, null);
            holder = new ViewHolder();
            holder.itemText = convertView.findViewById(R.id.tv_item);
            holder.elapseText = convertView.findViewById(R.id.tv_elapse);
            holder.speedText = convertView.findViewById(R.id.tv_speed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WorkoutData data = workouts.get(position);
        // Elapsed time is measured from whichever point is currently first, so cutting the leading
        // rows restarts the timeline at the new first point; row numbers are 1-based to match the
        // numbers typed into the cut dialog.
        WorkoutData data_first = workouts.get(0);
        holder.itemText.setText("#" + (position + 1));
        holder.speedText.setText(data.getSpeedText(context));
        holder.elapseText.setText(data.formatElapsed(data_first, data));

        return convertView;
    }

    static class ViewHolder {
        TextView itemText;
        TextView elapseText;
        TextView speedText;
    }
}
