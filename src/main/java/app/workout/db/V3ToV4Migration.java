/*
 * Creates the activity table and, when it has no rows with id>0, seeds it with six activity types
 * whose names come from string resources, then logs the elapsed milliseconds.
 */
package app.workout.db;

import android.content.Context;
import android.util.Log;

import com.norritec.data.ActivityTypeData;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;

public class V3ToV4Migration {
    Context context = null;
    long startTime, elapsedMs;


    public V3ToV4Migration(Context context) {
        this.context = context;
    }

    public void migrate() {
        startTime = System.currentTimeMillis();
        ActivityTable.createTable(context);
        int count = DbUtils.countRows(context, "workout.db", "activity", " id>0");
        // Seeding only an empty table means a repeated run adds no duplicates; the names are
        // resolved in the current locale at migration time and stored as that text.
        if (count == 0) {
            ArrayList<ActivityTypeData> atList = new ArrayList<ActivityTypeData>();
            atList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_RUNNING)));
            atList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_WALKING)));
            atList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_BIKING)));
            atList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_DRIVING)));
            atList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_SKIING)));
            atList.add(new ActivityTypeData(-1L, context.getString(R.string.ACT_SNOW_BOARDING)));
            ActivityTable.addActivityTypes(context, atList);
        }

        elapsedMs = System.currentTimeMillis() - startTime;
        Log.v("gpslogger_app", "DB_upgrade_v3_to_v4 : " + elapsedMs + " ms");
    }


}
