/*
 * Backs the export list with one ExportItem per format, whose tick is taken from the saved bit
 * mask. Each row's check box is bound to its item, so Activity_export reads the ticks back through
 * getItem. Row 0 also shows a summary of the shared KMLSetting, which the activity edits and then
 * refreshes with notifyDataSetChanged.
 */
package com.norritec.act_export;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norritec.data.ExportItem;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;

/**
 * Rows of the export screen: row i is the format of bit 1 << i of WorkoutExportTask.exportFlags
 * (KML, GPX, CSV, NMEA, TCX, FITLOG). Row 0, KML, also shows the KML settings; tapping it outside
 * its check box opens them. The ticks start from the saved "SaveFileType" mask.
 */
public class ExportListAdapter extends BaseAdapter {
    static final String[] FORMATS = {"KML", "GPX", "CSV", "NMEA", "TCX", "FITLOG"};

    LayoutInflater inflater;
    Context context;
    KMLSetting setting;
    ArrayList<ExportItem> items = new ArrayList<>();

    public ExportListAdapter(LayoutInflater inflater, Context ctx, KMLSetting setting) {
        this.inflater = inflater;
        this.context = ctx;
        this.setting = setting;
        // E.g. a saved mask of 5 ticks KML (bit 0) and CSV (bit 2) and leaves the other rows
        // clear.
        int flag = ((Myapp) ctx.getApplicationContext()).getSaveFileType();
        for (int i = 0; i < FORMATS.length; i++) {
            items.add(new ExportItem(FORMATS[i], (flag & (1 << i)) != 0));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one.
        if (convertView == null) convertView = inflater.inflate(R.layout.listadapter_export, parent, false);
        ExportItem item = items.get(position);
        CheckBox cb = convertView.findViewById(R.id.cb_export);
        TextView tv = convertView.findViewById(R.id.tv_setting);

        // The old listener is removed before setChecked, or a recycled row would write this row's
        // state into the item it showed before.
        cb.setOnCheckedChangeListener(null);
        cb.setText(item.name);
        cb.setChecked(item.isChecked());
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The tick is kept in the item, not in the view, so it survives scrolling and is
                // what the activity counts.
                item.setChecked(isChecked);
            }
        });

        if (position == 0) {
            tv.setVisibility(View.VISIBLE);
            // E.g. with ground mode off and colour 0xff0000, the text lists the data-point and
            // marker labels, each followed by ", ", then the line-colour label and #FF0000. The
            // colour always comes last, so no comma is left dangling.
            tv.setText(context.getString(R.string.SETTING) + ": "
                    + (setting.showDataPoints ? context.getString(R.string.export_data_points) + ", " : "")
                    + (setting.showDistanceMarkers ? context.getString(R.string.DISTANCE_MARKER) + ", " : "")
                    + (setting.enable_ground_mode ? context.getString(R.string.export_ground_mode) + ", " : "")
                    + context.getString(R.string.export_line_color) + " #" + String.format("%06X", setting.lineColor));
        } else {
            // Other rows hide the text, which matters when a view that held row 0 is recycled for
            // them.
            tv.setVisibility(View.GONE);
        }
        return convertView;
    }
}
