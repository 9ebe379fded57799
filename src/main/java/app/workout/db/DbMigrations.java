package app.workout.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norritec.misc.FileUtils;

import java.util.ArrayList;

/**
 * Execute workout database migrations, including schema upgrade and index operations
 *
 */
public class DbMigrations {

    /**
     * add column GMAP_L to summary table if not exist
     *
     * @param context Context
     */
    public static void ensureGmapLColumn(Context context) {

        ArrayList<String> colName = DbUtils.listColumns(context, "workout.db", "summary");
        boolean boolGmapExist = false;
        for (int i = 0; i < colName.size(); i++) {
            // Column names are compared case-insensitively, as SQLite treats them.
            if (colName.get(i).compareToIgnoreCase("GMAP_L") == 0) boolGmapExist = true;
        }

        if (!boolGmapExist) DbUtils.addColumnIfMissing(context, "workout.db", "summary", "GMAP_L", " TEXT");
    }

    /**
     * New feature : note. Add NOTE column to summary table if not exist
     *
     * @param context Context
     */
    public static void ensureNoteColumn(Context context) {

            ArrayList<String> colName = DbUtils.listColumns(context, "workout.db", "summary");
            boolean isNoteExist = false;
            for (int i = 0; i < colName.size(); i++) {
                if (colName.get(i).compareToIgnoreCase("NOTE") == 0) isNoteExist = true;
            }

            if (!isNoteExist) DbUtils.addColumnIfMissing(context, "workout.db", "summary", "NOTE", " TEXT");
    }


    /**
     * add ORIENTATION and PHOTO_M columns to photo table if ORIENTATION column does not exist
     *
     * @param context Context
     */
    public static void ensurePhotoColumns(Context context) {
        ArrayList<String> colName = DbUtils.listColumns(context, "workout.db", "photo");
        boolean isOrientationExist = false;
        for (int i = 0; i < colName.size(); i++) {
            if (colName.get(i).compareToIgnoreCase("ORIENTATION") == 0) isOrientationExist = true;
        }

        // PHOTO_M is added only together with ORIENTATION. A table that already has ORIENTATION is
        // assumed to have PHOTO_M as well.
        if (!isOrientationExist) {
            DbUtils.addColumnIfMissing(context, "workout.db", "photo", "ORIENTATION", " integer");   //add ORIENTATION column
            DbUtils.addColumnIfMissing(context, "workout.db", "photo", "PHOTO_M", " BLOB");    //add PHOTO_M column
        }
    }

    /**
     * create summary table
     *
     * @param context Context
     */
    public static void ensureExtraTables(Context context) {
        SummaryDao.createSummaryTable(context);
    }

    /**
     * create indexes.  If index exist, it will not be formed again.
     *
     * @param context     Context
     * @param dbFilename  name of sqlite DB file
     * @param idxSummary  Index name of workout(summary_id)
     * @param idxNmea     index name of nmea(summary_id)
     * @param doReindex   perform reindex operation
     */
    public static void createIndexes(Context context, String dbFilename, String idxSummary, String idxNmea, boolean doReindex) {
        String createStr;
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbFilename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db == null) return;
        // IF NOT EXISTS keeps this rerunnable. The index names go into the SQL text as they are.
        createStr = "CREATE INDEX  IF NOT EXISTS " + idxSummary + " on workout ( summary_id ) ";
        dbHelper.execSqlCmd(db, createStr);
        // The nmea table must already exist, so this runs after runBaseMigrations has created it.
        createStr = "CREATE INDEX  IF NOT EXISTS " + idxNmea + " on nmea ( summary_id ) ";
        dbHelper.execSqlCmd(db, createStr);

        // REINDEX rebuilds indexes that already exist. Without it, existing indexes are left as
        // they are.
        if (doReindex) {
            createStr = "REINDEX " + idxSummary;
            dbHelper.execSqlCmd(db, createStr);
            createStr = "REINDEX " + idxNmea;
            dbHelper.execSqlCmd(db, createStr);
        }
        db.close();
        dbHelper.close();
        Log.v("gpslogger_app", "index " + idxSummary + " is created and reindex");
    }

    /**
     * run base migrations without creating indexes
     *
     * @param context Context
     */
    public static void runBaseMigrations(Context context) {
        // Tables are created before any column checks, because listing or adding columns needs the
        // table to be present.
        ensureExtraTables(context);
        WorkoutTable.createWorkoutTable(context);
        PhotoTable.createTable(context);
        NmeaTable.createTable(context);
        ensurePhotoColumns(context);

        SummaryDao.ensureGmapColumn(context);
        ensureNoteColumn(context);
        // This checks for GMAP_L before adding it, so running after SummaryDao.ensureGmapColumn
        // never adds the column twice.
        ensureGmapLColumn(context);
    }

    /**
     * run all migrations and create indexes
     *
     * @param context    Context
     * @param doReindex  boolean . perform reindex operation
     */
    public static void runAllMigrations(Context context, boolean doReindex) {
        runBaseMigrations(context);
        createIndexes(context, "workout.db", "summaryindex", "nmeaindex", doReindex);
    }

    /**
     * list indexes in database
     *
     * @param context Context
     * @return ArrayList of index names
     */
    public static ArrayList<String> listIndexNames(Context context) {
        ArrayList<String> arr = new ArrayList<String>();
        // Lists every index in sqlite_master, including the ones SQLite creates automatically.
        String STR_QUERY = "SELECT * FROM sqlite_master WHERE type = 'index' ";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            Cursor c;

            c = db.rawQuery(STR_QUERY, null);
            if (c.moveToFirst()) {
                do {
                    arr.add(c.getString(c.getColumnIndex("name")));
                } while (c.moveToNext());
            }
            c.close();

            dbHelper.close();
            db.close();
        }

        return arr;
    }


    /**
     * check schema of database and see if all required table and columns are there
     *
     * @param context Context
     * @param dbName  name of sqlite DB file
     * @return true if everything is OK.
     */
    public static boolean isSchemaValid(Context context, String dbName) {

        // Only the summary table and the listed columns are checked. Extra tables or columns do
        // not make the schema invalid, and names match case-insensitively.
        ArrayList<String> arrName = DbUtils.listTables(context, dbName);
        String[] strTable = {"summary"};
        if (!FileUtils.containsAllIgnoreCase(arrName, strTable)) return false;

        arrName = DbUtils.listColumns(context, dbName, "summary");

        String[] strColumn = {
                "ID",
                "STARTTIME_MS",
                "STARTTIME",
                "DURATION",
                "DISTANCE",
                "AVG_SPEED",
                "ELEVATION_GAIN",
                "ELEVATION_LOSS",
                "CALORIE",
                "SPORTTYPE"

        };

        if (!FileUtils.containsAllIgnoreCase(arrName, strColumn)) return false;

        return true;
    }

}
