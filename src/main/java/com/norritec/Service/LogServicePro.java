/*
 * Runs as a started Android service that logs GPS fixes, and optionally raw NMEA sentences, into a
 * SQLite workout database under the summary row marked incomplete. onStartCommand reads the
 * settings, makes sure an incomplete summary exists, registers the location, NMEA and
 * satellite-status listeners, and shows the logging notification. Each callback broadcasts its
 * data to the app's screens and appends it to one of two paired buffers; when the active buffer
 * fills, the pair swaps roles and a background thread writes the full buffer and then empties it.
 * onDestroy removes the listeners, waits for the writer threads, flushes what is left and releases
 * the wake lock.
 */
package com.norritec.Service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.workout.db.DbUtils;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbHelper;

import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.MainActivity;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.AppPreferences;
import com.norritec.misc.Logout;
import com.norritec.misc.NotificationChannelHelper;
import com.norritec.misc.WakeLockHelper;

import java.util.ArrayList;

public class LogServicePro extends Service implements LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener {
    /**
     * Static, so it is shared by every instance of the service; it is assigned in onStartCommand,
     * and onDestroy checks it for null because the service can be destroyed before any start
     * command arrived.
     */
    static LocationManager locationManager;
    Context context = this;
    /**
     * Every database open in this service passes this file name to its own WorkoutDbHelper, so the
     * writer threads, onStartCommand and onDestroy all reach the same database.
     */
    public static String dbFileName = "workout.db";
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    long startTime;
    /**
     * Created from the first fix; after that, each fix is passed to updateDistance and its
     * distance field is tested against the distance threshold, and startAt re-anchors it at each
     * kept fix.
     */
    CGPSPoint_cum cumPoints;
    /**
     * Logging interval in seconds; onStartCommand multiplies it by 1000 to get the minimum time in
     * milliseconds between location updates.
     */
    int intervalSec = 0;
    private PowerManager.WakeLock wakeLock;

    /**
     * True while new fixes go into workoutFatherBuffer and false while they go into
     * workoutSonBuffer; onLocationChanged flips it at each swap, and the buffer it does not mark
     * belongs to a writer thread.
     */
    boolean workoutFatherActive = true;
    ArrayList<WorkoutData> workoutFatherBuffer = new ArrayList<>();  //when father buffer is full, write to DB
    ArrayList<WorkoutData> workoutSonBuffer = new ArrayList<>();     //when son buffer is full, write to DB

    /**
     * Same role for the NMEA buffer pair, flipped in onNmeaReceived.
     */
    boolean nmeaFatherActive = true;
    ArrayList<NMEAData> nmeaFatherBuffer = new ArrayList<>();
    ArrayList<NMEAData> nmeaSonBuffer = new ArrayList<>();
    /**
     * Each field holds the most recent writer started for that buffer; the next swap and onDestroy
     * join it before that buffer is used again.
     */
    Thread nmeaFatherThread, nmeaSonThread;
    Thread workoutFatherThread, workoutSonThread;
    boolean logNmea;
    /**
     * Index from 0 to 7 read from the "pref" file; distanceThreshold turns it into metres.
     */
    int distIntervalIdx;

    private NotificationChannelHelper notificationHelper = null;


    /**
     * Final flush. It inserts only the buffer each flag currently marks active, then empties all
     * four. Called from onDestroy after the listeners are removed and the writer threads have
     * finished, so no callback or writer uses these lists during the flush.
     */
    public void saveBuffers(SQLiteDatabase db) {
        long t1, t2;
        t2 = System.currentTimeMillis();
        // Points are attached to whichever summary is incomplete at flush time, the same one
        // onStartCommand created or found.
        SummaryData summaryData = SummaryDao.getIncompleteSummary(context);
        // The inactive buffer was handed to a writer thread that has been joined and that clears
        // it after its write, so only the active buffer can still hold unsaved rows.
        if (workoutFatherActive) {
            SummaryDao.insertWorkoutPoints(context, db, workoutFatherBuffer, summaryData.id);
        } else {
            SummaryDao.insertWorkoutPoints(context, db, workoutSonBuffer, summaryData.id);
        }
        t1 = System.currentTimeMillis();
        Log.v("gpslogger_service_pro14", String.format("time for save DB : %d ms (last size = %d)", (t1 - t2), (workoutFatherActive ? workoutFatherBuffer.size() : workoutSonBuffer.size())));

        t2 = System.currentTimeMillis();
        if (nmeaFatherActive) {
            SummaryDao.insertNmeaData(context, db, nmeaFatherBuffer, summaryData.id);
        } else {
            SummaryDao.insertNmeaData(context, db, nmeaSonBuffer, summaryData.id);
        }
        t1 = System.currentTimeMillis();
        Log.v("gpslogger_service_pro14", String.format("time for save DB nmea : %d ms (last size = %d)", (t1 - t2), (nmeaFatherActive ? nmeaFatherBuffer.size() : nmeaSonBuffer.size())));

        // All four lists are emptied so nothing from this run stays in memory if the same instance
        // keeps being used.
        workoutFatherBuffer.clear();
        workoutSonBuffer.clear();
        nmeaFatherBuffer.clear();
        nmeaSonBuffer.clear();
    }


