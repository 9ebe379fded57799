package app.workout.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.PlacemarkData;

import java.util.ArrayList;

/**
 * Each operation comes in two forms: one works on a helper and database owned by the caller, and a
 * *File / *InFile form opens db_path, calls the first form and closes again.
 */
public class PlacemarkTable  {
    static public String tableName = "placemark";
    static public String idColumn = "id";
    static public String summaryIdColumn = "summary_id";
    static public String latColumn = "lat";
    static public String lngColumn = "lng";
    static public String altColumn = "alt";
    static public String nameColumn ="name";

    /**
     * Does nothing if either argument is null.
     */
    public static void createTable(WorkoutDbHelper dbHelper, SQLiteDatabase db) {
        if (db == null)             return;
        if (dbHelper == null)       return;

        String create_placemark = "CREATE TABLE IF NOT EXISTS " + tableName + "(";

        // The literal "id" must stay equal to idColumn, which the queries and updates use.
        create_placemark += "id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        create_placemark += summaryIdColumn + " INTEGER, ";
        create_placemark += latColumn + " DOUBLE, " ;
        create_placemark += lngColumn + " DOUBLE, " ;
        create_placemark += altColumn + " DOUBLE, " ;
        create_placemark += nameColumn + " TEXT" ;
        create_placemark += ")" ;
        dbHelper.execSqlCmd(db, create_placemark);
    }

