/*
 * Finishes saving a recorded session into workout.db on a background thread, while the caller's
 * progress dialog shows the percentage of workout rows processed. doInBackground loads the
 * incomplete summary, optionally copies session_tmp.db for debugging, requests a map snapshot and
 * updates the summary with sport type, map file names, note and row counts. It then saves start
 * and end places, recomputes speed and distance for every workout row page by page, links the
 * places, stores photos as JPEG blobs and marks the summary complete. SummaryDao.updateSummary
 * rewrites the one shared summary object several times, so each field set on it carries into later
 * writes.
 */
package app.dialog2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import app.workout.db.ActivityTable;
import app.workout.db.DbUtils;
import app.workout.db.PhotoNameTable;
import app.workout.db.PlaceTable;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbHelper;
import app.workout.db.WorkoutTable;

import com.google.android.gms.maps.GoogleMap;
import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.NMEAData;
import com.norritec.data.PlaceData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.BitmapLoader;
import com.norritec.misc.ExifReader;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * class to perform saving process
 * <pre>
 * a) update summary table
 * b) update place table
 * c) update workout table
 * d) write photo table
 * </pre>
 */
public class WorkoutWriteTask extends AsyncTask<String, Integer, Void> {
    ArrayList<CGPSPoint> points = new ArrayList<CGPSPoint>();
    ArrayList<NMEAData> nmeaData = new ArrayList<>();
    /**
     * Summary of the session being saved, loaded in doInBackground; each step edits this one
     * object, and summaryId holds its id narrowed to int.
     */
    SummaryData summary;
    CGPSPoint_cum cumulative;
    WorkoutDbHelper workoutHelper, sessionHelper;
    SQLiteDatabase database, sessionDatabase;
    PlaceData startPlace, endPlace;

    /**
     * onPreExecute sets startTime and onPostExecute sets elapsedMs; totalCount and copiedCount are
     * the workout rows found and processed, which give the progress percentage.
     */
    long startTime, elapsedMs, totalCount, copiedCount;

    Context context;
    Activity activity;
    ProgressDialog progressDialog;

    String gmapPath, gmapLargePath;
    GoogleMap map;
    SummaryData summaryInput;
    String note;
    int delayMs;
    /**
     * Rows read per page in copyWorkouts. For example, 300 rows are read as pages of 120, 120 and
     * 60, and then an empty page ends the loop.
     */
    int pageSize = 120;
    private OnSavedListener callback;

    int summaryId = -1;
    /**
     * Photo file names; writePhotos replaces the constructor's list with names read from the
     * database, and onPostExecute media-scans whichever list remains.
     */
    ArrayList<String> photoPaths = new ArrayList<>();
    String sportTypeName, startPlaceName, endPlaceName;

    public interface OnSavedListener {
        void onSaved(String result, int n);
    }


    public WorkoutWriteTask(Context context, Activity activity, ProgressDialog progressDialog,
                            ArrayList<CGPSPoint> points, ArrayList<NMEAData> nmeaData,
                            String gmapPath, String gmapLargePath, SummaryData summaryInput,
                            String note, ArrayList<String> photoPaths,
                            int delayMs, GoogleMap map, CGPSPoint_cum cumulative, int pageSize,
                            String sportTypeName, String startPlaceName, String endPlaceName) {
        this.context = context;
        this.activity = activity;
        // The caller's dialog; this task sets its title and message, shows it and later dismisses
        // it.
        this.progressDialog = progressDialog;
        this.points = points;
        this.nmeaData = nmeaData;
        this.gmapPath = gmapPath;
        this.gmapLargePath = gmapLargePath;
        this.summaryInput = summaryInput;
        this.note = note;
        this.photoPaths = photoPaths;
        this.delayMs = delayMs;
        this.map = map;
        this.cumulative = cumulative;
        this.sportTypeName = sportTypeName;
        this.startPlaceName = startPlaceName;
        this.endPlaceName = endPlaceName;
    }

