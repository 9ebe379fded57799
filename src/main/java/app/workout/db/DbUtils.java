package app.workout.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Helpers that each open a database through WorkoutDbHelper with version 1 and close it again. The
 * exception is countRowsIn, which uses the caller's handle.
 */
public class DbUtils {

    /**
     * Add new column to database if it does not exist yet
     *
     * @param context
     * @param dbfilename
     * @param table
     * @param newcolumn
     * @param columntype
     */
    static public void addColumnIfMissing(Context context, String dbfilename, String table, String newcolumn, String columntype) {
        // Names compare case-insensitively, as SQLite identifiers do. A missing table yields an
        // empty list, so the ALTER below is still attempted.
        ArrayList<String> list = DbUtils.listColumns(context, dbfilename, table);
        boolean bExist = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).compareToIgnoreCase(newcolumn) == 0) {
                bExist = true;
            }
        }
        if (bExist) {
            return;
        }
        WorkoutDbHelper dbh = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        if (db==null) {return;}

        // SQLite accepts ADD without COLUMN. For example, "LAT" with "REAL" gives "alter table
        // photo add LAT REAL".
        String cmd="alter table " + table +" add " + newcolumn + " " + columntype;
        dbh.execSqlCmd(db,cmd);
        dbh.close();
        db.close();
    }

    static public void dropTable(Context context, String dbfilename, String table) {
        WorkoutDbHelper dbh = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        if (db==null) {return;}

        // IF EXISTS makes a missing table a no-op.
        String sql = "DROP TABLE IF EXISTS " + table;
        dbh.execSqlCmd(db,sql);
        db.close();
        dbh.close();
    }

    /**
     * Delete rows in table with certain WHERE condition
     *
     * @param context
     * @param dbfilename
     * @param tablename
     * @param where      : WHERE condition
     */
    static public void deleteRows(Context context, String dbfilename, String tablename, String where) {
        WorkoutDbHelper dbh = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        if (db==null) {return;}

        // where is inserted verbatim and must be non-empty. For example, "ID>5" gives "DELETE FROM
        // t WHERE ID>5".
        String sql = String.format("DELETE FROM %s WHERE %s", tablename, where);
        dbh.execSqlCmd(db,sql);
        db.close();
        dbh.close();
    }

    /** Delete a single row using ID
     *
     * @param context
     * @param dbfilename
     * @param tablename
     * @param id
     */
    static public void deleteRowById(Context context, String dbfilename, String tablename, int id) {
        WorkoutDbHelper dbh = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        if (db==null) {return;}

        // Expects the table's key column to be named ID.
        String sql = String.format("DELETE FROM %s WHERE ID=%d", tablename,id);                 //USE ID as PK
        dbh.execSqlCmd(db,sql);
        db.close();
        dbh.close();
    }

    /**
     * List all the columns for certain TABLE in database
     *
     * @param context
     * @param dbfilename
     * @param table
     * @return column names
     */
    static public ArrayList<String> listColumns(Context context, String dbfilename, String table) {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteOpenHelper dbh = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbh.getReadableDatabase();
        if (db!=null)
        {
            // Column 1 of each table_info row is the column name. An unknown table gives no rows,
            // so the list comes back empty.
            String sqlcmd = "PRAGMA table_info( " + table + " )";
            Cursor cursor = db.rawQuery(sqlcmd, null);
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbh.close();
            db.close();
        }

        return list;
    }

    /**
     * Get total number of rows in table
     *
     * @param context
     * @param dbname
     * @param tablename
     * @param where
     * @return number of rows
     */
    static public int countRows(Context context, String dbname, String tablename, String where) {
        int result = 0;
        SQLiteOpenHelper dbh;
        dbh = new WorkoutDbHelper(context, dbname, null, 1);
        SQLiteDatabase db = dbh.getReadableDatabase();
        if (db!=null) {
            try {
                // " where " is always added, so where must be a non-empty condition, e.g. "ID>5".
                String sqlcmd = "SELECT count(*) FROM " + tablename + " where " + where;
                Cursor cursor = db.rawQuery(sqlcmd, null);
                if (cursor.moveToFirst()) {
                    // count(*) is a 64-bit value narrowed to int.
                    result = (int) cursor.getLong(0);
                }
                cursor.close();
            } catch (Exception ex) {
                // Any SQL error is reported, and the method returns 0.
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                Log.i("gpslogger_app", ex.getMessage());
            }
            dbh.close();
            db.close();
        }
        return result;
    }

    /**
     * Count rows in table of an already opened database
     *
     * @param context
     * @param db
     * @param tablename
     * @param where     : appended directly after the table name (e.g. " where ..."), or empty
     * @return number of rows
     */
    static public int countRowsIn(Context context, SQLiteDatabase db, String tablename, String where) {
        // The caller owns db, and it stays open after this call.
        int result = 0;
        if (db == null) {
            return 0;
        }
        try {
            // No space is inserted. An empty where counts every row, and " where ID=3" gives
            // "SELECT count(*) FROM t where ID=3".
            String sqlcmd = "SELECT count(*) FROM " + tablename + where;
            Cursor cursor = db.rawQuery(sqlcmd, null);
            if (cursor.moveToFirst()) {
                result = (int) cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception ex) {
            // Errors give 0. getMessage() can be null, hence the check before logging.
            if (ex.getMessage() != null) {
                Log.i("gpslogger_app", ex.getMessage());
            }
        }
        return result;
    }


    /**
     * List all the tables in certain database
     *
     * @param context
     * @param dbfilename
     * @return table names
     */
    static public ArrayList<String> listTables(Context context, String dbfilename) {
        ArrayList<String> list = new ArrayList<String>();
        SQLiteOpenHelper dbh = new WorkoutDbHelper(context, dbfilename, null, 1);
        SQLiteDatabase db = dbh.getReadableDatabase();
        if (db!=null) {
            // Every table in sqlite_master is listed, including system ones such as
            // android_metadata when present.
            String sqlcmd = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' ";
            Cursor cursor = db.rawQuery(sqlcmd, null);
            if (cursor.moveToFirst()) {
                do {
                    list.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbh.close();
            db.close();
        }
        return list;
    }

}
