/*
 * Upgrades the workout database from version 6 to 7 by adding a COMPLETE column to summary. It
 * then stores DatabaseVersion.versionLatest in the pointCount field of the build record, and
 * execute logs how long this took.
 */
package app.workout.db;

import android.content.Context;
import android.util.Log;

import com.norritec.data.TrackStats;

/**
 * This class is used to upgrade DB from version 6 to version 7
 *
 */
public class DbUpgradeV6ToV7 {
    long startTimeMs;
    long elapsedMs;
    Context context;


    public DbUpgradeV6ToV7(Context context) {
        this.context = context;
    }


    public void execute() {
        startTimeMs = System.currentTimeMillis();
        addCompleteColumn();
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        Log.v("gpslogger_app", "DB_upgrade_v6_to_v7 : " + elapsedMs + " ms");
    }


    public void addCompleteColumn() {
        // Existing rows get COMPLETE = 1 from the default.
        ColumnAdder.addColumn(context, "workout.db", "summary", "COMPLETE integer DEFAULT 1");
        TrackStats ts = BuildTable.getBuild(context);
        ts.pointCount = DatabaseVersion.versionLatest;
        BuildTable.updateBuild(context, ts);
    }


}