    /**
     * Create table if not exist in a database file
     * @param db_path   database complete file path
     */
    public static void createTableInFile(Context con, String db_path)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        dbHelper = new WorkoutDbHelper(con , db_path , null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            createTable(dbHelper, db);
            dbHelper.close();
            db.close();
        }
    }

    /**
     * Inserts only placemarks not yet stored, that is with placemarkId -1. It then sets
     * placemarkId to the new row id, or -1 if the insert fails, and returns true in both cases.
     */
    static public boolean addPlacemark( WorkoutDbHelper dbHelper, SQLiteDatabase db , PlacemarkData placemark)
    {
        if (placemark.placemarkId!=-1) return false;
        if (db==null) return false;
        if (dbHelper==null) return false;

        ContentValues values = new ContentValues();
        values.put(summaryIdColumn, placemark.summaryId);
        values.put(latColumn, placemark.lat);
        values.put(lngColumn, placemark.lng);
        values.put(altColumn, placemark.alt);
        values.put(nameColumn, placemark.name);

        placemark.placemarkId = db.insert(tableName, null, values);
        Log.v("gpslogger_app", "Insert placemark : " + placemark.name + ", placemark_id=" + placemark.placemarkId);

        return true;
    }

    /**
     * insert a placemark record to a file
     * @param db_path       full path to database file
     * @param placemark     placemark data
     * @return              if placemark.placemarkId!=-1, return FALSE
     */
    static public boolean addPlacemarkToFile(Context con, String db_path, PlacemarkData placemark)
    {
        boolean b = false;

        // Checked before opening, so an already-stored placemark never opens the file.
        if (placemark.placemarkId!=-1) return false;

        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        dbHelper = new WorkoutDbHelper(con, db_path, null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            addPlacemark(dbHelper , db , placemark);
            dbHelper.close();
            db.close();
            // b reports only that the database opened, not whether addPlacemark inserted a row.
            b = true;
        }
        return b;
    }

    /**
     * add multiple placemark data to table
     * @param placemarks    placemark data array list. placemarks[x].placemarkId will be set in the new record
     */
    static public void addPlacemarks(WorkoutDbHelper dbHelper, SQLiteDatabase db , ArrayList<PlacemarkData> placemarks )
    {
        if (db == null) return ;
        if (dbHelper ==null) return;

        // The column order here must match bind indexes 1 to 5 below.
        String s = "insert into " + tableName + "( " + summaryIdColumn + ", " + latColumn + ", " + lngColumn + ", " + altColumn + ", " + nameColumn + ") values(?,?,?,?,?)";
        SQLiteStatement stmt = db.compileStatement(s);

        db.beginTransaction();
        try {
            // There is no placemarkId check here: every item is inserted, including ones already
            // stored, and each gets a new id.
            for (int i = 0; i < placemarks.size(); i++)
            {
                PlacemarkData placemark;

                placemark = placemarks.get(i);

                stmt.clearBindings(); // must run before binding new values to stmt
                stmt.bindLong(1, placemark.summaryId);
                stmt.bindDouble(2, placemark.lat);
                stmt.bindDouble(3, placemark.lng);
                stmt.bindDouble(4, placemark.alt);
                // bindString throws IllegalArgumentException for a null name, which rolls back the
                // whole batch. Items before it keep the ids they were given, although those rows
                // are not committed.
                stmt.bindString(5, placemark.name);

                // executeInsert returns the new row id, or -1 on failure.
                placemark.placemarkId = stmt.executeInsert();
            }
            // All successful. Commit it
            db.setTransactionSuccessful();
        } finally
        {
            stmt.close();
            // Without setTransactionSuccessful, this rolls back every insert of the batch.
            db.endTransaction();
        }
    }

    /**
     * insert multiple placemark records into file
     * @param placemarks    array of placemark data . id will be set in placemarks.placemarkId
     */
    public static void addPlacemarksToFile(Context con, String db_path, ArrayList<PlacemarkData> placemarks)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        dbHelper = new WorkoutDbHelper(con, db_path, null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            try
            {
                addPlacemarks( dbHelper , db , placemarks);
            } finally
            {
                dbHelper.close();
                db.close();
            }
        }
    }

    /**
     * update a row of placemark in table
     */
    static public boolean updatePlacemark(WorkoutDbHelper dbHelper, SQLiteDatabase db , PlacemarkData placemark)
    {
        int n;

        if (db == null) return false;
        if (dbHelper ==null) return false;
        // -1 marks a placemark that was never stored, so there is no row to update.
        if (placemark.placemarkId==-1) return false;

        ContentValues values = new ContentValues();
        values.put(summaryIdColumn, placemark.summaryId);
        values.put(latColumn, placemark.lat);
        values.put(lngColumn, placemark.lng);
        values.put(altColumn, placemark.alt);
        values.put(nameColumn, placemark.name);

        // Matches on id only; true is returned even when n is 0.
        n = db.update(tableName, values, "id=" + placemark.placemarkId, null);
        Log.v("gpslogger_app", "Update placemark : " + placemark.name + ", placemark_id=" + placemark.placemarkId + ", rows affected=" + n);
        return true;
    }

    /**
     * update a row of placemark in a file
     */
    static public boolean updatePlacemarkInFile(Context con, String db_path , PlacemarkData placemark)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;
        boolean b=false;

        dbHelper = new WorkoutDbHelper(con, db_path, null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            // This check runs only after the database is opened, so it closes it again.
            if (placemark.placemarkId==-1)
            {
                dbHelper.close();
                db.close();
                return false;
            }

            updatePlacemark(dbHelper , db , placemark);
            dbHelper.close();
            db.close();
            b = true;
        }
        return b;
    }



    /**
     * query placemark data
     * @param summary_col       [ "SUMMARY_ID" , null]
     * @param where_str         e.g. [ "WHERE NAME='City Park', null]
     * @param group_str         e.g. [ "GROUP BY xxx" , null]
     * @param order_str         e.g. [ "ORDER BY xxx" , null]
     * @return                  an array list containing  PlacemarkData
     */
    static public ArrayList<PlacemarkData> queryPlacemarks(WorkoutDbHelper dbHelper, SQLiteDatabase db , String summary_col, String where_str , String group_str , String order_str)
    {
        ArrayList<PlacemarkData> placemarks = new ArrayList<PlacemarkData>();
        Cursor c = null;
        if (db == null) return placemarks ;
        if (dbHelper ==null) return placemarks;      // return empty array
        // A null clause means no clause.
        if (summary_col == null) summary_col = "";
        if (where_str == null) where_str = "";
        if (group_str == null) group_str = "";
        if (order_str == null) order_str = "";

        try
        {
            // Each clause argument is pasted into the SQL unchanged, so it must be a complete
            // clause, empty or null, and any quotes inside it must already be escaped.
            c = db.rawQuery("SELECT * from  " + tableName + " " + summary_col + "  " + where_str + "  " + group_str + "  " + order_str + " " , null);
            if (c.moveToFirst())
            {
                do
                {
                    PlacemarkData placemark = new PlacemarkData();

                    placemark.placemarkId = c.getLong(c.getColumnIndex(idColumn));
                    placemark.summaryId = c.getLong(c.getColumnIndex(summaryIdColumn));
                    placemark.lat = c.getDouble(c.getColumnIndex(latColumn));
                    placemark.lng = c.getDouble(c.getColumnIndex(lngColumn));
                    placemark.alt = c.getDouble(c.getColumnIndex(altColumn));
                    placemark.name = c.getString(c.getColumnIndex(nameColumn));
                    placemarks.add(placemark);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception e)
        {
            // On a query error, the placemarks read before it are still returned.
            Log.i("gpslogger_app", e.getMessage());
            if (c != null) c.close();
        }

        return placemarks;
    }

    /**
     * Query data from a summary record in a file
     * @param summary_col   [ "SUMMARY_ID" , null]
     * @param where_str     e.g. [ "WHERE NAME='City Park', null]
     * @param group_str     e.g. [ "GROUP BY xxx" , null]
     * @param order_str     e.g. [ "ORDER BY xxx" , null]
     * @return              array list of placemark
     */
    static public ArrayList<PlacemarkData> queryPlacemarksFromFile(Context con, String db_path , String summary_col, String where_str , String group_str , String order_str)
    {
        ArrayList<PlacemarkData> placemarks = new ArrayList<PlacemarkData>();
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        dbHelper = new WorkoutDbHelper(con,db_path, null, 1);
        db = dbHelper.getReadableDatabase();
        if (db != null) {
            // queryPlacemarks never returns null, so placemarks stays a list.
            placemarks = queryPlacemarks( dbHelper , db , summary_col , where_str , group_str , order_str  );
            dbHelper.close();
            db.close();
        }
        return placemarks;
    }

}
