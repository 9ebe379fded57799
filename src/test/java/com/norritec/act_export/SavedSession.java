package com.norritec.act_export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.content.FileProvider;

import com.norritec.data.NMEAData;
import com.norritec.data.PlacemarkData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.workout.db.BuildTable;
import app.workout.db.ColumnAdder;
import app.workout.db.DbUpgradeV4ToV5;
import app.workout.db.DbUpgradeV5ToV6;
import app.workout.db.DbUpgradeV6ToV7;
import app.workout.db.PlacemarkTable;
import app.workout.db.SummaryDao;
import app.workout.db.V1ToV2Migration;
import app.workout.db.V2ToV3Migration;
import app.workout.db.V3ToV4Migration;
import app.workout.db.WorkoutDbHelper;

/**
 * Test seed: workout.db brought to the current version as the app does on a new file, then one
 * saved session of 5 points 500 m apart northwards (10 s apart), 2 NMEA sentences and one
 * placemark whose name needs XML escaping.
 */
public class SavedSession {
    public static final long T0 = 1714555800000L;     // 2024-05-01 09:30:00 UTC
    public static final double[] LAT = {47.0, 47.0045, 47.009, 47.0135, 47.018};
    public static final double LNG = 8.5;
    public static final String[] NMEA = {"$GPGGA,093000,4700.000,N,00830.000,E*00\r\n", "$GPRMC,093010,A*01\r\n"};
    public static final String PLACEMARK = "Hut & \"Bridge\" <2>";

    /**
     * FileProvider keeps its roots in a static cache for the whole sandbox, while each test gets a
     * new files folder: forget the roots of earlier tests.
     */
    public static void resetFileProvider() {
        try {
            Field f = FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The steps DbMigrationTask runs on a new workout.db, then the columns DbOptimizeTask adds. */
    static void migrate(Context ctx) {
        BuildTable.createTable(ctx);
        new V1ToV2Migration(ctx).migrate();
        new V2ToV3Migration(ctx).addPhotoColumns();
        new V3ToV4Migration(ctx).migrate();
        new DbUpgradeV4ToV5(ctx).execute();
        new DbUpgradeV5ToV6(ctx).execute();
        new DbUpgradeV6ToV7(ctx).execute();
        for (String col : new String[]{"NMEA integer", "WORKOUT_SIZE integer", "NMEA_SIZE integer"})
            ColumnAdder.addColumn(ctx, "workout.db", "summary", col);
    }

    public static int seed(Context ctx, long t0) {
        if (!ctx.getDatabasePath("workout.db").exists()) migrate(ctx);
        SummaryData s = new SummaryData(t0);
        s.duration = 40;
        s.distance = 2.0;
        s.workoutSize = LAT.length;
        s.hasNmea = true;
        s.nmeaSize = NMEA.length;
        s.complete = true;
        SummaryDao.insertSummary(ctx, s);

        ArrayList<WorkoutData> points = new ArrayList<>();
        ArrayList<NMEAData> sentences = new ArrayList<>();
        for (int i = 0; i < LAT.length; i++) {
            WorkoutData w = new WorkoutData();
            w.setFull(t0 + i * 10000L, LAT[i], LNG, 400 + 10 * i, 0, 180, 0.5 * i);
            points.add(w);
        }
        for (int i = 0; i < NMEA.length; i++) sentences.add(new NMEAData(t0 + i * 10000L, NMEA[i]));
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        SummaryDao.insertWorkoutPoints(ctx, db, points, s.id);
        SummaryDao.insertNmeaData(ctx, db, sentences, s.id);
        PlacemarkData pm = new PlacemarkData(47.005, 8.501, 0);
        pm.setName(PLACEMARK);
        pm.setSummaryId(s.id);
        PlacemarkTable.addPlacemark(helper, db, pm);
        helper.close();
        return s.id;
    }
}
