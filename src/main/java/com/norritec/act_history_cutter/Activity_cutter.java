/*
 * Lets the user trim the points of one recorded workout. onCreate reads the summary from the
 * launching intent's selectedSummary extra, loads that summary's points into a list shown through
 * CutterAdapter, and fills the header views. The cut menu item opens CutterDialog, and the chosen
 * range removes points from the list in memory only. The save item runs CutterSaveTask, which
 * writes the list and new totals to the database and then signals finishHandler. That handler
 * returns the updated summary with RESULT_OK and closes the activity.
 */
package com.norritec.act_history_cutter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import app.workout.db.WorkoutTable;

import app.dialog2.OnDialogResultListener;

import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class Activity_cutter extends MyLangCompat {

    Context context = this;
    ListView listView;
    TextView dateTimeView;
    TextView distanceView;
    TextView durationView;
    TextView speedView;

    /**
     * Shared by reference with the adapter and the save task, so removals here are what the list
     * shows and what gets saved.
     */
    public ArrayList<WorkoutData> workouts = new ArrayList<>();
    CutterAdapter adapter;
    Myapp app;
    SummaryData summary;
    Handler finishHandler;
    ProgressDialog progressDialog;
    public void initViews() {
        dateTimeView = findViewById(R.id.tv_datetime);
        distanceView = findViewById(R.id.tv_distance_value);
        durationView = findViewById(R.id.tv_duration_value);
        speedView = findViewById(R.id.tv_speed_name);
        listView = findViewById(R.id.lv);

        // The speed column header comes from a throwaway WorkoutData, used only to get the speed
        // unit label.
        WorkoutData sample = new WorkoutData();
        speedView.setText(getString(R.string.SPEED) + "\r\n" + sample.getSpeedUnitLabel(context));
    }

    /**
     * Removes the inclusive 0-based range, walking from the end so earlier indices don't shift
     * before they are removed; startIdx 1 and endIdx 3 removes index 3, then 2, then 1. Indices
     * must lie inside the list with start no greater than end, which CutterDialog checks before
     * reporting a cut.
     */
    public void deleteRange(int startIdx, int endIdx) {
        for (int i = endIdx; i >= startIdx; i--) {
            Log.d("gpslogger_app", "delete_range: " + i);
            workouts.remove(i);
        }
        adapter.notifyDataSetChanged();
    }

    public void showCutDialog() {
        CutterDialog dialog = new CutterDialog();
        dialog.show(context, this, getString(R.string.CUT), workouts.size());
        dialog.showDialog();
        dialog.setListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String tag, int result) {
                // Only a cut result deletes; by then the dialog has turned the typed 1-based row
                // numbers into ordered 0-based indices.
                if (result == CutterDialog.resultCut) {
                    deleteRange(dialog.getStartIndex(), dialog.getEndIndex());
                }
            }
        });
    }

    public void saveCut() {
        // The task gets the same list and summary objects and updates the summary fields in place,
        // so finishWithResult later parcels the new totals.
        CutterSaveTask task = new CutterSaveTask(context, this, progressDialog, workouts, summary, finishHandler);
        task.execute("");
    }

    public void finishWithResult() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("selectedSummary", summary);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showSummary() {
        SummaryData s = summary;
        dateTimeView.setText(s.getDateTimeString());
        distanceView.setText(s.getDistanceString(context,true));
        durationView.setText(s.getDurationString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.e("gpslogger_app", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutter);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initViews();
        app = (Myapp) context.getApplicationContext();
        setTitle(getString(R.string.CUTTER));
        // Set first so that leaving by back, or by the missing-summary path below, reports
        // cancellation; only finishWithResult switches to RESULT_OK.
        setResult(RESULT_CANCELED);
        Intent myIntent = getIntent();
        Bundle bundle = myIntent.getExtras();
        if (bundle != null) {
            summary = bundle.getParcelable("selectedSummary");
        }
        if (summary == null) {
            Log.e("gpslogger_app", "onCreate: selectedSummary is missing");
            finish();
            return;
        }
        // Points are loaded only once the summary is known, since its id selects them.
        workouts = WorkoutTable.getWorkoutsBySummary(context, summary.getId());
        adapter = new CutterAdapter(context, workouts);
        listView.setAdapter(adapter);
        showSummary();
        // Created on the main thread so the save task's message runs finishWithResult there; any
        // non-null message finishes, whatever its fields hold.
        finishHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null) {
                    Log.d("gpslogger_app", "handleMessage: ");
                    finishWithResult();
                }
            }
        };
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_cutter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_save:
                saveCut();
                break;
            case R.id.menu_cutter:
                showCutDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


}
