/*
 * Stores named activity types in the activity table of workout.db, each row holding an
 * autoincrement ID and an ACTIVITY_TYPE text. Most methods open their own WorkoutDbHelper on
 * workout.db, do one read or write, and close it again. getOrAddActivityType and
 * findActivityTypeId instead work on a database the caller has opened, and they leave closing it
 * to the caller. Lookups by name compare the whole ACTIVITY_TYPE text.
 */
package app.workout.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.norritec.data.ActivityTypeData;

import java.util.ArrayList;

public class ActivityTable
{
    /**
     * Inserts d.name only when no row already holds that name. Returns the new row id and also
     * stores it in d.id, or returns -1 when the name exists or no writable database was obtained;
     * in those cases d.id is left unchanged.
     */
    public static long addActivityType( Context con , ActivityTypeData d)
    {
        // quotes are doubled so the type can be used inside a SQL string literal
        String sf = String.format(" ACTIVITY_TYPE='%s'",String.valueOf(d.name).replace("'", "''"));
        int n = DbUtils.countRows(con, "workout.db","activity",sf);
        // A name already present is not inserted again, and the caller learns this from the -1.
        if (n!=0) return -1 ;

        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            ContentValues values = new ContentValues();

            values.put("ACTIVITY_TYPE", d.name);

            // insert returns the new ID, or -1 on an insert error, and that same value is both
            // stored in d.id and returned.
            d.id = db.insert("activity", null, values);
            dbHelper.close();
            db.close();
            return d.id;
        }
        return -1;
    }

    /**
     * add list of activity type
     */
    public static void addActivityTypes(Context con , ArrayList<ActivityTypeData> at_array )
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;
        String s;

        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            s = "insert into activity (ACTIVITY_TYPE) values(?)";
            Log.i("gpslogger_app","insert workout table :\r\n" + s);

            // One compiled statement is reused for every name inside a single transaction, so
            // either all rows are written or, if any execute throws, none of them are kept.
            SQLiteStatement stmt = db.compileStatement(s);
            db.beginTransaction();
            try
            {
                // Unlike addActivityType, no duplicate check is made here, and the new row ids are
                // not written back into the items. An empty list just commits an empty
                // transaction.
                for (int i=0;i<at_array.size() ; i++)
                {
                    ActivityTypeData d;
                    d = at_array.get(i);
                    stmt.clearBindings();       // must run before binding new values to stmt
                    stmt.bindString(1, d.name );

                    stmt.execute();
                }
                stmt.close();

                // All ok to commit
                db.setTransactionSuccessful();
            }
            finally
            {
                // Runs even when an insert throws, and without setTransactionSuccessful having run
                // it rolls back the whole batch.
                db.endTransaction();
            }

            dbHelper.close();
            db.close();

            return;
        }
    }

    /**
     * find the activity type id. if the activity type not found, insert new activity type and return its id
     */
    public static long getOrAddActivityType( Context con  ,SQLiteDatabase db, String type)
    {
        // An empty type gives -1 with no query and no insert.
        if (type.length()==0) return -1;
        // Uses the caller's db, which stays open. An existing row's ID is returned as it is;
        // otherwise a new row is inserted and its ID, or -1 if the insert fails, is returned.
        long id = findActivityTypeId(con, db , type);
        if (id!=-1) return id;

        ContentValues values = new ContentValues();
        values.put( "ACTIVITY_TYPE", type);

        return db.insert("activity", null, values);
    }

    /**
     * IF NOT EXISTS lets this run on every start and leaves an existing table and its rows as they
     * are.
     */
    public static void createTable(Context con)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        String create_activity = "CREATE TABLE IF NOT EXISTS activity(";
        create_activity += "ID INTEGER PRIMARY KEY AUTOINCREMENT, " ;
        create_activity += "ACTIVITY_TYPE TEXT" ;
        create_activity += ")" ;

        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            dbHelper.execSqlCmd(db, create_activity);
            dbHelper.close();
            db.close();
        }
    }


    /**
     * search for activity type and return the row id
     * @return - return row id . -1 for not found
     */
    private  static long findActivityTypeId( Context con  ,SQLiteDatabase db , String keyword)
    {
        String cmd="";

        cmd = "SELECT * FROM activity";

        String cond = " where ACTIVITY_TYPE=?";
        cmd = cmd + cond;

        // The keyword is bound as a parameter, so no quote doubling is needed here. If several
        // rows share the name, the first row SQLite returns gives the ID.
        Cursor c = db.rawQuery(cmd, new String[]{keyword});
        long t=-1;
        if (c.moveToFirst())
        {
            t = c.getLong(c.getColumnIndex("ID"));
        }
        c.close();

        return t;
    }

    /**
     * find activity type from id
     */
    public static String getActivityType(Context con , int id)
    {
        String cmd="";
        SQLiteDatabase db;
        WorkoutDbHelper dbHelper;
        Cursor c;
        String s = "";

        dbHelper = new WorkoutDbHelper(con, "workout.db" , null, 1);
        db = dbHelper.getReadableDatabase();
        if (db != null)
        {
            cmd = "SELECT * FROM activity";

            // id is an int, so the concatenation yields a clause such as where ID=7.
            cmd +=  " where ID=" + id ;

            c = db.rawQuery(cmd, null);
            if (c.moveToFirst())
            {
                s = c.getString(c.getColumnIndex("ACTIVITY_TYPE"));
            }
            c.close();
            dbHelper.close();
            db.close();
        }
        // An empty string comes back both when no row has this id and when no database was
        // obtained.
        return s;
    }

    /**
     * read all activity type strings
     */
    public static ArrayList<ActivityTypeData> getActivityTypes(Context con )
    {
        ArrayList<ActivityTypeData> at_array = new ArrayList<ActivityTypeData>();
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;
        Cursor c;

        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getReadableDatabase();
        if (db != null)
        {
            // There is no ORDER BY, so rows come in whatever order SQLite returns them; an empty
            // table gives an empty list.
            c = db.rawQuery("SELECT * FROM activity", null);
            if (c.moveToFirst())
            {
                do
                {
                    ActivityTypeData d;

                    d = new ActivityTypeData(
                        c.getLong( c.getColumnIndex("ID")),
                        c.getString( c.getColumnIndex("ACTIVITY_TYPE"))
                    );

                    at_array.add(d);

                } while (c.moveToNext());
            }
            c.close();
            dbHelper.close();
            db.close();
        }
        return at_array;
    }

    /**
     * update the ActivityType data in db
     */
    public static void updateActivityType( Context con , ActivityTypeData d)
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase db;

        dbHelper = new WorkoutDbHelper(con, "workout.db", null, 1);
        db = dbHelper.getWritableDatabase();
        if (db != null)
        {
            ContentValues values = new ContentValues();

            values.put("ACTIVITY_TYPE", d.name);

            // The row is matched by d.id; an id that matches no row changes nothing, and no error
            // is reported.
            db.update("activity", values, "ID=" + d.id ,null);
            dbHelper.close();
            db.close();
        }

    }
}