    /* custom distance threshold
    m_distance_interval_index :
           0: do nothing
           1: 1 m
           2: 2 m
           3: 5 m
           4: 10 m
           5: 20 m
           6: 50 m
           7: 100 m
     */
    public int distanceThreshold() {
        // Any index outside 1 to 7, including the default 0, leaves the result at 0, which
        // onLocationChanged treats as no distance filter; for example, index 4 returns 10 and
        // index 9 returns 0.
        int thres = 0;
        switch (distIntervalIdx) {
            case 1:
                thres = 1;
                break;
            case 2:
                thres = 2;
                break;
            case 3:
                thres = 5;
                break;
            case 4:
                thres = 10;
                break;
            case 5:
                thres = 20;
                break;
            case 6:
                thres = 50;
                break;
            case 7:
                thres = 100;
                break;
        }
        return thres;
    }

    /**
     * Reads the last saved settings; onStartCommand then overrides the interval and the NMEA flag
     * from its intent when it has one.
     */
    public void loadPreferences() {
        intervalSec = AppPreferences.getTimeInterval(context);
        logNmea = AppPreferences.isLogNmeaEnabled(context);

        SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Defaults to 0 when the key is missing, so a first run keeps every fix.
        distIntervalIdx = pref.getInt("m_distance_interval_index", 0);
        Log.d("gpslogger_service_pro14", "service :load_pref: time intervale=" + intervalSec + ", distIntervalIdx=" + distIntervalIdx + ",NMEA=" + (logNmea ? 1 : 0));
    }


