/*
 * Upgrades the workout database from version 4 to 5. It creates the place table, adds start and
 * end place id columns to summary, and logs how many milliseconds the step took.
 */
package app.workout.db;

import android.content.Context;
import android.util.Log;

/**
 * This class is used to upgrade DB from version 4 to version 5
 *
 */
public class DbUpgradeV4ToV5 {
    long startTimeMs;
    long elapsedMs;
    Context context;


    public DbUpgradeV4ToV5( Context context) {
        this.context = context;
    }


    public void execute() {
        startTimeMs = System.currentTimeMillis();
        addPlaceIdColumns();
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        Log.v("gpslogger_app", "DB_upgrade_v4_to_v5 : " + elapsedMs + " ms");
    }


    public void addPlaceIdColumns() {
        PlaceTable.createPlaceTable(context);
        // Existing summary rows get -1 in both columns, the id PlaceTable uses for no place.
        ColumnAdder.addColumn(context, "workout.db", "summary", "PLACE_ID_START integer DEFAULT -1");
        ColumnAdder.addColumn(context, "workout.db", "summary", "PLACE_ID_END  integer DEFAULT -1");
    }




}
