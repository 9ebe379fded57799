/*
 * Restructures workout.db on a background thread behind a progress dialog, with three constructor
 * flags choosing which steps run. doInBackground opens the database through WorkoutDbHelper and
 * keeps the helper and database in fields that every step method uses. In order, it can add an
 * NMEA flag column to summary and fill it from the nmea table, then add WORKOUT_SIZE and NMEA_SIZE
 * columns and fill them with per-summary row counts, then create and rebuild the summary_id
 * indexes. It closes the database afterwards, and onPostExecute dismisses the dialog and calls the
 * listener.
 */
package app.dialog2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import app.workout.db.WorkoutDbHelper;

import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;

public class DbOptimizeTask extends AsyncTask<String, Integer, Void> {
    ProgressDialog progressDialog;
    Activity activity;
    private OnCompleteListener listener;
    Context context;
    /**
     * Assigned only in doInBackground and closed at its end. The step methods below depend on
     * them, so they work only while the task runs, between opening and closing.
     */
    SQLiteDatabase database;
    /**
     * A flag set to true leaves that step out of doInBackground.
     */
    boolean skipNmeaColumn;
    boolean skipWorkoutSizeColumns;
    boolean skipIndexes;
    WorkoutDbHelper dbHelper;

    public DbOptimizeTask(Context context, Activity act, ProgressDialog dialog, boolean skipNmeaColumn, boolean skipIndexes, boolean skipWorkoutSizeColumns) {
        this.context = context;
        this.skipNmeaColumn = skipNmeaColumn;
        this.skipIndexes = skipIndexes;
        this.skipWorkoutSizeColumns = skipWorkoutSizeColumns;
        activity = act;
        progressDialog = dialog;
    }


    public void addNmeaColumn() {
        // Adds the column that fillNmeaFlags reads and then writes, so it must run before that
        // method.
        String sql = "alter table summary add NMEA integer";
        dbHelper.execSqlCmd(database, sql);
    }

    public void addWorkoutSizeColumns() {
        // Adds the two columns that fillSizeColumns writes the per-summary row counts into.
        String sql = "alter table summary add WORKOUT_SIZE integer";
        dbHelper.execSqlCmd(database, sql);

        sql = "alter table summary add NMEA_SIZE integer";
        dbHelper.execSqlCmd(database, sql);
    }


    public void createIndexes() {
        Log.v("gpslogger_app", "create index ...");
        // IF NOT EXISTS lets these statements run again on a database that already has the
        // indexes. The REINDEX commands that follow rebuild both indexes from the current table
        // contents.
        String sql = "CREATE INDEX  IF NOT EXISTS summaryindex on workout ( summary_id ) ";
        dbHelper.execSqlCmd(database, sql);
        sql = "CREATE INDEX  IF NOT EXISTS nmeaindex on nmea ( summary_id ) ";
        dbHelper.execSqlCmd(database, sql);
        Log.v("gpslogger_app", "reindex summaryindex ...");
        sql = "REINDEX summaryindex";
        dbHelper.execSqlCmd(database, sql);
        Log.v("gpslogger_app", "reindex nmeaindex ...");
        sql = "REINDEX nmeaindex";
        dbHelper.execSqlCmd(database, sql);
    }


    /**
     * Counts rows in tableName whose summary_id matches. It returns 0 when the query gives no row
     * or throws, and the exception message is logged. For example, summary 7 with 120 workout rows
     * returns 120.
     */
    public int countRows(String tableName, int summaryid) {
        String sql;
        int result = 0;

        try {
            // The table name and id are joined straight into the SQL, so tableName must be a
            // literal table name such as workout or nmea.
            sql = "SELECT count(*) FROM " + tableName + " where summary_id=" + summaryid;
            Cursor cursor = database.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
            cursor.close();

        } catch (Exception ex) {
            Log.i("gpslogger_app", ex.getMessage());
        }
        return result;
    }

    /**
     * Reports whether at least one nmea row references the summary. No rows, or a query that
     * throws, gives false, and the exception is logged.
     */
    public boolean hasNmeaRecords(int summaryid) {
        boolean result;
        String sql;

        result = false;
        try {
            sql = "SELECT * FROM nmea where summary_id=" + summaryid;
            Cursor cursor = database.rawQuery(sql, null);

            // Only whether a first row exists matters; the selected columns are never read.
            if (cursor.moveToFirst()) {
                result = true;
            }
            cursor.close();
        } catch (Exception ex) {
            Log.i("gpslogger_app", ex.getMessage());
        }
        return result;
    }

