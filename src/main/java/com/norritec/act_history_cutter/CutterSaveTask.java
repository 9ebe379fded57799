/*
 * Writes an edited list of workout points back to the database on a background thread and
 * refreshes the summary totals to match. onPreExecute shows the supplied progress dialog and notes
 * the start time. doInBackground opens the workout database, runs saveWorkouts and closes it, and
 * onPostExecute logs the elapsed time, dismisses the dialog and sends a message to the supplied
 * handler. saveWorkouts recomputes running speed and distance for each point, replaces the
 * summary's workout rows and stores new totals in both the caller's SummaryData object and its
 * summary row.
 */
package com.norritec.act_history_cutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.workout.db.DbUtils;
import app.workout.db.WorkoutTable;
import app.workout.db.WorkoutDbHelper;

import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;

public class CutterSaveTask extends AsyncTask<String, Integer, Void> {

    SQLiteDatabase database;
    WorkoutDbHelper dbHelper;
    ProgressDialog progress;
    long startTime;
    long elapsedMs;
    Context context;
    Activity activity;
    ArrayList<WorkoutData> workouts;
    SummaryData summary;
    Handler handler;

    public CutterSaveTask(Context aContext, Activity activity, ProgressDialog progress, ArrayList<WorkoutData> workouts, SummaryData summary, Handler handler) {
        context = aContext;
        this.activity = activity;
        this.progress = progress;
        this.workouts = workouts;
        this.summary = summary;
        this.handler = handler;
    }

    /**
     * Does nothing without an open database. Rounding adds 0.5 and truncates through int: avgSpeed
     * 12.36 gives 124.1, then 124, then 12.4; distance 1.23456 gives 1235.06, then 1235, then
     * 1.235. The row is matched on ID equal to the summary's id.
     */
    private void updateSummaryRow() {
        if (database == null) {
            return;
        }

        // round to 1 D.P.
        summary.avgSpeed = (double) (int) (summary.avgSpeed * 10 + 0.5) / 10.0;
        // round to 3 D.P.
        summary.distance = (double) (int) (summary.distance * 1000 + 0.5) / 1000.0;
        ContentValues cv = new ContentValues();
        cv.put("DURATION", summary.duration);
        cv.put("DISTANCE", summary.distance);
        cv.put("AVG_SPEED", summary.avgSpeed);
        cv.put("ELEVATION_GAIN", summary.elevationGain);
        cv.put("ELEVATION_LOSS", summary.elevationLoss);
        cv.put("WORKOUT_SIZE", summary.workoutSize);
        database.update("summary", cv, "ID=" + summary.getId(), null);
    }


    public void saveWorkouts() {
        int total_points = 0;
        // When no points are left, all totals are set to zero and the workout rows go too.
        if (workouts.size() == 0) {
            total_points = workouts.size();
            summary.duration = 0;
            summary.distance = 0;
            summary.elevationGain = 0;
            summary.elevationLoss = 0;
            summary.avgSpeed = 0;
            summary.workoutSize = total_points;
            updateSummaryRow();
            // Removes this summary's point rows through the task's open connection, with the id
            // bound as an argument.
            database.delete("workout", "SUMMARY_ID=?", new String[]{String.valueOf(summary.getId())});
            return;
        }

        boolean bFirst = true;
        CGPSPoint_cum cum = null;

        // recompute the cumulative speed and distance of every remaining point
        for (int i = 0; i < workouts.size(); i++) {
            // Points are fed in list order: the first seeds the accumulator and each later one is
            // added, so every point's speed and distance become running values measured from the
            // new start.
            CGPSPoint point = workouts.get(i).toGpsPoint(context);
            if (bFirst) {
                cum = new CGPSPoint_cum(context, point);
                bFirst = false;
            } else {
                cum.addPoint(point);
            }
            WorkoutData data = workouts.get(i);
            data.speed = cum.getSpeed();
            data.distance = cum.getDistanceKmExact();
            workouts.set(i, data);
        }

        // Old rows for this summary are removed before the recomputed list is inserted, so the
        // table holds only the remaining points.
        String delete_str = "summary_id=" + summary.getId();
        DbUtils.deleteRows(context, "workout.db", "workout", delete_str);

        // insert rows back
        WorkoutTable.insertWorkoutPoints(context, database, workouts, summary.getId());

        // cum is set here because the early return handles the empty list; the summary object
        // shared with the activity gets the new totals before they are written.
        summary.duration = cum.getDuration();
        summary.distance = cum.getDistanceKm();
        summary.elevationGain = cum.ascent;
        summary.elevationLoss = cum.descent;
        summary.avgSpeed = cum.getAvgSpeed();
        summary.workoutSize = workouts.size();
        updateSummaryRow();
    }

    public void dismissProgress() {
        if (progress!=null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
    }


    @Override
    protected Void doInBackground(String... strings) {
        dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        database = dbHelper.getWritableDatabase();
        if (dbHelper != null && database != null) {
            saveWorkouts();
            database.close();
            dbHelper.close();
        }

        return null;
    }




    @Override
    protected void onPostExecute(Void aVoid) {
        elapsedMs = System.currentTimeMillis() - startTime;
        Log.v("gpslogger_app", "Benchmark write DB = " + elapsedMs + " ms");
        // The dialog is dismissed only while the activity is still active; the handler message
        // then lets the activity finish with the updated summary.
        if (!activity.isFinishing()) dismissProgress();

        if ( handler!=null) {
            Message msg = new Message();
            msg.arg1 = 1000;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if ( workouts.size()==0) return;
        // Gives values[0] as a percentage of the list size, capped at 100: 250 of 1000 shows 25.00
        // %. The size check above avoids dividing by zero.
        double d = (double) values[0] * 100.0 / (double) workouts.size();
        if (d > 100) d = 100;
        progress.setMessage(String.format("%.2f %%", d));
    }



    // set up the progress dialog before saving
    @Override
    protected void onPreExecute() {
        int buffer_sz = workouts.size();

        progress.setTitle(context.getString(R.string.SAVING)+"...");
        progress.setMessage("");
        progress.setCancelable(false);
        progress.show();
        // The start time is taken after the dialog shows, so the logged benchmark covers the
        // background write up to onPostExecute.
        startTime = System.currentTimeMillis();
    }

}
