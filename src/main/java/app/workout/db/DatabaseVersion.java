package app.workout.db;

import android.content.Context;

import com.norritec.data.TrackStats;

import java.util.ArrayList;

/**
 * Version numbers for the workout.db schema, each step adding one table.
 */
public class DatabaseVersion {

    static public int versionInitial = 1;   //initial tables
    static public int versionWorkout = 2;   //added workout table
    static public int versionPhoto = 3;     //added photo table
    static public int versionActivity = 4;  //added activity table
    static public int versionPlace = 5;     //added place table
    static public int versionPlacemark = 6; //added placemark table
    static public int versionLatest = 7;
    static public int versionCurrent = 7;   //current database version

    /**
     * Try to detect db version by checking tables and columns name
     * @param context
     * @return detected database version
     */
    static public int detectVersion(Context context)
    {
        int db_version = versionInitial;
        // The build table wins when it is present. A startTime of -1 means no build row was found;
        // otherwise pointCount holds the stored version.
        TrackStats ts = BuildTable.getBuildFromFile(context, "workout.db");     //check version from build table
        if (ts.startTime!=-1)
        {
            return ts.pointCount;   //version stored in build table
        }
        // Otherwise markers are tested newest first, so the highest version whose table exists is
        // returned. Version 7 is reported only through the build table.
        int count;
        count=DatabaseVersion.containsName(DbUtils.listTables(context,"workout.db"),"placemark");
        if (count==1)
        {
            return versionPlacemark;
        }
        count=DatabaseVersion.containsName(DbUtils.listTables(context,"workout.db"),"place");
        if (count==1)
        {
            return versionPlace;
        }
        count=DatabaseVersion.containsName(DbUtils.listTables(context,"workout.db"),"activity");
        if (count==1)
        {
            return versionActivity;
        }
        // Version 3 needs all five photo columns. A missing photo table gives a count of 0.
        ArrayList<String> photo_table = DbUtils.listColumns(context,"workout.db","photo");
        count=0;
        count+=DatabaseVersion.containsName(photo_table,"DATETIME");
        count+=DatabaseVersion.containsName(photo_table,"LAT");
        count+=DatabaseVersion.containsName(photo_table,"N_S");
        count+=DatabaseVersion.containsName(photo_table,"LNG");
        count+=DatabaseVersion.containsName(photo_table,"E_W");
        if (count==5)
        {
            return versionPhoto;
        }
        count=DatabaseVersion.containsName(DbUtils.listTables(context,"workout.db"),"workout");
        if (count==1)
        {
            return versionWorkout;
        }

        // When nothing matches, the database is treated as the initial schema.
        return db_version;
    }

    /**
     * Return 1 if the list contains the name (case-insensitive), else 0
     * @param names
     * @param name
     * @return 1 if found, 0 otherwise
     */
    static public int containsName(ArrayList<String> names, String name)
    {
        // Returns an int so that several results can be summed. It is used for table names and
        // column names alike.
        for (int i=0;i<names.size();i++)
        {
            if (names.get(i).compareToIgnoreCase(name)==0)
            {
                return 1;
            }
        }
        return 0;
    }

}