    /**
     * update the summary record with map file names, note and row counts
     */
    private void updateSummary() {
        SummaryData s = summary;
        // The sport type id comes from ActivityTable for sportTypeName, narrowed to int.
        s.sportType = (int) ActivityTable.getOrAddActivityType(context, database, sportTypeName);

        s.gmap = GeneralUtils.getFileName(gmapPath);
        s.gmapL = GeneralUtils.getFileName(gmapLargePath);
        s.note = note;

        // Row counts come from the database rather than the input lists, so WORKOUT_SIZE and
        // NMEA_SIZE match the rows stored under this summary id; hasNmea is true exactly when at
        // least one nmea row exists.
        int workout_size = (int) DbUtils.countRowsIn(context, database, "workout",
                " where summary_id=" + summary.id);
        int nmea_size = (int) DbUtils.countRowsIn(context, database, "nmea",
                " where summary_id=" + summary.id);
        s.hasNmea = (nmea_size == 0) ? false : true;
        s.workoutSize = workout_size;
        s.nmeaSize = nmea_size;
        SummaryDao.updateSummary(database, s);
    }

    /**
     * Writes the start and end place ids into the summary row with the given id and returns that
     * id, or returns -1 when no database is open; it reads the id fields after preparePlaces has
     * passed both objects to PlaceTable.savePlace.
     */
    private long updatePlaces(int summary_id, PlaceData startPlace, PlaceData endPlace) {
        if (database == null) return -1;
        ContentValues values = new ContentValues();
        values.put("PLACE_ID_START", startPlace.id);
        values.put("PLACE_ID_END", endPlace.id);
        // kept in summary too, so the final updateSummary does not write the stale ids back
        summary.placeIdStart = startPlace.id;
        summary.placeIdEnd = endPlace.id;

        database.update("summary", values, "ID=" + summary_id, null);
        return summary_id;
    }

