/*
 * Builds a fixed test session for the export tests. seed creates workout.db if it is missing and
 * inserts a complete summary row. It then adds five track points, two NMEA sentences and one
 * placemark under the new summary id, and returns that id. The constants describe the expected
 * content, so the tests can compare exported files against them.
 */
package com.norritec.act_export;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.data.NMEAData;
import com.norritec.data.PlacemarkData;
import com.norritec.data.SummaryData;
import com.norritec.act_history.HistorySeed;
import com.norritec.data.WorkoutData;

import java.util.ArrayList;

import app.workout.db.PlacemarkTable;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbHelper;

/**
 * Test seed: workout.db as HistorySeed.createDb makes it, then one
 * saved session of 5 points 500 m apart northwards (10 s apart), 2 NMEA sentences and one
 * placemark whose name needs XML escaping.
 */
public class SavedSession {
    public static final long T0 = 1714555800000L;     // 2024-05-01 09:30:00 UTC
    /**
     * Latitudes 0.0045 degrees apart, about 500 m each, which adds up to the 2.0 km set as the
     * distance.
     */
    public static final double[] LAT = {47.0, 47.0045, 47.009, 47.0135, 47.018};
    public static final double LNG = 8.5;
    public static final String[] NMEA = {"$GPGGA,093000,4700.000,N,00830.000,E*00\r\n", "$GPRMC,093010,A*01\r\n"};
    /**
     * Contains an ampersand, quotes and angle brackets, so the XML writers must escape it.
     */
    public static final String PLACEMARK = "Hut & \"Bridge\" <2>";

    public static int seed(Context ctx, long t0) {
        // Only the first call builds the schema; later calls add sessions to the same file.
        if (!ctx.getDatabasePath("workout.db").exists()) HistorySeed.createDb(ctx);
        SummaryData s = new SummaryData(t0);
        s.duration = 40;
        s.distance = 2.0;
        s.workoutSize = LAT.length;
        s.hasNmea = true;
        s.nmeaSize = NMEA.length;
        s.complete = true;
        // s.id, read after the insert, links the point, NMEA and placemark rows to this session.
        SummaryDao.insertSummary(ctx, s);

        ArrayList<WorkoutData> points = new ArrayList<>();
        ArrayList<NMEAData> sentences = new ArrayList<>();
        for (int i = 0; i < LAT.length; i++) {
            WorkoutData w = new WorkoutData();
            // Points are 10 s apart, climb 10 m each from 400 m, and carry 0.5 i as the running
            // distance; for example, point 4 is at t0 + 40 s, 440 m and 2.0.
            w.setFull(t0 + i * 10000L, LAT[i], LNG, 400 + 10 * i, 0, 180, 0.5 * i);
            points.add(w);
        }
        // Each sentence gets the time of the matching point: t0, then t0 + 10 s.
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
