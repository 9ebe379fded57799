/*
 * Creates the nmea table in workout.db if it is absent, with an autoincrement ID, a SUMMARY_ID, a
 * TIMESTAMP and the SENTENCE text, opening and closing its own helper for that one statement.
 */
package app.workout.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.misc.Logout;

public class NmeaTable {

    static public void createTable(Context con )
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        Logout.e("gpslogger_app","");
        // IF NOT EXISTS leaves an existing table and its rows untouched.
        String create_nmea = "CREATE TABLE IF NOT EXISTS nmea(";
        create_nmea += "ID INTEGER PRIMARY KEY AUTOINCREMENT, " ;
        create_nmea += "SUMMARY_ID INTEGER, " ;
        create_nmea += "TIMESTAMP DOUBLE, " ;
        create_nmea += "SENTENCE  TEXT" ;
        create_nmea += ")" ;

        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            dbHelper.execSqlCmd(db, create_nmea);
            dbHelper.close();
            db.close();
        }
    }

}