    /**
     * take a snapshot and save to jpg file
     */
    public void takeSnapshot() {
        // An empty thumbnail path skips the snapshot entirely.
        if (gmapPath.length() == 0) return;

        // With a non-zero delayMs, the calling background thread spins on the clock for that many
        // milliseconds before requesting the snapshot.
        if (delayMs != 0) {
            long timestamp = System.currentTimeMillis();
            do {
            } while (System.currentTimeMillis() - timestamp < delayMs);
        }

        final GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap _bitmap) {
                bitmap = _bitmap;
                // The large image is scaled to 1024 by 768 and written to gmapLargePath; the
                // thumbnail goes to gmapPath.
                ImageUtils.saveScaledJpeg(context, gmapLargePath, bitmap, 1024, 768, false);
                ImageUtils.saveThumbnail(context, gmapPath, bitmap, false);
            }
        };
        // Both files are written only when the callback fires, which can be after this method and
        // later steps have returned. GoogleMap may only be called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                map.snapshot(callback);
            }
        });
    }

    public int readOrientation(String path) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 0 is returned when the file has no orientation tag or cannot be read.
        if (exif == null) return 0;
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

    }

    /**
     * Compresses the three bitmaps to JPEG and inserts them as one photo row of the given summary,
     * with the orientation and the EXIF date and GPS strings from b. The transaction opened before
     * binding is committed only if execute succeeds, and endTransaction always runs.
     */
    public void insertPhoto(Bitmap photo, Bitmap photo_m, Bitmap thumbnail,
                            int summary_id, int orientation, Bundle b) {
        byte[] data, thumbnail_data, photo_m_data;
        data = toJpegBytes(photo);
        thumbnail_data = toJpegBytes(thumbnail);
        photo_m_data = toJpegBytes(photo_m);

        String sql = "insert into photo (SUMMARY_ID, PHOTO ,THUNMNAIL, ORIENTATION, PHOTO_M,DATETIME,LAT,N_S,LNG,E_W) values(?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement stmt = database.compileStatement(sql);


        database.beginTransaction();

        // missing exif values are stored as empty strings
        String datetime, lat_ref, lng_ref, lat, lng;
        datetime = b.getString("DateTime");
        lat = b.getString("GPSLatitude");
        lat_ref = b.getString("GPSLatitudeRef");
        lng = b.getString("GPSLongitude");
        lng_ref = b.getString("GPSLongitudeRef");

        if (datetime == null) datetime = "";
        if (lat == null) lat = "";
        if (lat_ref == null) lat_ref = "";
        if (lng == null) lng = "";
        if (lng_ref == null) lng_ref = "";

        try {
            stmt.clearBindings();
            stmt.bindLong(1, summary_id);
            stmt.bindBlob(2, data);
            stmt.bindBlob(3, thumbnail_data);
            stmt.bindLong(4, orientation);
            stmt.bindBlob(5, photo_m_data);
            stmt.bindString(6, datetime);
            stmt.bindString(7, lat);
            stmt.bindString(8, lat_ref);
            stmt.bindString(9, lng);
            stmt.bindString(10, lng_ref);
            stmt.execute();

            stmt.close();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Reads this summary's workout rows in pages of pageSize and feeds each point to a
     * CGPSPoint_cum that accumulates from the first point. Each row's running speed and exact
     * cumulative distance are written back before the next page is read. The offset advances by
     * the rows just read, so 250 rows give offsets 0 and 120, then 240; the page at 250 is empty
     * and ends the loop.
     */
    public void copyWorkouts() {
        ArrayList<WorkoutData> workouts = new ArrayList<>();
        long last_copy = System.currentTimeMillis();
        String limit, offset;

        String group_by = "";
        limit = String.format(" limit %d ", pageSize);
        String where = "where summary_id=" + summary.id;
        long row_offset = 0;
        CGPSPoint_cum cum = null;
        boolean first = true;

        while (true) {
            offset = String.format(" offset %d ", row_offset);
            workouts = WorkoutTable.queryWorkoutsWithDb(database, where, group_by, limit, offset);
            if (workouts.size() == 0) break;
            // convert each workout row to GPSPoint
            for (int i = 0; i < workouts.size(); i++) {
                CGPSPoint p = workouts.get(i).toGpsPoint(context);

                // The first point seeds the accumulator, and later points are added in the order
                // WorkoutTable returns them, which the running values follow.
                if (first) {
                    cum = new CGPSPoint_cum(context, p);
                    first = false;
                } else {
                    cum.addPoint(p);
                }

                // update speed and distance
                WorkoutData w = workouts.get(i);
                w.speed = cum.getSpeed();
                w.distance = cum.getDistanceKmExact();
                workouts.set(i, w);
            }

            //update speed , distance to db
            WorkoutTable.updateSpeedDistance(database, workouts);

            // next block
            row_offset += workouts.size();
            copiedCount += workouts.size();
            Log.v("gpslogger_app", String.format("copy workout, limit %d, offset %d ", pageSize, row_offset));
            long timestamp = System.currentTimeMillis();
            // Progress is published at most about once a second rather than once per page.
            if (timestamp - last_copy > 1000) {
                last_copy = timestamp;
                publishProgress(0);
            }
        }

        // cum stays null when the summary has no workout rows, and the totals are then left
        // unchanged. Otherwise it writes the duration, average speed, getDistanceKm rather than
        // the exact per-row value, and the ascent and descent sums.
        if (cum != null) {
            SummaryData s = summary;
            s.duration = cum.getDuration();
            s.avgSpeed = cum.getAvgSpeed();
            s.distance = cum.getDistanceKm();
            s.elevationGain = cum.ascent;
            s.elevationLoss = cum.descent;
            SummaryDao.updateSummary(database, s);
        }
    }

    /**
     * Creates start and end places from the given names and passes each one to
     * PlaceTable.savePlace, which receives only the context and not this task's open database.
     */
    public void preparePlaces() {
        startPlace = new PlaceData();
        startPlace.name = startPlaceName;
        endPlace = new PlaceData();
        endPlace.name = endPlaceName;
        PlaceTable.savePlace(context, startPlace);
        PlaceTable.savePlace(context, endPlace);
    }

    /**
     * Decodes each listed photo at three sample sizes (up to 2048 by 1536, 1024 by 768 and 192 by
     * 192), reads its orientation and EXIF tags, and stores one photo row per file under
     * summaryId.
     */
    protected void writePhotos() {
        photoPaths = PhotoNameTable.getPhotoNames(context, database);
        if (photoPaths.size() == 0) return;
        for (int i = 0; i < photoPaths.size(); i++) {
            String filename = photoPaths.get(i);
            Bitmap photo, photo_m, thumbnail;
            photo = BitmapLoader.decodeSampledBitmap(filename, 2048, 1536);
            // A file that cannot be decoded is skipped.
            if (photo == null) continue;
            photo_m = BitmapLoader.decodeSampledBitmap(filename, 1024, 768);
            thumbnail = BitmapLoader.decodeSampledBitmap(filename, 192, 192);
            int orientation = readOrientation(filename);
            Bundle b = new Bundle();
            ExifReader.readExifTags(filename, b);
            insertPhoto(photo, photo_m, thumbnail, summaryId, orientation, b);
        }
    }

    /**
     * Only when the app's debugSessionTmpDb flag is set, copies session_tmp.db to the share path
     * under the current time as yyyyMMddHHmmss followed by _session_tmp.db, then asks the media
     * scanner to index the copy.
     */
    public void backupSessionDb() {
        Myapp app = (Myapp) (context.getApplicationContext());

        if (app.debugSessionTmpDb) {
            Log.v("gpslogger_app", "generate session_tmp.db");


            String path = app.getSharePath();
            SimpleDateFormat sdf_isodatetime = new SimpleDateFormat("yyyyMMddHHmmss");
            String backupfile = sdf_isodatetime.format(System.currentTimeMillis()) + "_session_tmp.db";
            String output_file = path + "/" + backupfile;

            GeneralUtils.copyFile(context.getDatabasePath("session_tmp.db"), new File(output_file));
            GeneralUtils.scanMediaFiles(context, new String[]{output_file, output_file});
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs the save steps in order. The summary update precedes copyWorkouts, which writes the
     * summary again with totals. updatePlaces comes after both and also copies the place ids into
     * summary, so the final write that sets complete keeps them. It returns early, leaving the
     * summary incomplete, if no workout database opens.
     */
    @Override
    protected Void doInBackground(String... params) {
        String firstParam = params[0];
        // load the summary of the session being saved
        summary = SummaryDao.getIncompleteSummary(context);
        summaryId = (int) summary.id;

        workoutHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        database = workoutHelper.getWritableDatabase();
        if (workoutHelper == null) return null;
        if (database == null) return null;

        // open the temporary session database
        sessionHelper = new WorkoutDbHelper(context, "session_tmp.db", null, 1);
        sessionDatabase = sessionHelper.getWritableDatabase();

        backupSessionDb();

        // update percentage info
        totalCount = DbUtils.countRowsIn(context, database, "workout",
                " where summary_id=" + summary.id);
        copiedCount = 0;

        takeSnapshot();
        updateSummary();
        preparePlaces();


        long timestamp = System.currentTimeMillis();
        copyWorkouts();
        long duration = System.currentTimeMillis() - timestamp;
        Log.v("gpslogger_app", "Elapse write DB = " + duration / 1000.0 + " s");

        updatePlaces(summaryId, startPlace, endPlace);

        // write photos
        writePhotos();

        // Marking the summary complete is the last write, made after workouts, places and photos
        // are stored.
        summary.complete = true;
        SummaryDao.updateSummary(database, summary);

        database.close();
        workoutHelper.close();
        sessionHelper.close();
        sessionDatabase.close();

        return null;
    }

    // postcondition : return jpg byte array
    public byte[] toJpegBytes(final Bitmap bitmap) {
        // Compresses at JPEG quality 90 into an in-memory stream.
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }


    @Override
    protected void onPostExecute(final Void unused) {
        // Logs the total time since onPreExecute, dismisses the dialog unless the activity is
        // finishing, media-scans the photo files and calls the OnSavedListener with fixed values,
        // so setOnSavedListener must be called before the task runs.
        elapsedMs = System.currentTimeMillis() - startTime;
        Log.v("gpslogger_app", "Benchmark write DB = " + elapsedMs + " ms");

        if (!activity.isFinishing()) {
            dismissProgress();
        }

        if (photoPaths != null) {
            if (photoPaths.size() != 0) {
                String[] fileArray = new String[photoPaths.size()];
                fileArray = photoPaths.toArray(fileArray);
                GeneralUtils.scanMediaFiles(context, fileArray);
            }
        }


        callback.onSaved("abc", 123);
    }


    @Override
    protected void onProgressUpdate(Integer... progress) {
        // Example: 240 of 300 rows processed shows 80.00 %. The value is capped at 100, and the
        // message is left unchanged while totalCount is 0.
        if (totalCount != 0) {
            double val = 100 * (double) copiedCount / (double) totalCount;
            if (val > 100) val = 100;
            progressDialog.setMessage(String.format("%.2f %%", val));
        }
    }

    public void setOnSavedListener(OnSavedListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        int cur_pt_size = points.size();
        int nmea_size = nmeaData.size();

        progressDialog.setTitle(context.getString(R.string.SAVING) + "...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // startTime marks the start of the benchmark that onPostExecute logs.
        startTime = System.currentTimeMillis();
    }
}
