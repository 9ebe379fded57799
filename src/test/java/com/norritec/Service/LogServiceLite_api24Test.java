/*
 * Robolectric tests of LogServiceLite_api24, driven the way the app drives it. MainActivity's Log
 * button starts the service, and the test builds the service from the captured intent. It then
 * pushes simulated fixes, NMEA sentences and satellite status through the shadow LocationManager,
 * destroys the service and checks the broadcasts and the workout.db rows. The helpers poll by
 * sleeping and then idling the main looper, because the migration and the batch writers run off
 * the main thread. Expected values always come from recomputing fix(n), so feeding and asserting
 * share one source.
 */
package com.norritec.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.norritec.misc.AppPreferences;
import app.workout.db.DbMigrations;
import app.workout.db.DbUtils;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbHelper;
import app.workout.db.WorkoutTable;

import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.MainActivity;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogServiceLite_api24Test {
    /**
     * Action the service broadcasts once per fix; broadcasts(GPS) filters on it.
     */
    static final String GPS = "ACTION_GPS_gpsloggerlite";
    Application app;
    LocationManager lm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location feature, an enabled GPS provider and the permissions are set up before each
        // test so the service can start logging. The permission test revokes fine location
        // afterwards to reach the other path.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.location", true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Opens the map screen (its migration builds workout.db), taps Log and returns the intent it started the service with. */
    Intent tapLog(boolean logNmea) {
        // Set before the activity is built so the service it starts sees the chosen NMEA setting;
        // nmeaIsNotStoredWhenNmeaLoggingIsOff shows the effect of false.
        AppPreferences.setLogNmea(app, logNmea);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls up to 200 times at 50 ms (about 10 s) and stops as soon as an index name exists,
        // so the Log click normally comes after the migration has run.
        for (int k = 0; k < 200 && DbMigrations.listIndexNames(app).isEmpty(); k++) {
            idle(50);
        }
        act.findViewById(R.id.btn_log).performClick();
        return startedService();
    }

    Intent startedService() {
        Intent intent = null;
        // Up to 200 polls of 50 ms each. If no service was started, intent stays null and the next
        // line fails the test with a NullPointerException.
        for (int k = 0; k < 200 && intent == null; k++) {
            idle(50);
            intent = shadowOf(app).getNextStartedService();
        }
        assertEquals(LogServiceLite_api24.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    ServiceController<LogServiceLite_api24> start(Intent intent) {
        // Runs create and then onStartCommand with flags 0 and startId 1, as a system start would.
        return Robolectric.buildService(LogServiceLite_api24.class, intent).create().startCommand(0, 1);
    }

    static void idle(long sleepMs) {
        // The real sleep gives background threads time to run; the idle then executes whatever
        // they posted to the main looper.
        sleep(sleepMs);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Wrapped so the helpers need no checked exception.
            throw new RuntimeException(e);
        }
    }

    /** Fix n (1-based), one second after fix n-1. */
    static Location fix(int n) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Every field changes with n. For example, fix(3) has the base time plus 3000 ms, elapsed
        // 3 s, latitude 22.393, longitude 113.967, altitude 13 and accuracy 6, so rows stored out
        // of order or dropped show up as mismatches.
        loc.setTime(1_700_000_000_000L + n * 1000L);
        loc.setElapsedRealtimeNanos(n * 1_000_000_000L);
        loc.setLatitude(22.39 + n * 0.001);
        loc.setLongitude(113.97 - n * 0.001);
        loc.setAltitude(10 + n);
        loc.setAccuracy(3 + n);
        return loc;
    }

    void feed(int from, int to) {
        for (int n = from; n <= to; n++) {
            shadowOf(lm).simulateLocation(fix(n));
            // Idles without sleeping after each fix so its callback is handled before the next fix
            // arrives.
            idle(0);
        }
    }

    List<Intent> broadcasts(String action) {
        List<Intent> out = new ArrayList<>();
        // The shadow keeps every broadcast sent in the test in send order, so the result is
        // ordered too.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) out.add(i);
        }
        return out;
    }

    List<String> nmeaRows(int summaryId) {
        // Opens workout.db directly and reads the NMEA sentences in ID order, which is insertion
        // order.
        WorkoutDbHelper helper = new WorkoutDbHelper(app, "workout.db", null, 1);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT SENTENCE FROM nmea WHERE SUMMARY_ID=? ORDER BY ID", new String[]{"" + summaryId});
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        helper.close();
        return out;
    }

    /** The summary's rows are fixes from..to, in order. */
    void assertPoints(int summaryId, int from, int to) {
        // Rows are matched by position against the recomputed fixes, so both the count and the
        // order must be right; accuracy is not compared.
        List<WorkoutData> rows = WorkoutTable.queryWorkouts(app, " where summary_id=" + summaryId, " order by ID", "", "");
        assertEquals(to - from + 1, rows.size());
        for (int n = from; n <= to; n++) {
            WorkoutData w = rows.get(n - from);
            Location l = fix(n);
            assertEquals(l.getTime(), w.time);
            assertEquals(l.getLatitude(), w.latitude, 1e-9);
            assertEquals(l.getLongitude(), w.longitude, 1e-9);
            assertEquals(l.getAltitude(), w.altitude, 1e-9);
        }
    }

    @Test
    public void logRecordsEveryFixIntoTheIncompleteSummaryAndFlushesOnStop() {
        // true turns NMEA storage on for this run.
        ServiceController<LogServiceLite_api24> sc = start(tapLog(true));
        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.LOGGING_PROCESS), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // A wake lock is held while logging and is expected to be released after destroy.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Two sentences with timestamps 11 and 12; the check near the end expects both, in this
        // order.
        shadowOf(lm).simulateNmeaMessage("$GPGGA,first", 11L);
        shadowOf(lm).simulateNmeaMessage("$GPRMC,second", 12L);
        // The tenth fix hands the first batch to a writer thread. Its disk access is slowed down here,
        // so the stop right after it comes while the batch is not yet written and must wait for it.
        slowDownWriters(sc.get());
        // Ten fixes, where the tenth fills the first batch.
        feed(1, 10);
        // The eighth builder argument is usedInFix. Satellites 1 and 3 are used and 2 is not,
        // giving SatInFix 2 out of NoOfSat 3.
        shadowOf(lm).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 45, 90, true, true, false, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 30, 45, 90, true, true, true, false, 0, false, 0).build());
        idle(0);
        // Destroy comes while the slowed batch write is still pending, so the asserts below only
        // pass if stopping waits for that writer.
        sc.destroy();

        // Only the first status broadcast is checked.
        Intent status = broadcasts("ACTION_STATUS_gpsloggerlite").get(0);
        assertEquals(2, status.getIntExtra("SatInFix", -1));
        assertEquals(3, status.getIntExtra("NoOfSat", -1));

        List<Intent> sent = broadcasts(GPS);
        // One broadcast per fix, in order, with bAddDataFlag set on each.
        assertEquals(10, sent.size());
        for (int i = 0; i < 10; i++) {
            Location l = fix(i + 1);
            Intent b = sent.get(i);
            assertEquals(l.getTime(), b.getLongExtra("TIME", 0));
            assertEquals(l.getLatitude(), b.getDoubleExtra("LATITUDE", 0), 1e-9);
            assertEquals(l.getLongitude(), b.getDoubleExtra("LONGITUDE", 0), 1e-9);
            assertEquals(l.getAltitude(), b.getDoubleExtra("ALTITUDE", 0), 1e-9);
            assertEquals(l.getAccuracy(), b.getFloatExtra("ACCURACY", 0), 1e-6);
            assertTrue(b.getBooleanExtra("bAddDataFlag", false));
        }
        // A single summary exists, and it is still the incomplete one after the stop.
        assertEquals(1, DbUtils.countRows(app, "workout.db", "summary", "id>0"));
        SummaryData s = SummaryDao.getIncompleteSummary(app);
        assertTrue(s.id > 0);
        assertPoints(s.id, 1, 10);
        assertEquals(List.of("$GPGGA,first", "$GPRMC,second"), nmeaRows(s.id));
        // stopped: wake lock released, notification gone, no more listeners
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // No location listener that is the service remains registered.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().stream().noneMatch(x -> x instanceof LogServiceLite_api24));
    }

    /** Writer threads reach the database 300 ms late, so a stop or swap comes while they write. */
    private static void slowDownWriters(LogServiceLite_api24 service) {
        // Replaces the service's context field. Database paths then come through a wrapper that
        // only delays callers that are not on the main looper, which is the writer threads.
        service.context = new ContextWrapper(service) {
            @Override
            public File getDatabasePath(String name) {
                // A 300 ms delay on every database path lookup from a background thread.
                if (Looper.myLooper() != Looper.getMainLooper()) sleep(300);
                return super.getDatabasePath(name);
            }
        };
    }

    @Test
    public void aSwapBackToABatchStillBeingWrittenWaitsForItsWriter() {
        ServiceController<LogServiceLite_api24> sc = start(tapLog(false));
        // Batch writes are slowed down, so fixes 11-20 fill the other list and swap back to the
        // first one while its batch (fixes 1-10) is still being written.
        slowDownWriters(sc.get());
        // 25 fixes: batches 1-10 and 11-20 alternate between the two lists, and 21-25 are still
        // unwritten at destroy.
        feed(1, 25);
        sc.destroy();
        // All 25 fixes are present exactly once and in order, so neither the swap nor the final
        // flush lost or repeated a batch.
        assertPoints(SummaryDao.getIncompleteSummary(app).id, 1, 25);
    }

    @Test
    public void nmeaIsNotStoredWhenNmeaLoggingIsOff() {
        ServiceController<LogServiceLite_api24> sc = start(tapLog(false));
        // Sent while NMEA logging is off; the nmea table must stay empty.
        shadowOf(lm).simulateNmeaMessage("$GPGGA,ignored", 11L);
        feed(1, 1);
        sc.destroy();
        SummaryData s = SummaryDao.getIncompleteSummary(app);
        assertPoints(s.id, 1, 1);
        assertEquals(0, DbUtils.countRows(app, "workout.db", "nmea", "id>0"));
    }

    @Test
    public void withoutLocationPermissionTheServiceStopsItselfAndWritesNothing() {
        Intent intent = tapLog(true);
        // Revoked only after tapLog, so the activity can still start the service while the service
        // itself finds no fine-location permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LogServiceLite_api24> sc = start(intent);
        assertTrue(shadowOf(sc.get()).isStoppedBySelf());
        assertNull(shadowOf(sc.get()).getLastForegroundNotification());
        // Null means no wake lock was ever created in the process.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        // Inputs after the self-stop must produce no broadcasts and no rows.
        shadowOf(lm).simulateNmeaMessage("$GPGGA,ignored", 11L);
        feed(1, 2);
        sc.destroy();
        assertTrue(broadcasts(GPS).isEmpty());
        assertEquals(0, DbUtils.countRows(app, "workout.db", "summary", "id>0"));
        assertEquals(0, DbUtils.countRows(app, "workout.db", "workout", "id>0"));
        assertEquals(0, DbUtils.countRows(app, "workout.db", "nmea", "id>0"));
    }

    @Test
    public void resumedLoggingAppendsToTheIncompleteSummaryInsteadOfStartingAnother() {
        ServiceController<LogServiceLite_api24> sc = start(tapLog(false));
        feed(1, 3);
        sc.destroy();
        // The summary stays incomplete after the stop, which is what lets the next start resume
        // it.
        int firstId = SummaryDao.getIncompleteSummary(app).id;
        // the app is opened again: MainActivity finds the unfinished session and restarts logging itself
        Robolectric.buildActivity(MainActivity.class).setup();
        sc = start(startedService());
        feed(4, 6);
        sc.destroy();
        // Still one summary with the same id, now holding fixes 1-6 in order.
        assertEquals(1, DbUtils.countRows(app, "workout.db", "summary", "id>0"));
        assertEquals(firstId, SummaryDao.getIncompleteSummary(app).id);
        assertPoints(firstId, 1, 6);
    }
}
