/*
 * Creates the photo table in workout.db, whose rows tie image and thumbnail blobs to a SUMMARY_ID,
 * and lists the IDs of the photos that belong to one summary. Each method opens and closes its own
 * helper.
 */
package app.workout.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.norritec.misc.Logout;

import java.util.ArrayList;

public class PhotoTable {

    static public void createTable(Context con)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        Logout.e("gpslogger_app","");
        String create_photo = "CREATE TABLE IF NOT EXISTS photo(";
        create_photo += "ID INTEGER PRIMARY KEY AUTOINCREMENT, " ;
        create_photo += "SUMMARY_ID INTEGER, " ;
        create_photo += "PHOTO BLOB, " ;
        create_photo += "THUNMNAIL BLOB" ;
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
     * Return a list of photo ids in photo table from summary id
     */
    static public ArrayList<Integer> getPhotoIds(Context con, int summary_id)
    {
        SQLiteOpenHelper dbHelper;
        SQLiteDatabase db;
        Cursor c;
        String cmd;
        ArrayList<Integer> photo_ids = new ArrayList<Integer>();

        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getReadableDatabase();
        // Returns null here, unlike the empty list returned when the summary simply has no photos.
        if (db == null) return null;

        // summary_id is an int pasted into the SQL, as in summary_id=12. SQLite matches column
        // names case-insensitively, so this finds SUMMARY_ID.
        cmd = "select ID from photo where summary_id=" + summary_id;
        try
        {
            c = db.rawQuery(cmd, null);
            if (c.moveToFirst()) {
                do {
                    // ID is the only selected column, hence index 0.
                    photo_ids.add(c.getInt(0));
                } while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception e)
        {
            // Errors are shown to the user as a long toast and also logged, and the IDs collected
            // before the error are still returned.
            Toast.makeText(con, e.getMessage(),Toast.LENGTH_LONG).show();
            Log.i("gpslogger_app", e.getMessage());
        }
        dbHelper.close();
        db.close();

        return photo_ids;
    }

}
