/*
 * Runs MainActivity in Robolectric and checks the database it leaves: a fresh install and a
 * version 1 file must both end at build 7 with the full schema, the six default activity types
 * and, for old data, sessions moved out of per-session tables. Helpers open workout.db directly
 * and count rows or list columns with raw SQL.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;

import com.norritec.gpsloggerlite.MainActivity;
import com.norritec.gpsloggerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The upgrade MainActivity runs on resume: DbMigrationTask, then (from its listener) DbOptimizeTask.
 */
@RunWith(RobolectricTestRunner.class)
public class DbMigrationTaskTest {
    /**
     * The Robolectric application; each test starts with its own empty app data.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Drops the inline executor override so it does not carry into other tests.
        ShadowPausedAsyncTask.reset();
    }

    /** starts MainActivity as the launcher does and lets both tasks finish */
    private void resumeMain() {
        // AsyncTask background work now runs inline on the calling thread; results posted to the
        // main looper still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A location feature and an enabled "gps" provider, so MainActivity's setup sees a
        // GPS-capable device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", true);
        // setup() drives the activity through create, start and resume.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs queued main-thread work, such as onPostExecute and the listener that starts the
        // next task, until none is left.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SQLiteDatabase open(Context c) {
        // Opens the file the migration wrote, read-write, without any helper's upgrade logic.
        return SQLiteDatabase.openDatabase(c.getDatabasePath("workout.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        ArrayList<String> list = new ArrayList<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) list.add(c.getString(1).toUpperCase());
        c.close();
        return list;
    }

    private static long count(SQLiteDatabase db, String sql) {
        // Reads the first column of the first row; the query must return a row, as count(*) always
        // does.
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        long n = c.getLong(0);
        c.close();
        return n;
    }

    private static void assertVersion7WithAllColumns(Context ctx, SQLiteDatabase db) {
        // The build table's first row must hold 7.
        assertEquals(7, count(db, "SELECT BUILD_NUM FROM build LIMIT 1"));
        // Each row lists a table name and then the columns it must have; extra columns are
        // allowed.
        String[][] schema = {
                {"summary", "ID", "STARTTIME_MS", "STARTTIME", "DURATION", "DISTANCE", "AVG_SPEED", "ELEVATION_GAIN",
                        "ELEVATION_LOSS", "CALORIE", "SPORTTYPE", "GMAP", "NOTE", "GMAP_L", "NMEA", "WORKOUT_SIZE",
                        "NMEA_SIZE", "PLACE_ID_START", "PLACE_ID_END", "COMPLETE"},
                {"workout", "ID", "SUMMARY_ID", "TIMESTAMP", "LATITUDE", "LONGITUDE", "ALTIUDE", "SPEED", "DISTANCE", "HR"},
                {"nmea", "ID", "SUMMARY_ID", "TIMESTAMP", "SENTENCE"},
                {"photo", "ID", "SUMMARY_ID", "PHOTO", "THUNMNAIL", "ORIENTATION", "PHOTO_M", "DATETIME", "LAT", "N_S", "LNG", "E_W"},
                {"photo_name", "ID", "SUMMARY_ID", "PHOTO_NAME"},
                {"activity", "ID", "ACTIVITY_TYPE"},
                {"place", "ID", "PLACE"},
                {"placemark", "ID", "SUMMARY_ID", "LAT", "LNG", "ALT", "NAME"},
                {"build", "ID", "BUILD_NUM"}};
        for (String[] t : schema) {
            List<String> cols = columns(db, t[0]);
            for (int i = 1; i < t.length; i++) {
                assertTrue(t[0] + "." + t[i] + " in " + cols, cols.contains(t[i]));
            }
        }
        List<String> types = new ArrayList<>();
        // Ordered by ID, so the six types must have been inserted in this order.
        Cursor c = db.rawQuery("SELECT ACTIVITY_TYPE FROM activity ORDER BY ID", null);
        while (c.moveToNext()) types.add(c.getString(0));
        c.close();
        // Compared with the app's string resources, so the check follows the current locale.
        assertEquals(Arrays.asList(ctx.getString(R.string.ACT_RUNNING), ctx.getString(R.string.ACT_WALKING),
                ctx.getString(R.string.ACT_BIKING), ctx.getString(R.string.ACT_DRIVING),
                ctx.getString(R.string.ACT_SKIING), ctx.getString(R.string.ACT_SNOW_BOARDING)), types);
    }

    @Test
    public void freshInstallIsUpgradedToVersion7() {
        // Precondition: no database exists before MainActivity runs.
        assertFalse(app.getDatabasePath("workout.db").exists());
        resumeMain();
        SQLiteDatabase db = open(app);
        assertVersion7WithAllColumns(app, db);
        // A fresh install has the full schema but no sessions.
        assertEquals(0, count(db, "SELECT count(*) FROM summary"));
        db.close();
    }

    @Test
    public void version1TablesAreMovedAndUpgradedToVersion7() {
        // version 1: summary with its base columns, and per session a workout_<STARTTIME> and nmea_<STARTTIME> table
        SQLiteDatabase db = app.openOrCreateDatabase("workout.db", Context.MODE_PRIVATE, null);
        // Version 1 summary lacks every column after SPORTTYPE; the migration has to add them.
        db.execSQL("CREATE TABLE summary(ID INTEGER PRIMARY KEY AUTOINCREMENT, STARTTIME_MS INTEGER, STARTTIME TEXT, DURATION DOUBLE,"
                + " DISTANCE DOUBLE, AVG_SPEED DOUBLE, ELEVATION_GAIN DOUBLE, ELEVATION_LOSS DOUBLE, CALORIE DOUBLE, SPORTTYPE INTEGER)");
        String[] starts = {"20150102030405", "20150203040506"};
        for (int s = 0; s < 2; s++) {
            // Session s gets distance 1.5 × (s + 1), so 1.5 and 3.0, which are checked after the
            // move.
            db.execSQL("INSERT INTO summary(STARTTIME_MS, STARTTIME, DURATION, DISTANCE, SPORTTYPE) VALUES(?,?,?,?,0)",
                    new Object[]{1420167845000L + s, starts[s], 60.0 * (s + 1), 1.5 * (s + 1)});
            db.execSQL("CREATE TABLE workout_" + starts[s] + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, TIMESTAMP DOUBLE,"
                    + " LATITUDE DOUBLE, LONGITUDE DOUBLE, ALTIUDE DOUBLE, SPEED DOUBLE, DISTANCE DOUBLE)");
            db.execSQL("CREATE TABLE nmea_" + starts[s] + "(ID INTEGER PRIMARY KEY AUTOINCREMENT, TIMESTAMP DOUBLE, SENTENCE TEXT)");
            // Session 0 gets 3 points and session 1 gets 2; point i has latitude 22.3 + s + 0.001
            // × i and altitude 10 + i.
            for (int i = 0; i < 3 - s; i++) {
                db.execSQL("INSERT INTO workout_" + starts[s] + "(TIMESTAMP, LATITUDE, LONGITUDE, ALTIUDE, SPEED, DISTANCE)"
                        + " VALUES(?,?,?,?,?,?)", new Object[]{1420167845000L + 1000 * i, 22.3 + s + 0.001 * i, 114.1, 10.0 + i, 3.6, 0.01 * i});
            }
        }
        // Only session 0 has NMEA sentences; session 1's table is left empty.
        db.execSQL("INSERT INTO nmea_" + starts[0] + "(TIMESTAMP, SENTENCE) VALUES(1420167845000, '$GPGGA,1')");
        db.execSQL("INSERT INTO nmea_" + starts[0] + "(TIMESTAMP, SENTENCE) VALUES(1420167846000, '$GPGGA,2')");
        // Closed so MainActivity opens the file itself.
        db.close();

        resumeMain();

        db = open(app);
        assertVersion7WithAllColumns(app, db);
        // The underscore is escaped so LIKE matches a literal "workout_" or "nmea_" prefix; 0
        // means every per-session table was dropped.
        assertEquals(0, count(db, "SELECT count(*) FROM sqlite_master WHERE name LIKE 'workout\\_%' ESCAPE '\\' OR name LIKE 'nmea\\_%' ESCAPE '\\'"));
        // STARTTIME strings sort as dates, so row 0 is session 0.
        Cursor c = db.rawQuery("SELECT ID, DISTANCE, NMEA, WORKOUT_SIZE, NMEA_SIZE, COMPLETE, PLACE_ID_START, PLACE_ID_END"
                + " FROM summary ORDER BY STARTTIME", null);
        // Session 0: 3 points and 2 sentences, so NMEA 1; session 1: 2 points and none, so NMEA 0.
        long[][] expected = {{1, 3, 2}, {0, 2, 0}};    // NMEA, WORKOUT_SIZE, NMEA_SIZE
        for (int s = 0; s < 2; s++) {
            assertTrue(c.moveToNext());
            int id = c.getInt(0);
            assertEquals(1.5 * (s + 1), c.getDouble(1), 1e-9);
            assertEquals(expected[s][0], c.getLong(2));
            assertEquals(expected[s][1], c.getLong(3));
            assertEquals(expected[s][2], c.getLong(4));
            // Migrated sessions are expected to be marked COMPLETE = 1 and to have -1 in both
            // place columns.
            assertEquals(1, c.getLong(5));
            assertEquals(-1, c.getLong(6));
            assertEquals(-1, c.getLong(7));
            // Sizes in summary must match the rows actually moved under this SUMMARY_ID.
            assertEquals(expected[s][1], count(db, "SELECT count(*) FROM workout WHERE SUMMARY_ID=" + id));
            assertEquals(expected[s][2], count(db, "SELECT count(*) FROM nmea WHERE SUMMARY_ID=" + id));
            // Point i = 1 of each session (latitude 22.301 + s, altitude 11, timestamp +1000) must
            // survive the move unchanged.
            assertEquals(1, count(db, "SELECT count(*) FROM workout WHERE SUMMARY_ID=" + id
                    + " AND abs(LATITUDE-" + (22.301 + s) + ")<1e-9 AND ALTIUDE=11 AND TIMESTAMP=1420167846000"));
        }
        c.close();
        // The second sentence keeps both its text and its timestamp.
        assertEquals(1, count(db, "SELECT count(*) FROM nmea WHERE SENTENCE='$GPGGA,2' AND TIMESTAMP=1420167846000"));
        db.close();
    }
}
