/*
 * Adds one column to a table in the named database file by running ALTER TABLE through
 * WorkoutDbHelper, without checking whether the column already exists.
 */
package app.workout.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ColumnAdder {

    public static void addColumn(Context context,String db_filename,String table,String column_name)
    {
        WorkoutDbHelper dbh = new WorkoutDbHelper(context, db_filename, null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        if (db==null) {return;}

        String cmd="alter table " + table +" add column " + column_name;
        dbh.execSqlCmd(db,cmd);
        dbh.close();
        db.close();
    }
}
