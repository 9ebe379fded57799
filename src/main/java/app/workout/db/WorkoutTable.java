package app.workout.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import com.norritec.data.CGPSPoint;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class WorkoutTable {

    /**
     * insert a list of workouts into workout table.
     *
     * @param context Context
     * @param db      SQLiteDatabase object
     * @param arr     WorkoutData list
     * @param id      summary_id
     */
    public static void insertWorkoutPoints(Context context, SQLiteDatabase db, ArrayList<WorkoutData> arr, int id) {
        // Returns without writing anything when no database is given. The caller owns db and
        // closes it.
        if (db == null) return;
        String insertSql = "insert into workout (" +
                "\tSUMMARY_ID" +
                ", TIMESTAMP " +
                ",LATITUDE" +
                ",LONGITUDE" +
                ",ALTIUDE" +
                ",SPEED" +
                ",DISTANCE" +
                ",HR" +
                ") values(" +
                "?,?,?,?,?,?,?,?)";
        SQLiteStatement stmt = db.compileStatement(insertSql);
        WorkoutData wd;
        // A single transaction makes the batch all-or-nothing and avoids a commit per row.
        db.beginTransaction();
        try {
            for (int i = 0; i < arr.size(); i++) {
                wd = arr.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, id);
                stmt.bindDouble(2, wd.time);
                stmt.bindDouble(3, wd.latitude);
                stmt.bindDouble(4, wd.longitude);
                stmt.bindDouble(5, wd.altitude);
                // Rounds speed to 1 decimal, for example 12.345 -> (int)(123.95) = 123 -> 12.3.
                // The cast truncates toward zero, so negative values round differently, e.g. -1.26
                // -> (int)(-12.1) = -12 -> -1.2.
                double spd = (int) (wd.speed * 10.0 + 0.5);
                spd = spd / 10.0;
                wd.speed = spd;

                // Rounds distance to 3 decimals, for example 1.23456 -> (int)(1235.06) = 1235 ->
                // 1.235. The rounded values are written back into the caller's WorkoutData
                // objects.
                double dist = (int) (wd.distance * 1000.0 + 0.5);
                dist = dist / 1000.0;
                wd.distance = dist;
                stmt.bindDouble(6, wd.speed);
                stmt.bindDouble(7, wd.distance);
                // The HR column receives wd.pointType.
                stmt.bindLong(8, wd.pointType);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * create Workout table if not exist
     *
     * @param context Context
     */
    public static void createWorkoutTable(Context context) {
        Logout.e("gpslogger_app", "");
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            // The column spelling ALTIUDE is used by every insert and query in this file; a rename
            // has to change all of them together.
            String createSql = "CREATE TABLE IF NOT EXISTS workout(" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "SUMMARY_ID INTEGER, " +
                    "TIMESTAMP DOUBLE, " +
                    "LATITUDE  DOUBLE, " +
                    "LONGITUDE DOUBLE, " +
                    "ALTIUDE  DOUBLE, " +
                    "SPEED  DOUBLE, " +
                    "DISTANCE  DOUBLE, " +
                    "HR INTEGER" +
                    ")";

            dbHelper.execSqlCmd(db, createSql);
            dbHelper.close();
            db.close();
        }
    }


    /**
     * get all workout points of a summary
     *
     * @param context      Context
     * @param summary_id   summary ID
     * @return ArrayList of WorkoutData
     */
    public static ArrayList<WorkoutData> getWorkoutsBySummary(Context context, int summary_id) {
        // getSubsampledWorkouts falls back to this when a workout has few points.
        String whereStr = " where summary_id=" + summary_id;
        return queryWorkouts(context, whereStr, "", "", "");
    }


    /**
     * query workout. No SQL validation. Put SQL code directly.
     *
     * @param context      Context
     * @param whereStr     where clause, e.g. " where summary_id = 1"
     * @param orderByStr   order by clause
     * @param limitStr     limit clause
     * @param offsetStr    offset clause
     * @return ArrayList of WorkoutData
     */
    public static ArrayList<WorkoutData> queryWorkouts(Context context, String whereStr, String orderByStr, String limitStr, String offsetStr) {
        ArrayList<WorkoutData> arr = new ArrayList<WorkoutData>();
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            arr = queryWorkoutsWithDb(db, whereStr, orderByStr, limitStr, offsetStr);
            dbHelper.close();
            db.close();
        }
        return arr;
    }


    /**
     * query workout using an open sqlite db. The clauses are appended to the query as they are.
     *
     * @param db         SQLiteDatabase object
     * @param whereStr   where clause
     * @param orderByStr order by clause
     * @param limitStr   limit clause
     * @param offsetStr  offset clause
     * @return ArrayList of WorkoutData
     */
    public static ArrayList<WorkoutData> queryWorkoutsWithDb(SQLiteDatabase db, String whereStr, String orderByStr, String limitStr, String offsetStr) {
        ArrayList<WorkoutData> arr = new ArrayList<WorkoutData>();
        if (db == null) return arr;
        Cursor c = null;
        try {
            // Clauses are joined with only spaces between them, so each non-empty one must carry
            // its own keyword ("where", "order by", "limit", "offset"). An empty string leaves
            // that clause out.
            c = db.rawQuery("SELECT * FROM workout " +
                            whereStr + "  " +
                            orderByStr + "  " +
                            limitStr + "  " +
                            offsetStr + " "
                    , null);

            if (c.moveToFirst()) {
                do {
                    WorkoutData wd = new WorkoutData();
                    wd.setFull(
                            (long) c.getDouble(c.getColumnIndex("TIMESTAMP")),
                            c.getDouble(c.getColumnIndex("LATITUDE")),
                            c.getDouble(c.getColumnIndex("LONGITUDE")),
                            c.getDouble(c.getColumnIndex("ALTIUDE")),
                            c.getInt(c.getColumnIndex("HR")),
                            c.getDouble(c.getColumnIndex("SPEED")),
                            c.getDouble(c.getColumnIndex("DISTANCE"))
                    );
                    wd.rowId = c.getLong(c.getColumnIndex("ID"));
                    wd.workoutId = c.getLong(c.getColumnIndex("SUMMARY_ID"));

                    arr.add(wd);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ex) {
            Log.i("gpslogger_app", ex.getMessage());
            if (c != null) c.close();
        }

        return arr;
    }


    /**
     * query workout with a SQL statement and output CGPSPoint.
     * workout table structure is compatible with CGPSPoint
     *
     * @param context Context
     * @param sqlcmd  SQL statement (must contains select* from ...), no SQL validation.
     * @return ArrayList of CGPSPoint
     */
    public static ArrayList<CGPSPoint> queryPoints(Context context, String sqlcmd) {
        ArrayList<CGPSPoint> arr = new ArrayList<CGPSPoint>();
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {

            Cursor c = null;
            try {
                // The statement must return the TIMESTAMP, LATITUDE, LONGITUDE, ALTIUDE, SPEED and
                // DISTANCE columns. A missing one makes getColumnIndex return -1, the read fails,
                // and the error is shown as a toast.
                c = db.rawQuery(sqlcmd, null);
                if (c.moveToFirst()) {
                    do {
                        CGPSPoint cp = new CGPSPoint(context);
                        cp.time = (long) c.getDouble(c.getColumnIndex("TIMESTAMP"));
                        cp.latitude = c.getDouble(c.getColumnIndex("LATITUDE"));
                        cp.longitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
                        cp.altitude = c.getDouble(c.getColumnIndex("ALTIUDE"));
                        cp.speed = c.getDouble(c.getColumnIndex("SPEED"));
                        cp.distance = c.getDouble(c.getColumnIndex("DISTANCE"));
                        arr.add(cp);

                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception ex) {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                Log.i("gpslogger_app", ex.getMessage());
                if (c != null) c.close();
            }

            dbHelper.close();
            db.close();
        }
        return arr;
    }


    /**
     * get subsampled workout to avoid using too much time to process all points. Read points from workout table and subsampled the points to avoid using to much time to process points
     *
     * @param context        Context
     * @param summaryId      ID of the summary row
     * @param minRequired    minimum workout point count to be sampled down, otherwise all points are returned.
     * @param subsampleTotal sample down to this count
     * @return ArrayList<WorkoutData>
     */
    public static ArrayList<WorkoutData> getSubsampledWorkouts(Context context, int summaryId, int minRequired, int subsampleTotal) {
        ArrayList<WorkoutData> arr = new ArrayList<WorkoutData>();   //return object
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db == null) return arr;
        String STR_QUERY = "SELECT * FROM workout where summary_id=" + summaryId + " limit 1  offset ";
        // With fewer than 2 samples the step below would divide by zero or a negative count.
        if (subsampleTotal < 2) {  //no fill data , no points will be plotted.
            dbHelper.close();
            db.close();
            return arr;
        }

        SummaryData Sdata = SummaryDao.getSummaryById(context, summaryId);  //get size data
        if (Sdata == null) {
            dbHelper.close();
            db.close();
            return arr;
        }

        // The row count comes from the summary row, not from counting workout rows, so both must
        // agree.
        int totalRows = Sdata.workoutSize;

        WorkoutData wd;

        double rowStart = 0;
        // Example: 1000 rows and 11 samples give a step of 100.0, so the offsets are 0, 100, ...,
        // 900, and the last one is forced to 999. This always includes the first and last point.
        double rowInc = (double) (totalRows) / (double) (subsampleTotal - 1);  //increment step
        int rowOffset = 0;


        Cursor c = null;
        // Below minRequired, every point is returned unsampled.
        if (totalRows < minRequired) {  //no sql fetch, use small subset . total rows is not so big
            dbHelper.close();
            db.close();
            return getWorkoutsBySummary(context, summaryId);
        } else {
            //read some rows from workout table
            for (int i = 0; i < subsampleTotal; i++) {
                if (i == (subsampleTotal - 1)) {
                    rowOffset = totalRows - 1;
                }
                try {
                    // One "limit 1 offset n" query per sample. With no ORDER BY, the offset
                    // follows SQLite's natural row order.
                    c = db.rawQuery(STR_QUERY + rowOffset, null);
                    if (!c.moveToFirst()) {
                        c.close();
                        c = null;
                    }
                } catch (Exception ex) {
                    Log.i("gpslogger_app", ex.getMessage());
                    c = null;
                }


                // If the offset runs past the real row count, the samples read so far are
                // returned.
                if (c == null) {
                    dbHelper.close();
                    db.close();
                    return arr;
                }

                //read rows from workout point
                wd = new WorkoutData();
                wd.setFull(
                        (long) c.getDouble(c.getColumnIndex("TIMESTAMP")),
                        c.getDouble(c.getColumnIndex("LATITUDE")),
                        c.getDouble(c.getColumnIndex("LONGITUDE")),
                        c.getDouble(c.getColumnIndex("ALTIUDE")),
                        c.getInt(c.getColumnIndex("HR")),
                        c.getDouble(c.getColumnIndex("SPEED")),
                        c.getDouble(c.getColumnIndex("DISTANCE"))
                );
                c.close();

                arr.add(wd);
                rowStart = rowStart + rowInc;
                rowOffset = (int) rowStart;
            }

            if (c != null) c.close();

            dbHelper.close();
            db.close();
            Log.v("gpslogger_app", "Read_Workout_Table_V2_subsample : " + arr.size());
        }


        return arr;
    }

    /**
     * get first workout matched with the where clause
     *
     * @param context            Context
     * @param whereStr           where clause
     * @param orderStr           order by clause
     * @param offsetStr          clause appended after "limit 1"
     * @return WorkoutData, or null if nothing matched
     */
    public static WorkoutData getFirstWorkout(Context context, String whereStr, String orderStr, String offsetStr) {
        // whereStr fills the where slot, so it must start with "where". offsetStr fills the
        // offset slot after "limit 1".
        ArrayList<WorkoutData> arr = queryWorkouts(context, whereStr, orderStr, "limit 1", offsetStr);
        if (arr.size() == 0) return null;
        return arr.get(0);
    }


    /**
     * update speed and distance values to workout table
     *
     * @param db  SQLiteDatabase object
     * @param arr ArrayList of workout points
     */
    public static void updateSpeedDistance(SQLiteDatabase db, ArrayList<WorkoutData> arr) {
        if (db == null) return;
        String updateStr = "update workout set " +
                "SPEED =? , " +
                "DISTANCE =? " +
                " where id=?";

        SQLiteStatement stmt = db.compileStatement(updateStr);
        WorkoutData wd;

        db.beginTransaction();
        try {
            for (int i = 0; i < arr.size(); i++) {
                wd = arr.get(i);
                stmt.clearBindings();
                // Same rounding as insertWorkoutPoints: 1 decimal for speed and 3 for distance,
                // truncating toward zero.
                wd.speed = (int) (wd.speed * 10.0 + 0.5) / 10.0;   //keep only 1 decimal point
                wd.distance = (int) (wd.distance * 1000.0 + 0.5) / 1000.0;
                stmt.bindDouble(1, wd.speed);
                stmt.bindDouble(2, wd.distance);
                // Rows are matched by rowId, so the points must come from a query that set it.
                stmt.bindLong(3, wd.rowId);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
