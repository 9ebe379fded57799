/*
 * Export screen for one saved session: the user ticks output formats in a list, adjusts the KML
 * options through a dialog opened from the first row, and presses export. The ticked rows become a
 * bit mask that is saved and handed to one WorkoutExportTask per summary id. When a task reports
 * its files, its callback posts them through the weak MessageHandler to onTaskComplete, which
 * opens the share sheet. setting is a single KMLSetting object shared with the list adapter, and
 * onDestroy writes it back to preferences together with the mask.
 */
package com.norritec.act_export;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norritec.data.ExportItem;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.data.SummaryData;
import com.norritec.misc.FileUtils;

import app.dialog2.OnDialogResultListener;
import app.workout.db.SummaryDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class Activity_export extends MyLangCompat implements View.OnClickListener {
    Context context = this;
    Myapp myApp;
    ListView listView;
    ExportListAdapter adapter;
    /**
     * Ids of the summaries to export; it holds at most the one "SummaryID" extra and stays empty
     * without extras.
     */
    int[] summary_id_ary = {};
    Button btn_export;
    /**
     * Created in onCreate and dismissed in onDestroy if it is still showing.
     */
    ProgressDialog progressDialog;
    MessageHandler messageHandler;
    KMLSetting setting;     // export setting

    public void init_views() {
        listView = findViewById(R.id.lv);
        btn_export = findViewById(R.id.btn_export);
        btn_export.setOnClickListener(this);
    }

    public void show_setting_dialog() {
        // The dialog edits a copy. Only RESULT_OK copies its fields back, so cancelling
        // leaves the current setting untouched.
        KMLSetting copy = setting.copy(context);
        ExportSettingDialog dialog = new ExportSettingDialog();
        dialog.init(context, this, getString(R.string.SETTING), copy);
        dialog.show();
        dialog.setListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String text, int id) {
                // Only OK changes anything. The three display fields are copied straight in, and
                // ground mode goes through apply_setting, which also redraws the list. The dialog
                // does not edit fly1s or gps_raw_file_flag, so they come back as they were copied
                // and are written again unchanged.
                if(id == ExportSettingDialog.RESULT_OK) {
                    KMLSetting k= dialog.setting;
                    setting.showDataPoints = k.showDataPoints;
                    setting.showDistanceMarkers = k.showDistanceMarkers;
                    setting.lineColor = k.lineColor;
                    apply_setting(k.enable_ground_mode, k.fly1s, k.gps_raw_file_flag);
                }
            }
        });
    }

    /**
     * Every argument is written, so a caller that wants a field kept must pass its current value.
     */
    public void apply_setting(boolean enable_ground_mode, boolean fly1s, int gps_raw_file_flag) {
        setting.gps_raw_file_flag = gps_raw_file_flag;
        setting.enable_ground_mode = enable_ground_mode;
        setting.fly1s = fly1s;
        // The adapter was built with this same setting object, so redrawing the rows shows the new
        // values.
        adapter.notifyDataSetChanged();
    }

    public void dismiss_progress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called when the export button is clicked
     */
    public void exportClickHandler() {
        int picked = 0;
        byte kml_selflag;

        // The array stays empty when the screen gets no extras. With no summaries there is nothing
        // to export, so this returns without a message.
        if (summary_id_ary == null || summary_id_ary.length == 0) return;

        // check if any one selected

        for (int i = 0; i < listView.getCount(); i++) {
            // listView.getCount() equals the adapter's six rows, so i indexes the ExportItems
            // directly.
            ExportItem item = (ExportItem) adapter.getItem(i);
            if (item.isChecked() == true) picked++;
        }

        if (picked == 0) {
            Toast.makeText(this, this.getString(R.string.NO_ITEM_IS_SELECTED), Toast.LENGTH_SHORT).show();
            return;
        }

        //  create export filetype flag
        kml_selflag = 0;
        // y walks 1, 2, 4 and so on with the row index; six rows reach at most 63, which fits the
        // byte mask.
        int y = 1;
        // Bit i of the mask is set when row i is checked; rows 0 and 2 checked give 1 | 4 = 5.
        for (int i = 0; i < listView.getCount(); i++) {
            ExportItem item = (ExportItem) adapter.getItem(i);
            if (item.isChecked() == true) {
                kml_selflag |= y;
            }
            y <<= 1;
        }
        //  save selection in preferences
        myApp.saveExportFlag(kml_selflag);
        Log.v("Pref", "Save type = " + kml_selflag);

        //  Start export with filetype selection.
        startExport(picked, kml_selflag);
    }


    /**
     * Static and holding the activity only weakly, so a pending message does not keep a destroyed
     * activity from being collected.
     */
    private static class MessageHandler extends Handler {
        /**
         * Weak so the handler does not keep the screen alive; handleMessage reads it on each
         * message.
         */
        private final WeakReference<Activity_export> activity;

        public MessageHandler(Activity_export activity) {
            this.activity = new WeakReference<Activity_export>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            activity.get().onTaskComplete(msg);
        }
    }

    /**
     * Runs on the thread that built messageHandler, which onCreate does on the UI thread, so the
     * share sheet can be started from here.
     */
    public void onTaskComplete(Message msg) {
        ArrayList outfiles;

        Log.d("gpslogger_app", "on_task_complete: ");
        // obj carries the list of written files. A null obj means there is nothing to share.
        if (msg.obj == null) return;
        // The list comes from startExport's callback, an ArrayList<String> of written file paths.
        outfiles = (ArrayList) msg.obj;
        FileUtils.shareFiles(context, outfiles);
    }

    /**
     * Start exporting. Pass in background
     *
     * @param n         number of selected export types
     * @param type_flag - export type
     */
    public void startExport(int n, byte type_flag) {
        // The count and the mask are passed separately; the task reports back through
        // messageHandler.
        for (int summary_id : summary_id_ary) {
            // One summary is read and one task started per id, each with the same setting and
            // mask.
            SummaryData summary = SummaryDao.getSummaryById(context, summary_id);
            WorkoutExportTask task_kml = new WorkoutExportTask(context, this, summary, summary_id, setting);
            task_kml.exportFlags = type_flag;
            // The progress range counts every point once per ticked format, e.g. 500 points and 2
            // formats give 1000.
            task_kml.progressMax = summary.workoutSize * n;
            task_kml.setListener(new WorkoutExportTask.ExportCallback() {
                @Override
                public void onFilesReady(String[] paths, int code) {
                    // Wraps the paths in an ArrayList and posts them with what 0, so
                    // onTaskComplete handles them on the UI thread whichever thread calls this
                    // callback.
                    messageHandler.sendMessage(messageHandler.obtainMessage(0, new ArrayList<String>(Arrays.asList(paths))));
                }
            });
            // the files are named after the session's start time, e.g. 20240501093000.kml
            task_kml.execute(summary.getStartTimeString());
        }
    }

    /**
     * Button click handler
     *
     * @param v - view which is clicked
     */
    @Override
    public void onClick(View v) {
        if (v == btn_export) {
            exportClickHandler();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_ex2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);      // Portrait only
        myApp = (Myapp) this.getApplication();

        // Stays canceled unless something later sets another result.
        setResult(Activity.RESULT_CANCELED);
        init_views();
        setTitle(this.getString(R.string.EXPORT));

        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            summary_id_ary = new int[]{bd.getInt("SummaryID")};
        }
        // Loaded from preferences before the adapter is built, because the adapter keeps this same
        // object and reads it for row 0's text.
        setting = new KMLSetting(context);

        adapter = new ExportListAdapter(this.getLayoutInflater(), context, setting);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                switch (position) {
                    // Only row 0 opens the setting dialog; the other rows do nothing in this
                    // listener.
                    case 0:
                        show_setting_dialog();
                        break;
                }
            }
        });

        progressDialog = new ProgressDialog(this.context);
        // Built here on the UI thread, so the messages it receives are handled there.
        messageHandler = new MessageHandler(this);
    }

    @Override
    protected void onDestroy() {
        byte kml_selflag = 0;

        int y = 1;
        // Rebuilds the same row-to-bit mask as exportClickHandler, so the checked rows are kept
        // even when the screen closes without exporting.
        for (int i = 0; i < listView.getCount(); i++) {
            ExportItem item = (ExportItem) adapter.getItem(i);
            if (item.isChecked() == true) {
                kml_selflag |= y;
            }
            y <<= 1;
        }
        //  save selection in preferences
        myApp.saveExportFlag(kml_selflag);
        // The KML setting is saved only here, so changes made in the dialog last across launches
        // only once the screen closes.
        setting.save(context);
        // Closes a still-showing progress dialog before the window that owns it is destroyed.
        dismiss_progress();
        super.onDestroy();
    }


}