    public void releaseWakeLock() {
        // The lock is cleared only when it was held; a lock that exists but is no longer held
        // stays referenced.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    public void deleteNotificationChannels() {
        // notificationManager must already be set; onDestroy fetches it just before calling here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }

    /**
     * Saves the settings onStartCommand just applied, so a sticky restart that gets a null intent
     * loads the same interval and NMEA flag again.
     */
    public void savePreferences() {
        SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        AppPreferences.setTimeInterval(context, intervalSec);
        AppPreferences.setLogNmea(context, logNmea);
        // commit writes synchronously, so the value is stored before onStartCommand goes on.
        pref.edit()
                .putInt("m_distance_interval_index", distIntervalIdx)
                .commit();
    }


    /**
     * Builds the notification for the given id, or returns null if none is available.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Notification buildForegroundNotification(int notificationId, String title, String content_text) {
        Notification.Builder b = null;
        // onStartCommand creates notificationHelper before calling here on Android O and later;
        // without it the method returns null, and no foreground start happens.
        if (notificationHelper == null) {
            return null;
        }

        // Only id 1100 produces a builder; any other id returns null.
        switch (notificationId) {
            case 1100:
                b = notificationHelper.buildNotification(title, content_text);
                break;
            default:
                break;
        }
        if (b != null) {
            return b.build();
        }
        return null;
    }

    /**
     * Has no members; onBind returns null rather than an instance of it.
     */
    public class LocationBinder extends Binder {
    }

    /**
     * Runs on an NMEA writer thread; it opens and closes its own helper and database for each
     * batch, so it shares no connection with onStartCommand or onDestroy.
     */
    public void writeNmeaDb(Context context, ArrayList<NMEAData> nmeaBuffer) {
        // The summary is looked up at write time, so the batch goes to whichever summary is
        // incomplete when the thread runs.
        SummaryData summaryData = SummaryDao.getIncompleteSummary(context);
        SQLiteOpenHelper workoutDbHelper = new WorkoutDbHelper(context, dbFileName, null, 1);
        SQLiteDatabase db = workoutDbHelper.getWritableDatabase();
        SummaryDao.insertNmeaData(context, db, nmeaBuffer, summaryData.id);
        db.close();
        workoutDbHelper.close();
        Log.d("gpslogger_service_pro14", "write_nmea_db: summary_id=" + summaryData.id);
    }

    /**
     * Workout version of writeNmeaDb, run on a workout writer thread with its own connection for
     * each batch of 50 points.
     */
    public void writeWorkoutDb(Context context, ArrayList<WorkoutData> workoutBuffer) {
        SummaryData summaryData = SummaryDao.getIncompleteSummary(context);
        SQLiteOpenHelper workoutDbHelper = new WorkoutDbHelper(context, dbFileName, null, 1);
        SQLiteDatabase db = workoutDbHelper.getWritableDatabase();
        SummaryDao.insertWorkoutPoints(context, db, workoutBuffer, summaryData.id);
        db.close();
        workoutDbHelper.close();
        Log.d("gpslogger_service_pro14", "write_workout_db: summary_id=" + summaryData.id);
    }


    public LogServicePro() {
        new LocationBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logout.e("gpslogger_service_pro14", "");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("gpslogger_service_pro14", "service : onCreate: ");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("gpslogger_service_pro14", "service : onDestroy: ");
        // Fetched here as well because the field is only set in onStartCommand.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteNotificationChannels();
        }
        // Listeners go first, so no new fix or sentence is added to a buffer while the flush below
        // runs.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
            locationManager.removeGpsStatusListener(this);
        }
        // Opened before the joins; the writer threads open their own connections, so they do not
        // use this one.
        SQLiteOpenHelper workoutDbHelper = new WorkoutDbHelper(context, dbFileName, null, 1);
        SQLiteDatabase db = workoutDbHelper.getWritableDatabase();

        try {
            // Waits for every writer thread before saveBuffers, so no buffer is cleared while a
            // writer still reads it.
            if ((nmeaFatherThread != null) && nmeaFatherThread.isAlive()) {
                nmeaFatherThread.join();
            }
            if ((nmeaSonThread != null) && nmeaSonThread.isAlive()) {
                nmeaSonThread.join();
            }
            GeneralUtils.joinThread(workoutFatherThread);
            GeneralUtils.joinThread(workoutSonThread);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        saveBuffers(db);

        db.close();
        workoutDbHelper.close();
        // Released only after the final write, so the device is held awake until the last rows are
        // stored.
        releaseWakeLock();
        super.onDestroy();
    }


