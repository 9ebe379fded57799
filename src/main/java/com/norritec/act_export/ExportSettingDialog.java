/*
 * Builds an AlertDialog over the dialog_export_setting layout that shows a KMLSetting's data
 * points, distance markers, ground mode and line colour. init fills the views from the setting,
 * and show adds the buttons and opens the dialog. The OK button writes the views back into the
 * same setting object before telling the listener. The listener is read only when a button is
 * pressed, so setting it after show, as Activity_export does, still works.
 */
package com.norritec.act_export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.norritec.gpsloggerlite.R;

import app.dialog2.OnDialogResultListener;

/**
 * Edits the KML settings it is given. Call init, show, then setListener; on OK the views are
 * written back into setting and the listener gets RESULT_OK.
 */
public class ExportSettingDialog {
    /**
     * Result codes passed as the id argument of onDialogResult.
     */
    public static int RESULT_OK = 0;
    public static int RESULT_CANCEL = 1;
    // line colours 0xRRGGBB in the order of the spinner entries (arrays_export.xml)
    static final int[] LINE_COLORS = {0xff0000, 0x00ff00, 0x0000ff, 0xffff00, 0xff00ff, 0x00ffff, 0xffffff, 0x000000};

    public KMLSetting setting;
    Activity activity;
    AlertDialog.Builder builder;
    View view;
    CheckBox cbDataPoints, cbDistanceMarkers, cbGroundMode;
    Spinner lineColorSpinner;
    private OnDialogResultListener listener;

    public void init(Context ctx, Activity activity, String title, KMLSetting setting) {
        this.activity = activity;
        this.setting = setting;

        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        view = activity.getLayoutInflater().inflate(R.layout.dialog_export_setting, null);
        cbDataPoints = view.findViewById(R.id.cb_data_points);
        cbDistanceMarkers = view.findViewById(R.id.cb_distance_markers);
        cbGroundMode = view.findViewById(R.id.cb_ground_mode);
        lineColorSpinner = view.findViewById(R.id.spinner_line_color);

        cbDataPoints.setChecked(setting.showDataPoints);
        cbDistanceMarkers.setChecked(setting.showDistanceMarkers);
        cbGroundMode.setChecked(setting.enable_ground_mode);
        // Selects the spinner entry whose colour matches; a colour not in the table selects
        // nothing here, so the spinner keeps its starting position.
        for (int i = 0; i < LINE_COLORS.length; i++) {
            if (LINE_COLORS[i] == setting.lineColor) lineColorSpinner.setSelection(i);
        }
        builder.setView(view);
    }

    public void show() {
        builder.setPositiveButton(activity.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setting.showDataPoints = cbDataPoints.isChecked();
                setting.showDistanceMarkers = cbDistanceMarkers.isChecked();
                setting.enable_ground_mode = cbGroundMode.isChecked();
                // The spinner position indexes LINE_COLORS directly, so the spinner entries and
                // this table must keep the same length and order.
                setting.lineColor = LINE_COLORS[lineColorSpinner.getSelectedItemPosition()];
                if (listener != null) listener.onDialogResult("", RESULT_OK);
            }
        });
        builder.setNegativeButton(activity.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onDialogResult("", RESULT_CANCEL);
            }
        });
        // No dialog is shown while the activity is finishing, and then neither button can report.
        if (!activity.isFinishing()) builder.show();
    }

    public void setListener(OnDialogResultListener listener) {
        this.listener = listener;
    }
}
