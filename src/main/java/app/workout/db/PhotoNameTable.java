/*
 * Records photo file names in the photo_name table of workout.db. createTable builds the table,
 * and addPhotoName inserts one name through its own helper. getPhotoNames reads every name from a
 * database the caller passes in and keeps open.
 */
package app.workout.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norritec.misc.Logout;

import java.util.ArrayList;

public class PhotoNameTable {

    /**
     * add photo name to tables
     * @return      return primary key id of the new row
     */
    public static long addPhotoName(Context con, String photo_filename)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;
        ContentValues values;

        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();

        if (db!=null)
        {
            values = new ContentValues();
            values.put("PHOTO_NAME", photo_filename);

            // Only PHOTO_NAME is set, so SUMMARY_ID stays NULL. ret is the new ID, or -1 if the
            // insert failed.
            long ret = db.insert("photo_name", null, values);
            db.close();
            dbHelper.close();
            return ret;
        }
        // -1 is also returned when no writable database was obtained.
        return -1;
    }

    /**
     * create photo name  table
     */
    static public void createTable(Context con)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        Logout.e("gpslogger_app","");
        // IF NOT EXISTS makes a second call leave the existing table and its rows alone.
        String create_photo = "CREATE TABLE IF NOT EXISTS photo_name(";
        create_photo += "ID INTEGER PRIMARY KEY AUTOINCREMENT, " ;
        create_photo += "SUMMARY_ID INTEGER, " ;
        create_photo += "PHOTO_NAME TEXT" ;
        create_photo += ")" ;

        dbHelper = new WorkoutDbHelper(con, "workout.db" , null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            dbHelper.execSqlCmd(db, create_photo);
            dbHelper.close();
            db.close();
        }
    }

    /**
     * get all photo names from photo table
     * @param d     database to query
     * @return      return list of photo filenames [ xxx.jpg, xxxx.jpg . . . ] */
    public static ArrayList<String> getPhotoNames(Context con , SQLiteDatabase d)
    {
        ArrayList<String> ret = new ArrayList<String>();
        String cmd;
        Cursor c ;

        // A null database gives an empty list rather than an exception. d is never closed here;
        // its owner closes it.
        if (d==null) return ret;
        try
        {
            cmd = "SELECT * FROM photo_name";

            c = d.rawQuery(cmd,null);
            if (c.moveToFirst())
            {
                do
                {
                    String photoname = c.getString(c.getColumnIndex("PHOTO_NAME"));
                    ret.add(photoname);
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception e)
        {
            // An error, such as a missing photo_name table, leaves the names read so far in ret,
            // and the message is logged only when it is present.
            if (e.getMessage()!=null)
            {
                Log.i("gpslogger_app", e.getMessage());
            }
        }

        return ret;
    }

}
