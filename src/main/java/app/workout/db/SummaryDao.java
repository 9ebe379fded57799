/*
 * Reads and writes workout summaries and their point data in the workout.db SQLite file. Bulk
 * inserts of GPS points and NMEA sentences run through one compiled statement inside a single
 * transaction, so a failing row rolls back the whole batch. Summary rows are built from SELECT *
 * cursors by querySummaries and readSummary, or as ID/start-time stubs by querySummaryStubs, which
 * getFirstAndLastSummary uses to find the oldest and newest records. Methods that build a
 * WorkoutDbHelper close it and its database before returning, while those handed an SQLiteDatabase
 * leave it open for the caller.
 */
package app.workout.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;
import android.widget.Toast;

import com.norritec.data.Coordinate;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.data.SummaryRange;
import com.norritec.data.WorkoutData;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class SummaryDao {

    /**
     * Writes every point under summary_id in one transaction; endTransaction without
     * setTransactionSuccessful rolls back, so an exception partway through the list leaves no
     * rows. A null db skips the write, while an empty list still opens and commits an empty
     * transaction. The eighth value, bound to the HR column, is the point's pointType.
     */
    public static void insertWorkoutPoints(Context ctx, SQLiteDatabase db, ArrayList<WorkoutData> data_list, int summary_id) {
        if (db == null) return;
        SQLiteStatement stmt = db.compileStatement("insert into workout (\tSUMMARY_ID, TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE,HR) values(?,?,?,?,?,?,?,?)");
        db.beginTransaction();
        try {
            for (int i = 0; i < data_list.size(); i++) {
                WorkoutData row = data_list.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);
                stmt.bindDouble(2, row.time);
                stmt.bindDouble(3, row.latitude);
                stmt.bindDouble(4, row.longitude);
                stmt.bindDouble(5, row.altitude);

                //round to 1 decimal place
                double speed = row.speed;
                // Rounds half up by adding 0.5 before the int cast truncates: 12.345 becomes
                // 123.45 + 0.5 = 123.95, truncated to 123, then 12.3. The rounded value is also
                // written back into the caller's WorkoutData object, not only into the statement.
                speed = (int) (speed * 10 + 0.5);
                speed = speed / 10.0;
                row.speed = speed;


                //round to 3 decimal places
                double distance = row.distance;
                // Same rounding to three places: 1.23456 gives 1234.56 + 0.5 = 1235.06, truncated
                // to 1235, stored as 1.235.
                distance = (int) (distance * 1000 + 0.5);
                distance = distance / 1000.0;
                row.distance = distance;


                stmt.bindDouble(6, row.speed);
                stmt.bindDouble(7, row.distance);
                stmt.bindLong(8, row.pointType);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same single-transaction batch as insertWorkoutPoints, but an empty list returns before any
     * statement is compiled or transaction started.
     */
    public static void insertNmeaData(Context ctx, SQLiteDatabase db, ArrayList<NMEAData> data_list, int summary_id) {
        if (db == null) return;
        if (data_list.size() == 0) return;

        SQLiteStatement stmt = db.compileStatement("insert into nmea (SUMMARY_ID, TIMESTAMP ,SENTENCE) values(?,?,?)");
        db.beginTransaction();
        try {
            for (int i = 0; i < data_list.size(); i++) {
                NMEAData row = data_list.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);
                stmt.bindDouble(2, row.timestamp);
                stmt.bindString(3, row.sentence);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Column names are compared case-insensitively, so an existing "gmap" counts as a match; a
     * text GMAP column is added only when none matches, so repeated calls change nothing.
     */
    public static void ensureGmapColumn(Context ctx) {
        final String DB_NAME = "workout.db";
        final String TABLE_NAME = "summary";
        final String COLUMN_NAME = "GMAP";

        ArrayList<String> columns = DbUtils.listColumns(ctx, DB_NAME, TABLE_NAME);
        boolean found = false;
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).compareToIgnoreCase(COLUMN_NAME) == 0) found = true;
        }
        if (found == false) {
            DbUtils.addColumnIfMissing(ctx, DB_NAME, TABLE_NAME, COLUMN_NAME, "text");
        }
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes this a no-op once the table exists. Only the ten base
     * columns are created here; GMAP, NOTE, GMAP_L, NMEA, the size, place and COMPLETE columns
     * that insertSummary writes are not, and ensureGmapColumn supplies GMAP.
     */
    public static void createSummaryTable(Context ctx) {
        String DB_NAME = "workout.db";
        int DBVER = 1;
        String TABLE_SUMMARY = "summary";

        String TAG = "gpslogger_app";
        Logout.e(TAG, "");
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, DB_NAME, null, DBVER);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_SUMMARY + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, STARTTIME_MS INTEGER, STARTTIME TEXT, DURATION  DOUBLE, DISTANCE  DOUBLE, AVG_SPEED DOUBLE, ELEVATION_GAIN  DOUBLE, ELEVATION_LOSS  DOUBLE, CALORIE  DOUBLE, SPORTTYPE  INTEGER)";
            helper.execSqlCmd(db, sql);

            helper.close();
            db.close();
        }
    }

    /**
     * Returns the summed duration in latitude and the summed distance in longitude of the
     * Coordinate. criteria is appended right after the table name with no separator, so it must be
     * empty or start with a space, for example " where SPORTTYPE=1". An aggregate without GROUP BY
     * yields one row, so the loop runs once; on a query error the message is shown as a Toast and
     * logged, and the freshly constructed Coordinate is returned.
     */
    public static Coordinate getTotals(Context ctx, String criteria) {
        final String DB_NAME = "workout.db";
        int DBVER = 1;
        String tag = "gpslogger_app";

        Coordinate row = new Coordinate();
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, DB_NAME, null, DBVER);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            try {
                String sql = "SELECT sum(duration), sum(distance) from summary" + criteria;

                Cursor cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        row = new Coordinate();
                        row.latitude = cursor.getDouble(0);
                        row.longitude = cursor.getDouble(1);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_LONG).show();
                Log.i(tag, e.getMessage());
            }
            helper.close();
            db.close();
        }
        return row;
    }

    //read summary data at the given cursor position
    public static SummaryData readSummary(Context ctx, Cursor cursor, int pos) {
        // A null cursor yields a default SummaryData(ctx) instead of an exception; otherwise pos
        // must be a valid row index of the cursor.
        if (cursor == null) return new SummaryData(ctx);
        cursor.moveToPosition(pos);

        SummaryData row = new SummaryData(
                cursor.getInt(cursor.getColumnIndex("ID")),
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
                (1 == cursor.getInt(cursor.getColumnIndex("NMEA")) ? true : false),
                cursor.getInt(cursor.getColumnIndex("WORKOUT_SIZE")),
                cursor.getInt(cursor.getColumnIndex("NMEA_SIZE"))
        );
        //place id fields: PLACE_ID_START & PLACE_ID_END
        row.placeIdStart = cursor.getLong(cursor.getColumnIndex("PLACE_ID_START"));
        // Unlike querySummaries, the place-id columns are read without a presence check, so the
        // cursor must include PLACE_ID_START and PLACE_ID_END; each id is then resolved to a name
        // through PlaceTable.
        row.placeIdEnd = cursor.getLong(cursor.getColumnIndex("PLACE_ID_END"));
        row.startPlaceName = PlaceTable.getPlaceName(ctx, row.placeIdStart);
        row.endPlaceName = PlaceTable.getPlaceName(ctx, row.placeIdEnd);
        return row;
    }

    //retrieve summary data with criteria
    public static ArrayList<SummaryData> querySummaries(Context ctx, String criteria, String order_by, String limit, String offset) {
        String DB_NAME = "workout.db";
        int DBVER = 1;

        ArrayList<SummaryData> data_list = new ArrayList<SummaryData>();
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, DB_NAME, null, DBVER);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db != null) {
            // An empty order_by falls back to newest STARTTIME first; order_by's length is read,
            // so callers pass "" rather than null for the default.
            if (order_by.length() == 0) order_by = " order by STARTTIME desc";
            // The pieces are joined with spaces only, so each must be empty or a whole clause such
            // as " where COMPLETE=0", "limit 1" or "offset 20".
            String sql_str = "SELECT * FROM summary " + criteria + "  " + order_by + "  " + limit + "  " + offset + " ";
            Cursor cursor = db.rawQuery(sql_str, null);
            if (cursor.moveToFirst()) {
                do {
                    SummaryData row = new SummaryData(
                            cursor.getInt(cursor.getColumnIndex("ID")),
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
                            (1 == cursor.getInt(cursor.getColumnIndex("NMEA")) ? true : false),
                            cursor.getInt(cursor.getColumnIndex("WORKOUT_SIZE")),
                            cursor.getInt(cursor.getColumnIndex("NMEA_SIZE"))
                    );

                    // The place and COMPLETE columns are read only when getColumnIndex finds them
                    // (it returns -1 otherwise), so tables lacking them still load and those
                    // fields keep their values from construction; the columns passed to the
                    // constructor above are read unguarded and must exist.
                    if (cursor.getColumnIndex("PLACE_ID_START") != -1)
                        row.placeIdStart = cursor.getLong(cursor.getColumnIndex("PLACE_ID_START"));

                    if (cursor.getColumnIndex("PLACE_ID_END") != -1)
                        row.placeIdEnd = cursor.getLong(cursor.getColumnIndex("PLACE_ID_END"));

                    int colIdx = cursor.getColumnIndex("COMPLETE");
                    if (colIdx != -1)
                        row.complete = (1 == cursor.getInt(colIdx) ? true : false);

                    data_list.add(row);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            helper.close();
            db.close();
        }
        return data_list;
    }

    /**
     * Returns the row whose ID equals sid, or null when none matches, so callers must check for
     * null.
     */
    public static SummaryData getSummaryById(Context ctx, int sid) {
        String criteria = " where ID=" + sid;
        ArrayList<SummaryData> list = SummaryDao.querySummaries(ctx, criteria, "", "", "");
        if (list.size() == 0) return null;
        else return list.get(0);
    }

    /**
     * Picks the first summary with COMPLETE=0 under the default newest-STARTTIME-first order. With
     * no match it returns a new SummaryData(ctx) rather than null, so absence can't be detected by
     * a null check.
     */
    public static SummaryData getIncompleteSummary(Context ctx) {
        SummaryData iSum = new SummaryData(ctx);
        String subQry = " where COMPLETE=0";
        ArrayList<SummaryData> list = SummaryDao.querySummaries(ctx, subQry, "", "", "");
        if (list.size() == 0) return iSum;
        else return list.get(0);
    }

    /**
     * Opens the named database file rather than workout.db, counts its summary rows with id>0 and,
     * if any exist, fetches two one-row stubs: the lowest STARTTIME_MS by ascending order and the
     * highest by descending order. Returns null when no database is obtained or it has no such
     * rows; first or last stays unset if its query returns nothing.
     */
    public static SummaryRange getFirstAndLastSummary(Context ctx, String db_name) {
        ArrayList<SummaryData> summaries = new ArrayList<>();
        int DBVER = 1;
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, db_name, null, DBVER);
        SQLiteDatabase db = helper.getReadableDatabase();

        if (db != null) {
            SummaryRange sr = new SummaryRange();
            sr.recordCount = DbUtils.countRows(ctx, db_name, "summary", "id>0");

            if (sr.recordCount != 0) {
                String criteria = "", order_first = "order by STARTTIME_MS ASC", order_last = "order by STARTTIME_MS DESC", limit = "limit 1", offset = "";
                summaries = querySummaryStubs(ctx, db, criteria, order_first, limit, offset);
                if (summaries.size() != 0) sr.first = summaries.get(0);

                summaries = querySummaryStubs(ctx, db, criteria, order_last, limit, offset);
                if (summaries.size() != 0) sr.last = summaries.get(0);

                helper.close();
                db.close();
                return sr;

            } else {
                helper.close();
                db.close();
                return null;
            }
        }
        return null;
    }

    public static void insertSummary(Context ctx, SummaryData e) {
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("STARTTIME", e.getStartTimeString());
            values.put("STARTTIME_MS", e.startTimeMs);
            values.put("DURATION", e.duration);
            values.put("DISTANCE", e.distance);
            values.put("AVG_SPEED", e.avgSpeed);
            values.put("ELEVATION_GAIN", e.elevationGain);
            values.put("ELEVATION_LOSS", e.elevationLoss);
            values.put("CALORIE", e.calorie);
            values.put("SPORTTYPE", e.sportType);
            values.put("GMAP", e.gmap);
            values.put("NOTE", e.note);
            values.put("GMAP_L", e.gmapL);
            values.put("NMEA", (e.hasNmea ? 1 : 0));
            values.put("WORKOUT_SIZE", e.workoutSize);
            values.put("NMEA_SIZE", e.nmeaSize);
            values.put("PLACE_ID_START", e.placeIdStart);
            values.put("PLACE_ID_END", e.placeIdEnd);
            values.put("COMPLETE", (e.complete ? 1 : 0));

            // The returned row id is stored in e.id so the caller's object learns its new ID;
            // SQLiteDatabase.insert returns -1 on failure, which then becomes the id. With no
            // database, e.id is left unchanged.
            e.id = (int) db.insert("summary", null, values);
            helper.close();
            db.close();
        }
    }

    /**
     * Fills only id and startTimeMs, using the caller's open db, which it does not close; the
     * clauses follow the same space-joined format as querySummaries. Any exception is logged and
     * the rows read so far are returned, so an empty list can mean no match or a failed query.
     */
    public static ArrayList<SummaryData> querySummaryStubs(Context ctx, SQLiteDatabase db, String criteria, String order_by, String limit, String offset) {
        String tag = "gpslogger_app";
        ArrayList<SummaryData> data_list = new ArrayList<SummaryData>();
        if (db == null) return data_list;
        if (order_by.length() == 0) order_by = " order by STARTTIME desc";
        try {
            String sql_str = "SELECT * FROM summary " + criteria + "  " + order_by + "  " + limit + "  " + offset + " ";
            Cursor cursor = db.rawQuery(sql_str, null);
            if (cursor.moveToFirst()) {
                do {
                    SummaryData data = new SummaryData(ctx);
                    data.id = cursor.getInt(cursor.getColumnIndex("ID"));
                    // STARTTIME_MS is read as a double and cast to long, dropping any fractional
                    // part.
                    data.startTimeMs = (long) cursor.getDouble(cursor.getColumnIndex("STARTTIME_MS"));
                    data_list.add(data);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.i(tag, e.getMessage());
        }
        return data_list;
    }

    /**
     * Rewrites every column of the row whose ID equals s.id on the caller's db, which stays open;
     * if no row has that ID nothing changes and no error is raised.
     */
    public static void updateSummary(SQLiteDatabase db, SummaryData s) {
        if (db == null) return;
        ContentValues values = new ContentValues();
        values.put("STARTTIME", s.getStartTimeString());
        values.put("STARTTIME_MS", s.startTimeMs);
        values.put("DURATION", s.duration);
        values.put("DISTANCE", s.distance);
        values.put("AVG_SPEED", s.avgSpeed);
        values.put("ELEVATION_GAIN", s.elevationGain);
        values.put("ELEVATION_LOSS", s.elevationLoss);
        values.put("CALORIE", s.calorie);
        values.put("SPORTTYPE", s.sportType);
        values.put("GMAP", s.gmap);
        values.put("NOTE", s.note);
        values.put("GMAP_L", s.gmapL);
        values.put("NMEA", (s.hasNmea ? 1 : 0));
        values.put("WORKOUT_SIZE", s.workoutSize);
        values.put("NMEA_SIZE", s.nmeaSize);
        values.put("PLACE_ID_START", s.placeIdStart);
        values.put("PLACE_ID_END", s.placeIdEnd);
        values.put("COMPLETE", (s.complete ? 1 : 0));

        db.update("summary", values, "ID=" + s.id, null);
    }


}