    @Override
    public void onGpsStatusChanged(int event) {
        // Read again inside the loop below; this first status is used only by the first-fix and
        // satellite cases.
        GpsStatus status = locationManager.getGpsStatus(null);
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                status.getTimeToFirstFix();
                break;
            // Counts the satellites used in the fix and all satellites reported; for example, 5
            // used out of 11 visible sends SatInFix=5 and NoOfSat=11.
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                status.getSatellites().iterator();
                int cntInFix = 0, cntAllSat = 0;
                for (GpsSatellite sat : locationManager.getGpsStatus(null).getSatellites()) {
                    if (sat.usedInFix()) {
                        cntInFix++;
                    }
                    cntAllSat++;
                }
                Intent i = new Intent();
                i.setAction("ACTION_STATUS_gpsloggerpro");

                i.putExtra("SatInFix", cntInFix);
                i.putExtra("NoOfSat", cntAllSat);

                sendBroadcast(i);
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        WorkoutData workoutPoint = new WorkoutData();
        workoutPoint.setBasic(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude());

        Log.d("gpslogger_service_pro14", "service : onLocationChanged: lat=" + location.getLatitude() + ", lng=" + location.getLongitude());

        // Only ever set to true, so the first fix, which creates cumPoints, is kept whatever the
        // threshold.
        boolean bAddData = false;
        CGPSPoint new_pt = new CGPSPoint(context);
        new_pt.setValues(workoutPoint.time, workoutPoint.latitude, workoutPoint.longitude, workoutPoint.altitude);
        // Read on every fix, so it always reflects the index loaded at the last start command.
        int thres = distanceThreshold();

        if (cumPoints == null) {
            cumPoints = new CGPSPoint_cum(context, new_pt);
            bAddData = true;
        } else {
            // update distance
            cumPoints.updateDistance(new_pt);
        }
        if (thres == 0) {
            bAddData = true;       // no distance filter
        } else {

            // With index 3 the threshold is 5 m: a distance of 4.9 skips the fix, while 5 or more
            // keeps it and re-anchors cumPoints at this point.
            if (cumPoints.distance >= thres) {
                cumPoints.startAt(new_pt);
                bAddData = true;
            } else {
                Log.v("gpslogger_service_pro14", "disance < thresdhold --> skipped");
            }
        }

        // broadcast to main activity for update GUI with bAddData for icon replot
        Intent i = new Intent();
        // Sent for every fix, kept or skipped, so the screen can show the position; bAddDataFlag
        // tells it whether the point was logged, and setPackage keeps the broadcast inside this
        // app.
        i.setAction("ACTION_GPS_gpsloggerpro");
        i.putExtra("TIME", location.getTime());
        i.putExtra("LATITUDE", location.getLatitude());
        i.putExtra("LONGITUDE", location.getLongitude());
        i.putExtra("ALTITUDE", location.getAltitude());
        i.putExtra("ACCURACY", location.getAccuracy());
        i.putExtra("bAddDataFlag", bAddData);
        i.setPackage(getPackageName());

        sendBroadcast(i);
        // Stays 0 when the fix is skipped, so a skipped fix never triggers a swap.
        long bufferSize = 0;
        if (bAddData) {
            if (workoutFatherActive) {
                workoutFatherBuffer.add(workoutPoint);
                bufferSize = workoutFatherBuffer.size();
            } else {
                workoutSonBuffer.add(workoutPoint);
                bufferSize = workoutSonBuffer.size();
            }
        }
        // For example, the 50th kept fix in the father buffer makes new fixes go to the son buffer
        // and starts a thread that writes those 50 points and then clears the father buffer.
        if (bufferSize >= 50) {
            // The buffer about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no fix goes into a buffer still being written.
            GeneralUtils.joinThread(workoutFatherActive ? workoutSonThread : workoutFatherThread);
            if (workoutFatherActive) {
                workoutFatherActive = false;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long t1, t2;
                        t1 = System.currentTimeMillis();
                        // The thread reads the field directly, so this is the same list that the
                        // flag now marks inactive.
                        writeWorkoutDb(context, workoutFatherBuffer);
                        t2 = System.currentTimeMillis();
                        Log.v("gpslogger_service_pro14", String.format("time for save DB (father) : %d ms", (t2 - t1)));
                        // Cleared only after the write, so a failing write leaves the points in
                        // the list for the flush in onDestroy to miss, since that flush only
                        // inserts the active buffer.
                        workoutFatherBuffer.clear();
                    }
                };
                workoutFatherThread = new Thread(runnable);
                workoutFatherThread.start();
            } else {
                workoutFatherActive = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long t1, t2;
                        t1 = System.currentTimeMillis();
                        writeWorkoutDb(context, workoutSonBuffer);
                        t2 = System.currentTimeMillis();
                        Log.v("gpslogger_service_pro14", String.format("time for save DB (son) : %d ms", (t2 - t1)));
                        workoutSonBuffer.clear();
                    }
                };
                workoutSonThread = new Thread(runnable);
                workoutSonThread.start();
            }
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {
        // Sent before buffering, with setPackage keeping it inside this app; the listener is only
        // registered when NMEA logging was enabled at start.
        Intent i = new Intent();
        i.setAction("ACTION_NMEA_gpsloggerpro");
        i.putExtra("TIME", timestamp);
        i.putExtra("NMEA", nmea);
        i.setPackage(getPackageName());
        sendBroadcast(i);

        long bufferSize = 0;
        NMEAData nmeaData = new NMEAData(timestamp, nmea);
        if (nmeaFatherActive) {
            nmeaFatherBuffer.add(nmeaData);
            bufferSize = nmeaFatherBuffer.size();
        } else {
            nmeaSonBuffer.add(nmeaData);
            bufferSize = nmeaSonBuffer.size();
        }

        // NMEA uses batches of 100 sentences, twice the workout batch, with the same swap and
        // write steps as onLocationChanged.
        if (bufferSize >= 100) {
            // The buffer about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no sentence goes into a buffer still being written.
            GeneralUtils.joinThread(nmeaFatherActive ? nmeaSonThread : nmeaFatherThread);
            if (nmeaFatherActive) {
                nmeaFatherActive = false;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long t1, t2;
                        t1 = System.currentTimeMillis();
                        writeNmeaDb(context, nmeaFatherBuffer);
                        t2 = System.currentTimeMillis();
                        Log.v("gpslogger_service_pro14", String.format("time for save nmea table (father) : %d ms", (t2 - t1)));
                        nmeaFatherBuffer.clear();
                    }
                };
                nmeaFatherThread = new Thread(runnable);
                nmeaFatherThread.start();
            } else {
                nmeaFatherActive = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long t1, t2;
                        t1 = System.currentTimeMillis();
                        writeNmeaDb(context, nmeaSonBuffer);
                        t2 = System.currentTimeMillis();
                        Log.v("gpslogger_service_pro14", String.format("time for save  nmea table (son) : %d ms", (t2 - t1)));
                        nmeaSonBuffer.clear();
                    }
                };
                nmeaSonThread = new Thread(runnable);
                nmeaSonThread.start();
            }
        }


    }


    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("gpslogger_service_pro14", "GPSService : onStartCommand");
        // Loaded first so that a null intent, which START_STICKY restarts deliver, leaves the
        // saved settings in force.
        loadPreferences();
        if (intent != null) {
            // Missing extras fall back to 4 seconds and no NMEA logging, not to the saved values.
            intervalSec = intent.getIntExtra("IntervalInSec", 4);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
        }
        savePreferences();
        Log.v("gpslogger_service_pro14", "Logging interval=" + intervalSec + " LogNMEA=" + (logNmea ? "1" : "0"));
        // The current lock is passed in, and WakeLockHelper returns the lock to keep.
        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);

        // check if an incomplete summary exists, if not, create it
        SQLiteOpenHelper workoutDbHelper = new WorkoutDbHelper(context, dbFileName, null, 1);
        SQLiteDatabase db = workoutDbHelper.getWritableDatabase();
        // A summary with COMPLETE=0 is created only when none exists, so a restart keeps adding
        // points to the same unfinished workout.
        if (DbUtils.countRows(context, dbFileName, "summary", " COMPLETE=0") == 0) {
            SummaryData summaryData = new SummaryData(System.currentTimeMillis());
            summaryData.complete = false;
            SummaryDao.insertSummary(context, summaryData);
            Log.v("gpslogger_service_pro14", "insert summary id=" + summaryData.id);
        }

        // setup location
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager != null) {
            // The minimum distance is 0 because distance filtering is done in onLocationChanged;
            // for example, 4 seconds requests updates at least 4000 ms apart.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalSec * 1000, 0, this);
            // add_nmea
            if (logNmea) {
                locationManager.addNmeaListener(this);
            }
            locationManager.addGpsStatusListener(this);
        }

        startTime = System.currentTimeMillis();

        // Before Android O the service posts an ordinary notification with id 1000 that opens
        // MainActivity when tapped, without calling startForeground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.icon_gps_notify);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.LOGGING_PROCESS));
            Notification notification = notificationBuilder.build();
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1000, notification);
        } else {
            // Oreo , NOTIFICATION_CHANNEL_ID
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Must be created before buildForegroundNotification, which returns null while the
            // helper is null.
            notificationHelper = new NotificationChannelHelper(context);
            Notification notification = buildForegroundNotification(1100, getString(R.string.app_name), getString(R.string.LOGGING_PROCESS));
            if (notification != null) {
                // Uses the same id 1000 as the older path, while 1100 only selects the channel
                // builder.
                startForeground(1000, notification);
            }
        }
        db.close();
        workoutDbHelper.close();

        // START_STICKY = recreate service and onStartCommand() will receive a null intent
        return Service.START_STICKY;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("gpslogger_service_pro14", "service : onUnbind: ");
        return super.onUnbind(intent);
    }

    /**
     * Provider changes and status changes are ignored; logging goes on with whatever fixes arrive.
     */
    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }


}
