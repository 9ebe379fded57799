/*
 * Test helpers that seed and drive the history screens. createDb builds workout.db through the
 * app's own table and migration classes. save, update and addPhoto write sessions and photo rows,
 * and the remaining methods open screens, wait on the main looper, and read or press dialogs. Each
 * write opens its own WorkoutDbHelper and closes it again, so no connection stays open between
 * calls. createDb must run before save, update or addPhoto.
 */
package com.norritec.act_history;

import android.content.Context;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.workout.db.BuildTable;
import app.workout.db.DbMigrations;
import app.workout.db.DbUtils;
import app.workout.db.DbUpgradeV4ToV5;
import app.workout.db.DbUpgradeV5ToV6;
import app.workout.db.DbUpgradeV6ToV7;
import app.workout.db.SummaryDao;
import app.workout.db.V1ToV2Migration;
import app.workout.db.V2ToV3Migration;
import app.workout.db.V3ToV4Migration;
import app.workout.db.WorkoutDbHelper;
import app.workout.db.WorkoutTable;

import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Saved sessions for the history tests, written through the app's own database layer. */
public class HistorySeed {

    /** workout.db as MainActivity leaves it: the summary table, then DbMigrationTask's steps to version 7. */
    public static void createDb(Context ctx) {
        // Cleared first so that FileProvider paths resolve in this test's data folder.
        resetFileProvider();
        DbMigrations.ensureExtraTables(ctx);
        BuildTable.createTable(ctx);
        // The migration steps run in ascending version order, ending at version 7.
        new V1ToV2Migration(ctx).migrate();
        new V2ToV3Migration(ctx).addPhotoColumns();
        new V3ToV4Migration(ctx).migrate();
        new DbUpgradeV4ToV5(ctx).execute();
        new DbUpgradeV5ToV6(ctx).execute();
        new DbUpgradeV6ToV7(ctx).execute();
        // the columns MainActivity's DbOptimizeTask adds
        DbUtils.addColumnIfMissing(ctx, "workout.db", "summary", "NMEA", "integer");
        DbUtils.addColumnIfMissing(ctx, "workout.db", "summary", "WORKOUT_SIZE", "integer");
        DbUtils.addColumnIfMissing(ctx, "workout.db", "summary", "NMEA_SIZE", "integer");
    }

    /** FileProvider caches the roots of the first test's data folder, while each test has its own. */
    public static void resetFileProvider() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    public static long time(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // month is 1-based and converted to Calendar's 0-based month; the time is fixed at 10:00
        // local, and clear zeroes the milliseconds.
        c.set(year, month - 1, day, 10, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * A complete session of n points one minute apart heading north from (lat, 8.5), climbing
     * 10 m a point; its totals are set as given.
     */
    public static SummaryData save(Context ctx, long start, double durationS, double distanceKm, int sportType, int n) {
        SummaryData s = new SummaryData(start);
        s.duration = durationS;
        s.distance = distanceKm;
        // Average speed in km/h from km over seconds; for example, 10 km in 3600 s gives 10. A
        // zero duration gives 0 instead of an infinite speed.
        s.avgSpeed = durationS == 0 ? 0 : distanceKm / durationS * 3600;
        s.sportType = sportType;
        s.workoutSize = n;
        s.complete = true;
        SummaryDao.insertSummary(ctx, s);
        ArrayList<WorkoutData> points = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            WorkoutData w = new WorkoutData();
            // Point i is i minutes after the start, 0.001 degrees further north and 10 m higher.
            w.setFull(start + i * 60000L, 47.0 + i * 0.001, 8.5, 400 + i * 10, 0, 6.0 + i, 0);
            points.add(w);
        }
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        WorkoutTable.insertWorkoutPoints(ctx, db, points, s.getId());
        db.close();
        helper.close();
        return s;
    }

    /** Writes every field of s back to its summary row. */
    public static void update(Context ctx, SummaryData s) {
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        SummaryDao.updateSummary(db, s);
        db.close();
        helper.close();
    }

    /** A photo row as a finished session stores it (only the medium image and orientation are read back). */
    public static void addPhoto(Context ctx, int summaryId) {
        ContentValues cv = new ContentValues();
        cv.put("SUMMARY_ID", summaryId);
        // PHOTO_M holds real JPEG bytes, so the image can be decoded when it is read back.
        cv.put("PHOTO_M", jpeg(40, 30));
        cv.put("ORIENTATION", 1);
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("photo", null, cv);
        db.close();
        helper.close();
    }

    /** The intent with which a tap on history row pos opens the session's details. */
    public static Intent detailsIntent(Context ctx, int pos) {
        activity_history h = Robolectric.buildActivity(activity_history.class, new Intent(ctx, activity_history.class)).setup().get();
        ListView lv = h.findViewById(R.id.listView1);
        // Clicking the row starts the details screen; its intent is taken from the shadow instead
        // of launching the screen.
        shadowOf(lv).performItemClick(pos);
        return shadowOf(h).getNextStartedActivity();
    }

    /** Runs the main looper until cond holds (AsyncTasks work on a real pool), at most 10 s. */
    public static void idleUntil(BooleanSupplier cond) {
        // When time runs out or the thread is interrupted, the loop returns without error, leaving
        // the caller's assertion to report the failure.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Presses the dialog's positive button; its listener runs through the main looper. */
    public static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The text of a message dialog (app.dialog.MessageDialog). */
    public static String latestMessage() {
        return ((TextView) latestDialog().findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Selects the spinner entry shown as text. */
    public static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Compares against the adapter's item objects, so those items must be the shown
            // strings; if several match, the last one wins.
            if (text.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    public static byte[] jpeg(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank w by h bitmap as JPEG at quality 90, giving real image bytes for the
        // photo column.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
