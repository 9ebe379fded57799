package app.workout.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.norritec.data.Coordinate;
import com.norritec.data.PlaceData;
import com.norritec.data.SummaryData;
import com.norritec.misc.Logout;

import java.util.ArrayList;

public class PlaceTable {

    /**
     * Safe to run more than once because of IF NOT EXISTS. SQL errors are only logged by
     * execSqlCmd, not thrown.
     */
    public static void createPlaceTable(Context context) {
        Logout.e("gpslogger_app", "");
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String createSql = "";
        if (db != null) {
            createSql = "CREATE TABLE IF NOT EXISTS place(" +
                    "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "PLACE INTEGER)";
            dbHelper.execSqlCmd(db, createSql);
            dbHelper.close();
            db.close();
        }
    }

    /**
     * Get totals of all workouts for each month of a year (total duration, total distance)
     *
     * @param context Context
     */
    public static ArrayList<Coordinate> getMonthlyTotals(Context context, int year, String selectStr) {
        ArrayList<Coordinate> arr = new ArrayList<Coordinate>();

        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            // selectStr is appended as raw SQL, so it must be a bare condition such as a column
            // test. A non-empty value gets joined with AND.
            if (selectStr.length() != 0) {
                selectStr = " AND " + selectStr;
            }
            for (int month = 1; month <= 12; month++) {
                // Month is zero-padded to match the STARTTIME prefix. For example, year 1234 and
                // month 3 give "123403".
                String monthStr = String.format("%d%02d", year, month);
                try {
                    // SUM without GROUP BY always yields exactly one row, so each successful month
                    // adds one entry. A month whose query throws adds nothing, which shifts the
                    // index of every later month.
                    Cursor c = db.rawQuery("SELECT sum(duration), " +
                            "sum(distance)" +
                            " from summary" +
                            " where STARTTIME like '" + monthStr + "%'" +
                            selectStr, null);
                    if (c.moveToFirst()) {
                        do {
                            Coordinate n = new Coordinate();
                            // Coordinate is only a pair holder here: latitude carries total
                            // duration and longitude carries total distance.
                            n.latitude = c.getDouble(0);  //total duration
                            n.longitude = c.getDouble(1);  //total distance
                            arr.add(n);
                        } while (c.moveToNext());
                    }
                    c.close();
                } catch (Exception ex) {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                    Log.i("gpslogger_app", ex.getMessage());
                }
            }

            dbHelper.close();
            db.close();
        }
        return arr;
    }


    /**
     * save place string to "place" table
     * <p>
     * 1. if place id == -1 and place string already existed in the table, then set place.id to its id and return -1. No action
     * 2. if place id != -1, then update this place string
     * 3. if place id == -1, insert into the table (empty place string returns -1). set place.id !
     *
     * @param context Context
     * @param data    PlaceData object
     * @return new place_id, -1 for a duplicate or empty name
     */
    public static long savePlace(Context context, PlaceData data) {
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            // The lookup runs before the insert so the same place string is never stored twice.
            // data.id is overwritten with the found id.
            if (data.id == -1) {
                long pl = findPlaceId(context, data.name);
                data.id = pl;
                if (pl != -1) {   //exist already, return right away
                    dbHelper.close();
                    db.close();
                    return -1;
                }
            }
            ContentValues newValues = new ContentValues();
            newValues.put("PLACE", data.name);
            if (data.id == -1) {
                // With id -1, an empty place string is neither inserted nor looked up again; -1 is
                // returned instead.
                if (data.name.length() == 0) {
                    dbHelper.close();
                    db.close();
                    return -1;
                }
                data.id = db.insert("place", null, newValues);
                Log.v("gpslogger_app", "place_id = " + data.id);
            } else {
                // This only updates an existing id. If no row has that id, nothing is changed and
                // the same id is still returned.
                long rows = db.update("place", newValues, "ID=" + data.id, null);
                Log.v("gpslogger_app", "update place table : place_id=" + data.id + ", rows=" + rows + ", place=" + data.name);
            }

            dbHelper.close();
            db.close();
            return data.id;
        } else {
            return -1;
        }
    }

    /**
     * update summary table with current note, sport type and place data
     *
     * @param context  Context
     * @param Sdata SummaryData
     */
    public static void updateSummaryPlaces(Context context, SummaryData Sdata) {
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            ContentValues newValues = new ContentValues();
            newValues.put("NOTE", Sdata.note);
            newValues.put("SPORTTYPE", Sdata.sportType);
            newValues.put("PLACE_ID_START", Sdata.placeIdStart);
            newValues.put("PLACE_ID_END", Sdata.placeIdEnd);
            // Overwrites note, sport type and both place ids of the summary row with id Sdata.id
            // together, so all four fields must be filled in.
            db.update("summary", newValues, "ID=" + Sdata.id, null);
            dbHelper.close();
            db.close();
        }
    }

    /**
     * find place id with same place string
     *
     * @param context       Context
     * @param placeString place string to search
     * @return -1 = not found , rt= id
     */
    public static long findPlaceId(Context context, String placeString) {
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Stays -1 when nothing matches or the query throws.
        long rt = -1;
        if (db != null) {
            try {
                Cursor c;
                // The string is bound as a parameter, so it is matched literally. If several rows
                // match, the id of the first returned row wins.
                c = db.rawQuery("SELECT * FROM place where place=?", new String[]{placeString});
                if (c.moveToFirst()) {
                    rt = c.getLong(c.getColumnIndex("ID"));
                }
                c.close();
            } catch (Exception ex) {
                Log.i("gpslogger_app", ex.getMessage());
            }
            dbHelper.close();
            db.close();
        }
        return rt;
    }


    /**
     * get all places from place table
     *
     * @param context Context
     * @return ArrayList<PlaceData>
     */
    public static ArrayList<PlaceData> getAllPlaces(Context context) {
        ArrayList<PlaceData> arrData = new ArrayList<PlaceData>();
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            // Sorted by place text, ascending.
            Cursor c = db.rawQuery("SELECT * FROM place order by place asc", null);
            if (c.moveToFirst()) {
                do {
                    PlaceData data = new PlaceData();
                    data.id = c.getLong(c.getColumnIndex("ID"));
                    data.name = c.getString(c.getColumnIndex("PLACE"));
                    arrData.add(data);
                } while (c.moveToNext());
            }
            if (c != null) c.close();
            dbHelper.close();
            db.close();
        }
        return arrData;
    }

    /**
     * get place name from place_id
     *
     * @param context Context
     * @param id      place_id
     * @return place name
     */
    public static String getPlaceName(Context context, long id) {
        // An empty string is returned both for an unknown id and for a failed query.
        String s = "";
        String dbfilename = "workout.db";
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db != null) {
            try {
                Cursor c;
                c = db.rawQuery("SELECT * FROM place where id=" + id, null);
                if (c.moveToFirst()) {
                    s = c.getString(c.getColumnIndex("PLACE"));
                }
                c.close();
            } catch (Exception ex) {
                Log.i("gpslogger_app", ex.getMessage());
            }
            dbHelper.close();
            db.close();
        }
        return s;
    }


}
