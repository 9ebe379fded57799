/*
 * Adds five text columns (DATETIME, LAT, N_S, LNG, E_W) to the photo table of workout.db through
 * ColumnAdder and logs the elapsed milliseconds.
 */
package app.workout.db;

import android.content.Context;
import android.util.Log;

public class V2ToV3Migration {
    Context context = null;
    long startTime, elapsedMs;

    public V2ToV3Migration(Context context) {
        this.context = context;
    }

    public void addPhotoColumns() {
        startTime = System.currentTimeMillis();
        // Each string is a full column definition, name followed by type.
        ColumnAdder.addColumn(context, "workout.db", "photo", "DATETIME TEXT");
        ColumnAdder.addColumn(context, "workout.db", "photo", "LAT TEXT");
        ColumnAdder.addColumn(context, "workout.db", "photo", "N_S TEXT");
        ColumnAdder.addColumn(context, "workout.db", "photo", "LNG TEXT");
        ColumnAdder.addColumn(context, "workout.db", "photo", "E_W TEXT");
        elapsedMs = System.currentTimeMillis() - startTime;
        Log.v("gpslogger_app", "DB_upgrade_v2_to_v3 : " + elapsedMs + " ms");
    }
}
