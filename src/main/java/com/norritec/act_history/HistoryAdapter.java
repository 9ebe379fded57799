/*
 * Binds the history ListView to a cursor of saved sessions. Each getView reads the row at its
 * position through SummaryDao and fills a recycled row held in a ViewHolder. The activity owns the
 * cursor and passes a new one through setCursor. It must call setActivity before rows with a
 * thumbnail are drawn, because the thumbnail folder is read from it.
 */
package com.norritec.act_history;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.workout.db.ActivityTable;
import app.workout.db.SummaryDao;

import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.BitmapLoader;

/**
 * Rows of the history list: one saved session per cursor row (date and time, distance, duration,
 * sport type and the map thumbnail when there is one). A null cursor means no rows. The cursor
 * belongs to the activity, which closes and replaces it.
 */
public class HistoryAdapter extends BaseAdapter {
    Context context;
    Cursor cursor;
    /**
     * Null until setActivity; only rows with a map thumbnail read it.
     */
    activity_history activity;
    private LayoutInflater inflater;

    /**
     * The last argument has CursorAdapter's meaning (auto requery) and is not needed here: the
     * activity re-queries and calls setCursor itself.
     */
    public HistoryAdapter(Context context, Cursor c, boolean autoRequery) {
        this.context = context;
        this.cursor = c;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; nothing here redraws the list or closes the old cursor.
     */
    public void setCursor(Cursor c) {
        cursor = c;
    }

    /**
     * The activity supplies the folder of the map thumbnails (its Myapp).
     */
    public void setActivity(activity_history a) {
        activity = a;
    }

    @Override
    public int getCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        // A new SummaryData is read from the cursor on each call.
        return SummaryDao.readSummary(context, cursor, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent; the holder keeps the five views, so a recycled row
            // skips findViewById.
            convertView = inflater.inflate(R.layout.listadapter_history, null);
            holder = new ViewHolder();
            holder.mapImage = convertView.findViewById(R.id.iv_gmap);
            holder.dateTimeText = convertView.findViewById(R.id.tv_datetime);
            holder.distanceText = convertView.findViewById(R.id.tv_distance);
            holder.durationText = convertView.findViewById(R.id.tv_duration);
            holder.sportTypeText = convertView.findViewById(R.id.tv_sporttype);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SummaryData s = SummaryDao.readSummary(context, cursor, position);
        holder.dateTimeText.setText(s.getDateTimeString());
        holder.distanceText.setText(s.getDistanceString(context, true));
        holder.durationText.setText(s.getDurationString());
        // The sport type id is turned into its display text through ActivityTable.
        holder.sportTypeText.setText(ActivityTable.getActivityType(context, s.sportType));

        // The thumbnail file lies in the app files folder, where the map images are written.
        if (s.gmap.length() != 0) {
            String path = activity.app.getAppFilesPath(context) + "/" + s.gmap;
            // The image is decoded again on every bind, at a requested size of 192 by 192; nothing
            // here caches it.
            holder.mapImage.setImageBitmap(BitmapLoader.decodeSampledBitmap(path, 192, 192));
        } else {
            // Clearing is needed because a recycled row would otherwise keep the previous
            // session's map.
            holder.mapImage.setImageBitmap(null);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView mapImage;
        TextView dateTimeText;
        TextView distanceText;
        TextView durationText;
        TextView sportTypeText;
    }
}
