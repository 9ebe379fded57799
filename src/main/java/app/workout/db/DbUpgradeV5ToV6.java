/*
 * Upgrades the workout database from version 5 to 6 by creating the placemark table in workout.db.
 * execute times the step with the wall clock and logs the milliseconds it took.
 */
package app.workout.db;

import android.content.Context;
import android.util.Log;

/**
 * This class is used to upgrade DB from version 5 to version 6
 *
 */
public class DbUpgradeV5ToV6 {
    long startTimeMs;
    long elapsedMs;
    Context context;


    public DbUpgradeV5ToV6(Context context) {
        this.context = context;
    }


    public void execute() {
        startTimeMs = System.currentTimeMillis();
        applyChanges();
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        Log.v("gpslogger_app", "DB_upgrade_v5_to_v6 : " + elapsedMs + " ms");
    }


    public void applyChanges() {
        PlacemarkTable.createTableInFile(context, "workout.db");
    }


}
