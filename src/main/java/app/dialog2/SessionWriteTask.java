/*
 * Fills the session_tmp.db database with synthetic workouts on a background thread while a
 * progress dialog that cannot be cancelled is shown. For each iteration, doInBackground runs a
 * fixed sequence. generatePoints builds a random walk of points one second apart. saveSummary
 * inserts a summary row and keeps its id in summaryId. finishSummary derives speed, distance and
 * totals, updates that row and writes one workout row per point. generateNmea optionally adds five
 * canned NMEA sentences per point. The shared points list and summaryId carry state between these
 * steps, so their order must be kept.
 */
package app.dialog2;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import app.workout.db.WorkoutDbHelper;

import com.norritec.data.CGPSPoint;
import com.norritec.gpsloggerlite.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class SessionWriteTask extends AsyncTask<String, Integer, Void> {
    Context context;
    ProgressDialog progressDialog;
    /**
     * Points of the current iteration. generatePoints refills the list, saveSummary and
     * finishSummary read it, and finishSummary fills in speed and distance before
     * insertWorkoutRows writes the points.
     */
    ArrayList<CGPSPoint> points = new ArrayList<CGPSPoint>();
    /**
     * Number of synthetic workouts one run writes; zero makes doInBackground close the database
     * without writing anything.
     */
    long iterations;
    /**
     * Current iteration number; it is set in the background loop and read on the UI thread only to
     * build the progress message.
     */
    long index;

    String sessionName = "";
    WorkoutDbHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Row id of the summary being filled; -1 makes upsertSummary insert a row, and any other value
     * makes it update the row with that ID.
     */
    int summaryId = -1;
    /**
     * Points per workout, stored as WORKOUT_SIZE; when includeNmea is set, five times this value
     * is stored as NMEA_SIZE, matching the five sentences generateNmea writes per point.
     */
    long pointCount;
    boolean includeNmea;


    public interface ResultListener {
        void onResult(String result, int n);
    }

    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public SessionWriteTask(Context context, long iterations, long pointCount, boolean includeNmea) {
        this.context = context;
        this.iterations = iterations;
        this.pointCount = pointCount;
        this.includeNmea = includeNmea;
        progressDialog = new ProgressDialog(context);
    }

    /**
     * Inserts every sentence through one compiled statement inside one transaction, each tagged
     * with summaryId and the current clock time; if execute throws, endTransaction runs without
     * setTransactionSuccessful, so none of the batch is kept.
     */
    private void insertNmea(ArrayList<String> sentences) {
        String sql = "insert into nmea (\tSUMMARY_ID, TIMESTAMP ,SENTENCE) values(?,?,?)";
        SQLiteStatement stmt = database.compileStatement(sql);
        database.beginTransaction();
        try {
            for (int i = 0; i < sentences.size(); i++) {
                stmt.clearBindings();
                stmt.bindLong(1, summaryId);
                stmt.bindDouble(2, System.currentTimeMillis());
                stmt.bindString(3, sentences.get(i));
                stmt.execute();
            }
            stmt.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Writes one workout row per point of the shared list under summary_id inside a single
     * transaction, so the whole workout is committed or none of it is. Progress is published at
     * rows 0, 1000, 2000 and so on, which keeps UI updates rare for long lists.
     */
    private void insertWorkoutRows(int summary_id) {
        String sql = "insert into workout (\tSUMMARY_ID, TIMESTAMP ,LATITUDE,LONGITUDE,ALTIUDE,SPEED,DISTANCE) values(?,?,?,?,?,?,?)";
        SQLiteStatement stmt = database.compileStatement(sql);
        database.beginTransaction();
        try {
            for (int i = 0; i < points.size(); i++) {
                CGPSPoint point = points.get(i);
                stmt.clearBindings();
                stmt.bindLong(1, summary_id);
                stmt.bindDouble(2, point.time);
                stmt.bindDouble(3, point.latitude);
                stmt.bindDouble(4, point.longitude);
                stmt.bindDouble(5, point.altitude);
                stmt.bindDouble(6, point.speed);
                stmt.bindDouble(7, point.distance);
                stmt.execute();
                if (i % 1000 == 0)
                    publishProgress(i);
            }
            stmt.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Inserts a new summary row for the current points with zeroed totals and empty text fields,
     * named after the first point's time formatted as yyyyMMddHHmmss. Setting summaryId to -1
     * first forces the insert path, and the returned row id is kept for finishSummary and
     * generateNmea. points must not be empty.
     */
    private void saveSummary() {
        summaryId = -1;
        CGPSPoint point = points.get(0);
        SimpleDateFormat sdf_isodatetime = new SimpleDateFormat("yyyyMMddHHmmss");
        sessionName = sdf_isodatetime.format(point.time);
        summaryId = (int) upsertSummary(summaryId, point.time, sessionName,
                0, 0, 0, 0, 0, 0, 0, "", "","",
                includeNmea, pointCount, includeNmea ? pointCount * 5 : 0);
    }

    /**
     * Writes one summary record from the given values and returns the new row id when summaryId is
     * -1, or the given id otherwise; with no open database it returns -1 without writing.
     */
    private long upsertSummary(int summaryId, long starttime_ms, String session_name,
                               double duration, double dist, double speed,
                               double ascent, double descent, double calorie,
                               int sport_type, String picture_name, String note,
                               String thumbnail,
                               boolean has_nmea, long workout_size, long nmea_size) {
        double fval;
        int ival;

        if (database == null) return -1;

        // Speed is rounded to one decimal and distance to three by adding 0.5 and truncating. For
        // example, speed 12.345 becomes 123.95, then 123, then 12.3, and distance 1.23456 becomes
        // 1235.06, then 1235, then 1.235.
        fval = speed * 10.0;
        ival = (int) (fval + 0.5);
        speed = ival / 10.0;
        fval = dist * 1000.0;
        ival = (int) (fval + 0.5);
        dist = ival / 1000.0;

        ContentValues values = new ContentValues();
        values.put("STARTTIME_MS", starttime_ms);
        values.put("STARTTIME", session_name);
        values.put("DURATION", duration);
        values.put("DISTANCE", dist);
        values.put("AVG_SPEED", speed);
        values.put("ELEVATION_GAIN", ascent);
        values.put("ELEVATION_LOSS", descent);
        values.put("CALORIE", calorie);
        values.put("SPORTTYPE", sport_type);
        values.put("GMAP", picture_name);
        values.put("NOTE", note);
        values.put("GMAP_L", thumbnail);
        values.put("NMEA", has_nmea);
        values.put("WORKOUT_SIZE", (int)workout_size);
        values.put("NMEA_SIZE", (int)nmea_size);

        if (summaryId == -1) {
            // new record
            return database.insert("summary", null, values);
        } else {
            database.update("summary", values, "ID=" + summaryId, null);
        }
        return summaryId;
    }


    /**
     * Adds five fixed sentences per point, pointCount times, and flushes them to insertNmea
     * whenever the buffer size reaches a multiple of 1000, which is every 200 points. For
     * pointCount 450, two batches of 1000 sentences are written at points 200 and 400, and the
     * last 250 sentences are written after the loop.
     */
    public void generateNmea() {
        String sample[] = {
                "$GPGSA,A,1,,,,,,,,,,,,,,,*1E\r\n",
                "$GNGSA,A,1,,,,,,,,,,,,,,,*00\r\n",
                "$GPGSV,3,1,11,21,45,157,19,02,00,032,,05,12,057,,09,05,337,*7E\r\n",
                "$GPGSV,3,2,11,16,23,292,,20,03,019,,23,11,309,,25,24,113,*77\r\n",
                "$GPGSV,3,3,11,27,02,244,,29,48,064,,31,50,210,*4D\r\n"
        };

        ArrayList<String> sentences = new ArrayList<>();
        for (int i = 0; i < pointCount; i++) {
            sentences.add(sample[0]);
            sentences.add(sample[1]);
            sentences.add(sample[2]);
            sentences.add(sample[3]);
            sentences.add(sample[4]);
            if (sentences.size() % 1000 == 0) {
                insertNmea(sentences);
                sentences.clear();
            }
        }
        if (sentences.size() != 0) {
            insertNmea(sentences);
            sentences.clear();
        }
    }

    /**
     * Builds size points as a random walk starting at the current clock time. Each step moves
     * latitude and longitude independently by 0 to 999 ten-millionths of a degree, in a random
     * direction, from the previous point. Altitude is 0 and times are one second apart; speed and
     * distance are left for finishSummary.
     */
    public void generatePoints(long size) {
        points.clear();
        Random rand = new Random(System.currentTimeMillis());
        long timestamp = System.currentTimeMillis();
        double lat = 22.3927425;
        double lng = 113.9762127;

        for (int i = 0; i < size; i++) {
            CGPSPoint p = new CGPSPoint(context);
            int sign;

            p.time = timestamp;

            sign = (rand.nextInt(2) == 1) ? 1 : -1;
            p.latitude = lat + sign * (rand.nextInt(1000) / 10000000d);
            sign = (rand.nextInt(2) == 1) ? 1 : -1;
            p.longitude = lng + sign * (rand.nextInt(1000) / 10000000d);
            p.altitude = 0;

            points.add(p);
            lat = p.latitude;
            lng = p.longitude;
            timestamp += 1000;  // 1 sec
        }
    }

    /**
     * call back run on UI thread
     */
    @Override
    protected void onPreExecute() {
        progressDialog.setTitle(context.getString(R.string.SAVING) + "...");
        progressDialog.setMessage("");
        // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Opens session_tmp.db, writes one complete synthetic workout per iteration in the order its
     * steps depend on, then closes the database. A zero iterations or pointCount writes nothing,
     * which also keeps saveSummary and finishSummary from reading the first point of an empty
     * list.
     */
    @Override
    protected Void doInBackground(String... params) {
        dbHelper = new WorkoutDbHelper(context, "session_tmp.db", null, 1);
        database = dbHelper.getWritableDatabase();
        if (dbHelper == null) return null;
        if (database == null) return null;
        if (iterations == 0 || pointCount == 0) {
            database.close();
            dbHelper.close();
            return null;
        }

        for (long i = 0; i < iterations; i++) {
            index = i;
            generatePoints(pointCount);
            saveSummary();
            finishSummary();
            if (includeNmea) generateNmea();
        }

        database.close();
        dbHelper.close();

        return null;
    }


    /**
     * Sets speed and cumulative distance on each point, sums ascent and descent, and computes
     * duration and average speed. It then updates the row saveSummary created, with these totals
     * and a randomly chosen map and thumbnail file name, and writes the workout rows. saveSummary
     * must run first so that summaryId names an existing row.
     */
    protected void finishSummary() {
        double duration = 0;
        double cum_dist = 0;
        double speed, altitude_prev, fval, altitude_gain = 0;
        double altitude_loss = 0;
        long time_prev = 0;
        double lat_prev = 0, lng_prev = 0;


        int n = points.size();
        int ival;
        SimpleDateFormat sdf_isodatetime = new SimpleDateFormat("yyyyMMddHHmmss");

        // set speed and total distance to database
        altitude_prev = 0;
        CGPSPoint p = points.get(0);

        String session_name = sdf_isodatetime.format(p.time);

        for (int i = 0; i < n; i++) {
            p = points.get(i);
            double a = p.altitude;
            // Negative altitudes count as 0 in the ascent and descent sums.
            if (a < 0) a = 0;
            // The first point is its own predecessor, so its step distance is 0 and equal times
            // make its speed 0.
            if (i == 0) {
                time_prev = p.time;
                lat_prev = p.latitude;
                lng_prev = p.longitude;
                altitude_prev = a;
            }
            // The step length is treated as metres: times 1000 over the milliseconds between
            // points gives metres per second, and divided by 1000 it adds kilometres to the
            // running total.
            fval = p.distanceTo(lat_prev, lng_prev, p.latitude, p.longitude);
            if (time_prev == p.time) {
                speed = 0;
            } else {
                speed = fval * 1000.0 / (p.time - time_prev);
            }

            double dist = cum_dist + fval / 1000.0;

            // if altitude_diff >0, add to ascent
            // else add to descent
            double altitude_diff = a - altitude_prev;
            // Any difference that is not positive goes into altitude_loss, so that total is zero
            // or negative; with the flat points from generatePoints, both totals stay 0.
            if (altitude_diff > 0) {
                altitude_gain += altitude_diff;
            } else {
                altitude_loss += altitude_diff;
            }


            // Example: 10 m in 1000 ms is 10 m/s; times 3.6 gives 36 km/h, times 10 plus 0.5
            // truncates to 360, stored as 36.0.
            ival = (int) (speed * 3.6 * 10.0 + 0.5);
            p.speed = ival / 10.0;      // km/h, 1 digit
            ival = (int) (dist * 1000.0 + 0.5);
            p.distance = ival / 1000.0;
            // The running total continues from the rounded distance, so each point's rounding
            // carries into the next.
            cum_dist = p.distance;

            points.set(i, p);
            lat_prev = p.latitude;
            lng_prev = p.longitude;
            altitude_prev = a;
            time_prev = p.time;
        }

        p = points.get(0);
        double avg_speed = 0;

        // With one point the duration is 0, and this branch keeps the average from dividing by
        // zero. Otherwise kilometres times 3600 over seconds gives km/h; for example, 0.5 km over
        // 100 s is 18 km/h.
        if (points.size() == 1) {
            duration = 0;
            avg_speed = 0;
        } else {
            p = points.get(points.size() - 1);
            duration = (p.time - points.get(0).time) / 1000.0;
            avg_speed = cum_dist * 3600.0 / duration;
        }

        String pic_file_name[] = {
                "JPEG_20150328_152504_238393394.jpg",
                "JPEG_20150328_154101_-1809755464.jpg",
                "JPEG_20150329_174834_238393394.jpg",
        };
        String pic_L_file_name[] = {
                "JPEG_20150328_152504_1702915037.jpg",
                "JPEG_20150328_154101_443209494.jpg",
                "JPEG_20150329_174834_1702915037.jpg",
        };
        Random rand = new Random(System.currentTimeMillis());

        // summaryId is no longer -1 here, so this call updates the existing row instead of
        // inserting.
        upsertSummary(summaryId, points.get(0).time,
                session_name, duration, cum_dist, avg_speed, altitude_gain,
                altitude_loss, 0, 0, pic_file_name[rand.nextInt(3)], "", pic_L_file_name[rand.nextInt(3)],
                includeNmea, pointCount, includeNmea ? pointCount * 5 : 0);

        insertWorkoutRows(summaryId);
    }

    /**
     * Runs on the UI thread after the loop; it closes the dialog if it is showing and reports to
     * the listener with fixed values, so setListener must be called before the task runs.
     */
    @Override
    protected void onPostExecute(Void result) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // notify the listener on UI thread
        listener.onResult("abc", 123);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Shows the current workout number and the last row index passed to publishProgress, which
        // is a multiple of 1000.
        progressDialog.setMessage("workout=" + index + " data points=" + progress[0]);
    }
}
