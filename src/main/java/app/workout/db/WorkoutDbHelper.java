/*
 * Opens the workout database files through SQLiteOpenHelper. Callers pass a file name, run
 * statements with execSqlCmd and close the helper and database themselves.
 */
package app.workout.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class WorkoutDbHelper extends SQLiteOpenHelper {

    /**
     * Statement that onCreate runs when a new file is created; if it is left empty, nothing runs.
     */
    public String createSql = "";

    public WorkoutDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Execute static SQL command
     * @param db		SQLiteDatabase object
     * @param sql		SQL string
     */
    public void execSqlCmd(SQLiteDatabase db, String sql)
    {
        try
        {
            // SQL errors are only logged, so callers see no failure.
            db.execSQL(sql);
        }catch (SQLException ex )
        {
            Log.e("gpslogger_app","ExecSQLCmd: " + ex.getMessage());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (createSql.isEmpty() ) return;
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
