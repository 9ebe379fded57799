/*
 * Moves per-workout tables named workout_<start> and nmea_<start> into the shared workout and nmea
 * tables, linking each row to the summary whose STARTTIME equals the text after the prefix, then
 * drops each old table. migrate drives the order: loadTableNamesAndCount lists and counts the
 * legacy tables and stamps the start time, DbMigrations.runBaseMigrations runs, and only when
 * legacy tables exist is the db field opened for the copy. The private read, lookup and insert
 * methods all go through that db field, so they work only while migrate holds it open. Workout
 * tables are migrated before NMEA tables.
 */
package app.workout.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.CGPSPoint;
import com.norritec.data.NMEAData;

import java.util.ArrayList;

public class V1ToV2Migration {
    Context context = null;
    long startTimeMs, elapsedMs;
    int rowCount = 0;
    /**
     * Assigned only in migrate; every private query and insert uses it, so it is null before
     * migrate runs.
     */
    SQLiteDatabase db;
    WorkoutDbHelper helper;
    ArrayList<String> tableNames = new ArrayList<String>();
    ArrayList<CGPSPoint> workoutPoints = new ArrayList<CGPSPoint>();

    public V1ToV2Migration(Context context) {
        this.context = context;
    }

    /**
     * Copies NMEA rows under summary_id in one transaction on the db field, rolling back all of
     * them if any insert throws.
     */
    private void insertNmeaRows(Context ctx, ArrayList<NMEAData> data_list, int summary_id) {
        String sql = "insert into nmea (SUMMARY_ID,TIMESTAMP ,SENTENCE) values(?,?,?)";
        String tag = "gpslogger_app";
        Log.i(tag, "insert workout table :\r\n" + sql);
        SQLiteStatement stmt = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < data_list.size(); i++) {
                NMEAData sn = data_list.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);
                stmt.bindDouble(2, sn.timestamp);
                stmt.bindString(3, sn.sentence);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same batch pattern as insertNmeaRows, binding seven columns; no HR value is written.
     */
    private void insertWorkoutRows(Context ctx, ArrayList<CGPSPoint> data_list, int summary_id) {
        String sql = "insert into workout (SUMMARY_ID,TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE) values(?,?,?,?,?,?,?)";
        String tag = "gpslogger_app";
        Log.i(tag, "insert workout table :\r\n" + sql);
        SQLiteStatement stmt = db.compileStatement(sql);
        db.beginTransaction();
        try {
            for (int i = 0; i < data_list.size(); i++) {
                CGPSPoint row = data_list.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);
                stmt.bindDouble(2, row.time);
                stmt.bindDouble(3, row.latitude);
                stmt.bindDouble(4, row.longitude);
                stmt.bindDouble(5, row.altitude);
                stmt.bindDouble(6, row.speed);
                stmt.bindDouble(7, row.distance);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The start text is a bound parameter; the first matching summary's ID is returned, or -1 when
     * none matches, which tells callers to skip copying.
     */
    private int findSummaryIdByStart(Context ctx, String STARTTIME) {
        String sql_str = "SELECT * FROM summary where STARTTIME=?";
        Cursor cursor = db.rawQuery(sql_str, new String[]{STARTTIME});
        int id = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("ID")) : -1;
        cursor.close();
        return id;
    }

    /**
     * TIMESTAMP is read as a double and cast to long; an exception is logged and whatever was read
     * before it is returned.
     */
    private ArrayList<NMEAData> readNmeaTable(Context ctx, String tablenmea) {
        String tag = "gpslogger_app";

        ArrayList<NMEAData> nmeaData = new ArrayList<NMEAData>();
        try {
            String sql_str = "SELECT * FROM " + tablenmea;
            Cursor cursor = db.rawQuery(sql_str, null);
            if (cursor.moveToFirst()) {
                do {
                    NMEAData nd = new NMEAData();
                    nd.timestamp = (long) cursor.getDouble(cursor.getColumnIndex("TIMESTAMP"));
                    nd.sentence = cursor.getString(cursor.getColumnIndex("SENTENCE"));
                    nmeaData.add(nd);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.i(tag, e.getMessage());
        }
        return nmeaData;
    }

    /**
     * A null or empty table name returns an empty list without querying; TIMESTAMP is read here
     * with getLong.
     */
    private ArrayList<CGPSPoint> readWorkoutTable(Context ctx, String tableworkout) {
        String tag = "gpslogger_app";
        ArrayList<CGPSPoint> workoutPoints = new ArrayList<>();
        if (tableworkout == null) return workoutPoints;
        if (tableworkout.length() == 0) return workoutPoints;

        try {
            String sql_str = "SELECT * FROM " + tableworkout;
            Cursor cursor = db.rawQuery(sql_str, null);
            if (cursor.moveToFirst()) {
                do {
                    CGPSPoint pt = new CGPSPoint(ctx);
                    pt.time = cursor.getLong(cursor.getColumnIndex("TIMESTAMP"));
                    pt.latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
                    pt.longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                    pt.altitude = cursor.getDouble(cursor.getColumnIndex("ALTIUDE"));
                    pt.speed = cursor.getDouble(cursor.getColumnIndex("SPEED"));
                    pt.distance = cursor.getDouble(cursor.getColumnIndex("DISTANCE"));
                    workoutPoints.add(pt);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.i(tag, e.getMessage());
        }
        return workoutPoints;
    }

    public void migrateWorkoutTables() {
        for (int i = 0; i < tableNames.size(); i++) {
            String tbl = tableNames.get(i);
            if (tbl.startsWith("workout_")) {
                // Index 8 is the length of "workout_", so this takes the next 14 characters as the
                // start text; a name shorter than 22 characters throws
                // StringIndexOutOfBoundsException, which propagates out of migrate.
                String strStart = tbl.substring(8, 22);

                workoutPoints.clear();
                workoutPoints = readWorkoutTable(context, tbl);
                int sid_workout = findSummaryIdByStart(context, strStart);

                // Points from a table whose start text matches no summary are not copied, yet the
                // table is still dropped below.
                if (sid_workout != -1) {
                    insertWorkoutRows(context, workoutPoints, sid_workout);
                }

                //drop the migrated workout table
                DbUtils.dropTable(context, "workout.db", tbl);
            }
        }
    }

    public void migrateNmeaTables() {
        ArrayList<NMEAData> nmeaRows = new ArrayList<NMEAData>();
        for (int i = 0; i < tableNames.size(); i++) {
            String tbl_name = tableNames.get(i);

            if (tbl_name.startsWith("nmea_")) {
                // "nmea_" is 5 characters, so indexes 5 to 19 give the same 14-character start
                // text; as with workout tables, an unmatched table is dropped without copying.
                String strStart = tbl_name.substring(5, 19);

                nmeaRows.clear();
                nmeaRows = readNmeaTable(context, tbl_name);
                int sid_nmea = findSummaryIdByStart(context, strStart);

                if (sid_nmea != -1) {
                    insertNmeaRows(context, nmeaRows, sid_nmea);
                }

                //drop the migrated nmea table
                DbUtils.dropTable(context, "workout.db", tbl_name);
            }
        }
    }

    protected void logElapsed() {
        elapsedMs = System.currentTimeMillis() - startTimeMs;
        Log.v("gpslogger_app", "DB_upgrade_v1_to_v2 : " + elapsedMs + " ms");
    }

    protected void loadTableNamesAndCount() {
        rowCount = 0;
        this.tableNames = DbUtils.listTables(context, "workout.db");

        //only keep workout_X and nmea_X table
        for (int i = tableNames.size() - 1; i >= 0; i--) {
            // Walking from the end means remove(i) only shifts entries already checked, so none is
            // skipped.
            String tbl = tableNames.get(i);
            if ((tbl.startsWith("workout_") == false) && (tbl.startsWith("nmea_") == false)) {
                tableNames.remove(i);
            }
        }

        for (int i = 0; i < tableNames.size(); i++) {
            String table_name = tableNames.get(i);
            rowCount += DbUtils.countRows(context, "workout.db", table_name, " id>0");
        }
        // Stamped after listing and counting, so logElapsed measures from here.
        startTimeMs = System.currentTimeMillis();
    }

    public void migrate() {
        Log.v("gpslogger_app", "DB_upgrade_v1_to_v2 : start...");
        loadTableNamesAndCount();
        // Runs before the empty check, so base migrations happen even when there are no legacy
        // tables to copy.
        DbMigrations.runBaseMigrations(context);
        if (tableNames.size() == 0) return; //no workout/nmea table in db file

        //start migration
        helper = new WorkoutDbHelper(context, "workout.db", null, 1);
        db = helper.getWritableDatabase();
        if ((helper != null) && (db != null)) {
            long t_start_db = System.currentTimeMillis();
            migrateWorkoutTables();
            migrateNmeaTables();
            long tend_DB = System.currentTimeMillis();
            // Milliseconds to seconds, e.g. 2500 ms logs as 2.5 s.
            double elapse_db = tend_DB - t_start_db;
            elapse_db /= 1000.00;
            Log.v("gpslogger_app", "Elapse mirgration DB = " + elapse_db + " s");
            db.close();
            helper.close();

            logElapsed();
        }
    }
}
