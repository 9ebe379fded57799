/*
 * Reuses the tab screen's SaveMapTask for a capture started from the map tab. Before the task
 * runs, it creates the two image files in the app files folder and starts the capture. When the
 * task finishes, it sends an empty message to the given handler.
 */
package com.norritec.act_history;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.norritec.data.WorkoutData;
import com.norritec.misc.ImageUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The map tab's snapshot. The tab screen's SaveMapTask does the work: it takes the picture of
 * its map tab's GoogleMap on the UI thread, writes the large image and the thumbnail and stores
 * their names in the summary of summaryId. This task only makes the two image files first and,
 * instead of the screen's progress dialog and message, tells the map tab's handler at the end.
 * workouts, map and routePolyline are those of the same tab screen, so they are not kept.
 */
public class MapSnapshotTask extends activity_historyDetails_tab.SaveMapTask {
    activity_historyDetails_tab tab;
    Handler handler;

    public MapSnapshotTask(Context context, Activity activity, ArrayList<WorkoutData> workouts, int summaryId, GoogleMap map, Polyline routePolyline, Handler handler) {
        ((activity_historyDetails_tab) activity).super();
        this.tab = (activity_historyDetails_tab) activity;
        this.handler = handler;
    }

    @Override
    protected void onPreExecute() {
        // the same two files onBtn_MapCapture_Click makes for the screen's own capture
        try {
            // The paths are stored in the tab's own fields; if creating a file fails, the error is
            // printed and the capture still starts.
            tab.thumbPath = ImageUtils.createTempImageFile(tab.app.getAppFilesPath(tab));
            tab.mapPath = ImageUtils.createTempImageFile(tab.app.getAppFilesPath(tab));
        } catch (IOException e) {
            e.printStackTrace();
        }
        captureMapSnapshot();
    }

    @Override
    protected void onPostExecute(Void result) {
        // Message what 0 with no data; the handler's own code decides what follows.
        handler.sendEmptyMessage(0);
    }
}