    public void fillNmeaFlags() {
        Cursor cursor;
        String sql;
        ContentValues values;


        // Walks every row of summary; an empty table skips the loop and just closes the cursor.
        sql = "SELECT * FROM summary";
        cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // Building SummaryData reads each listed column, NMEA included, so all of them
                // must already exist in summary. Only the ID is then used, to look up nmea rows
                // and to address the update.
                SummaryData sd = new SummaryData(cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("STARTTIME")),
                        cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")),
                        cursor.getDouble(cursor.getColumnIndex("DURATION")),
                        cursor.getDouble(cursor.getColumnIndex("DISTANCE")),
                        cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")),
                        cursor.getDouble(cursor.getColumnIndex("CALORIE")),
                        cursor.getInt(cursor.getColumnIndex("SPORTTYPE")),
                        cursor.getString(cursor.getColumnIndex("GMAP")),
                        cursor.getString(cursor.getColumnIndex("NOTE")),
                        cursor.getString(cursor.getColumnIndex("GMAP_L")),
                        1 == cursor.getInt(cursor.getColumnIndex("NMEA")),
                        0, 0);
                // hasNmeaRecords opens a second cursor for each row while this outer cursor is
                // still open.
                boolean bNmea = hasNmeaRecords(sd.getId());
                values = new ContentValues();
                // Stored as 1 when the summary has nmea rows and 0 otherwise, replacing whatever
                // the column held.
                values.put("NMEA", bNmea ? 1 : 0);
                database.update("summary", values, "ID=" + sd.getId(), null);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
    }

    protected void fillSizeColumns() {
        Cursor cursor;
        String sql;
        ContentValues values;

        sql = "SELECT * FROM summary";
        cursor = database.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                // As in fillNmeaFlags, the row is read through SummaryData, so every listed
                // column, NMEA included, must be present.
                SummaryData sd = new SummaryData(cursor.getInt(cursor.getColumnIndex("ID")),
                        cursor.getString(cursor.getColumnIndex("STARTTIME")),
                        cursor.getLong(cursor.getColumnIndex("STARTTIME_MS")),
                        cursor.getDouble(cursor.getColumnIndex("DURATION")),
                        cursor.getDouble(cursor.getColumnIndex("DISTANCE")),
                        cursor.getDouble(cursor.getColumnIndex("AVG_SPEED")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_GAIN")),
                        cursor.getDouble(cursor.getColumnIndex("ELEVATION_LOSS")),
                        cursor.getDouble(cursor.getColumnIndex("CALORIE")),
                        cursor.getInt(cursor.getColumnIndex("SPORTTYPE")),
                        cursor.getString(cursor.getColumnIndex("GMAP")),
                        cursor.getString(cursor.getColumnIndex("NOTE")),
                        cursor.getString(cursor.getColumnIndex("GMAP_L")),
                        1 == cursor.getInt(cursor.getColumnIndex("NMEA")),
                        0, 0);
                // countRows gives 0 on failure as well as when there are no rows, so a summary
                // with no workout or nmea rows gets 0 for that size.
                sd.workoutSize = countRows("workout", sd.getId());         //workout size
                sd.nmeaSize = countRows("nmea", sd.getId());          //nmea size
                values = new ContentValues();
                values.put("WORKOUT_SIZE", sd.workoutSize);
                values.put("NMEA_SIZE", sd.nmeaSize);
                // Updates only the row with this ID. The log line that follows records both counts
                // for each summary.
                database.update("summary", values, "ID=" + sd.getId(), null);
                Log.v("gpslogger_app", "SummaryID=" + sd.getId() + " workout size=" + sd.workoutSize + " nmea size=" + sd.nmeaSize);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
    }


    public void dismissProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        Void result = null;
        String xml_path = params[0];

        // Opens workout.db through WorkoutDbHelper with version 1, storing helper and database in
        // fields for the step methods.
        dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        database = dbHelper.getWritableDatabase();

        if (dbHelper != null) {
            if (database != null) {
                // Steps run in a fixed order: the NMEA column and its values, then the size
                // columns and their values, then the indexes. Each column is added before the
                // method that fills it.
                if (!skipNmeaColumn) {
                    Log.v("gpslogger_app", "Add nmea column");
                    addNmeaColumn();
                    fillNmeaFlags();
                }
                if (!skipWorkoutSizeColumns) {
                    Log.v("gpslogger_app", "Add workoutsize column");
                    addWorkoutSizeColumns();
                    fillSizeColumns();
                }


                if (!skipIndexes) {
                    createIndexes();                                        //re-create index
                }

                // The database is closed before its helper, and only when it was opened.
                database.close();
                dbHelper.close();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (!activity.isFinishing()) {
            dismissProgress();
        }
        // setOnCompleteListener must be called before the task finishes. The fixed arguments carry
        // no result.
        listener.onComplete("abc", 123);
    }

    public void setOnCompleteListener(OnCompleteListener li) {
        this.listener = li;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. A non-cancelable dialog stays up until
        // onPostExecute dismisses it.
        progressDialog.setTitle(context.getString(R.string.DB_OPTIMIZATION) + "...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }


    public interface OnCompleteListener {
        void onComplete(String result_str, int result_code);
    }
}
