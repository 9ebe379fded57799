/*
 * Keeps a build number in the build table of workout.db, carried in a TrackStats object.
 * pointCount holds the BUILD_NUM value and startTime holds the row id. addBuild inserts a row and
 * records its id in startTime, getBuild reads the first row back, and updateBuild rewrites
 * BUILD_NUM on the row named by startTime, so an update needs the id from an earlier add or get.
 * Each method opens and closes its own helper.
 */
package app.workout.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norritec.data.TrackStats;

public class BuildTable {
    /**
     * These names are shared by every SQL string below, so renaming one here changes each
     * statement.
     */
    static public String tableName = "build";
    static public String idColumn = "id";
    static public String buildNumColumn = "BUILD_NUM";

    static public void createTable(Context con)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;


        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            String create = "CREATE TABLE IF NOT EXISTS " + tableName + "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    buildNumColumn + " INTEGER DEFAULT 0 )" ;
            dbHelper.execSqlCmd(db, create);
            dbHelper.close();
            db.close();

        }
    }

    /**
     * insert 1 row of build to database
     * @param stats     input stats. this function will set the newly created id into stats.startTime
     */
    static public void addBuild(Context con ,TrackStats stats)
    {
        SQLiteOpenHelper dbHelper;
        SQLiteDatabase db;


        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            ContentValues values = new ContentValues();
            values.put(buildNumColumn, stats.pointCount);
            // startTime receives the new row id, or -1 if the insert failed.
            stats.startTime = db.insert(tableName, null, values);
            dbHelper.close();
            db.close();
            Log.v("gpslogger_app", "Insert build : " + stats.pointCount + ", id=" + stats.startTime);
        }
    }

    static public TrackStats getBuild(Context con)
    {
        return getBuildFromFile(con , "workout.db");
    }

    /**
     * db_path lets the same read run against another database file than workout.db.
     */
    static public TrackStats getBuildFromFile(Context con , String db_path)
    {
        SQLiteOpenHelper dbHelper;
        SQLiteDatabase db;
        Cursor c ;
        TrackStats stats = new TrackStats();

        dbHelper = new WorkoutDbHelper(con, db_path, null, 1);
        db = dbHelper.getReadableDatabase();
        if (db != null)
        {
            try
            {
                // limit 1 reads only the first row. With no rows, stats keeps the values new
                // TrackStats() gave it.
                c = db.rawQuery("SELECT  *  from " + tableName + " limit 1 " , null);
                if (c.moveToFirst())
                {
                    stats.startTime = c.getLong(c.getColumnIndex(idColumn));
                    stats.pointCount = c.getInt(c.getColumnIndex(buildNumColumn));
                }
                c.close();
            }
            catch (Exception e)
            {
                // Errors such as a missing build table are only logged, and stats is returned as
                // filled so far.
                Log.i("gpslogger_app", e.getMessage());
            }
            dbHelper.close();
            db.close();
        }

        return stats;
    }

    /**
     * update a row of build in database
     */
    static public boolean updateBuild(Context con ,TrackStats stats)
    {
        SQLiteOpenHelper dbHelper;
        SQLiteDatabase db;
        int n;


        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            // -1 marks stats that never received a row id, so there is no row to update.
            if (stats.startTime==-1)
            {
                dbHelper.close();
                db.close();
                return false;
            }

            ContentValues values = new ContentValues();
            values.put(buildNumColumn, stats.pointCount);
            n = db.update(tableName, values, "id=" + stats.startTime, null);
            dbHelper.close();
            db.close();
            Log.v("gpslogger_app", "Update build : " + stats.pointCount + ", id=" + stats.startTime + ", rows affected=" + n);
            // true only means the update ran. A startTime matching no row still returns true, with
            // 0 rows affected in the log.
            return true;
        }
        return false;
    }


}
