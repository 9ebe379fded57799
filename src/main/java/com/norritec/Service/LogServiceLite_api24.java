/*
 * Android service that records GPS fixes, and NMEA sentences if enabled, into the SQLite workout
 * database under the summary row still marked incomplete. onStartCommand checks the permission,
 * settles the interval and NMEA settings, holds a wake lock, makes sure an incomplete summary
 * exists, registers the legacy listeners below API 24 or the GNSS ones from 24 on, and posts the
 * logging notification. Each stream fills one of two lists. When the active list reaches 10 fixes
 * or 100 sentences, the flag flips and a new thread writes and clears the full list. onDestroy
 * unregisters, joins every writer thread and flushes what is still buffered.
 */
package com.norritec.Service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.workout.db.DbUtils;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbHelper;

import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.NotificationHelper;
import com.norritec.misc.WakeLockHelper;

import java.util.ArrayList;

/**
 * Registered as the LocationListener for GPS_PROVIDER in onStartCommand, so fixes arrive through
 * onLocationChanged.
 */
public class LogServiceLite_api24 extends Service implements LocationListener {

    /**
     * The service itself; writer threads and DAO calls use it as their Context.
     */
    Context context = this;
    private PowerManager.WakeLock wakeLock;
    long startTime;
    /*---------------- Preferences ----------*/
    int intervalInSec = 0;      // interval in seconds
    /**
     * Decides in onStartCommand whether an NMEA listener is registered at all.
     */
    boolean logNmea = false;        // log Nmea
    /**
     * Index into the meter table of getDistanceThreshold; loadPreferences forces it to 0, which
     * turns the distance filter off.
     */
    int distanceIntervalIndex;     // distance-based interval

    /*-------------------- WORKOUT DB ---------------------*/
    public static String dbName = "workout.db";
    /**
     * True means new fixes go into workoutFatherList; the other list belongs to its writer thread
     * until that thread clears it.
     */
    boolean workoutUseFather = true;               // which of the two buffers is active
    ArrayList<WorkoutData> workoutFatherList = new ArrayList<>();
    ArrayList<WorkoutData> workoutSonList = new ArrayList<>();
    /**
     * Kept so the next swap and onDestroy can join the thread still writing a handed-over list.
     */
    Thread fatherWorkoutThread, sonWorkoutThread;

    /**
     * Same double-buffer flag for NMEA sentences, with its own swap threshold of 100.
     */
    boolean nmeaUseFather = true;
    ArrayList<NMEAData> nmeaFatherList = new ArrayList<>();
    ArrayList<NMEAData> nmeaSonList = new ArrayList<>();
    Thread fatherNmeaThread, sonNmeaThread;

    /**
     * Null until onStartCommand runs, hence the null check in onDestroy.
     */
    NotificationHelper notificationHelper;

    /**
     * Static and assigned in onStartCommand; handleGpsStatus queries it on every legacy status
     * event.
     */
    static LocationManager locationManager;
    /**
     * Null until the first fix; after that it tracks the distance from the last fix that passed
     * the distance filter.
     */
    CGPSPoint_cum cumulativePoint;
    /*-------------------- Listeners --------------------------*/
    GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        // Legacy NMEA path, registered only below API 24; it feeds the same buffer as the newer
        // listener.
        public void onNmeaReceived(long timestamp, String nmea) {
            onNmeaSentence(timestamp, nmea);
        }
    };
    /**
     * Legacy satellite-status path, registered only below API 24.
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            handleGpsStatus(event);
        }
    };
    @TargetApi(Build.VERSION_CODES.N)
    OnNmeaMessageListener nmeaMessageListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            // The API 24 callback passes (message, timestamp); the arguments are swapped here to
            // match onNmeaSentence.
            onNmeaSentence(timestamp, message);
        }
    };
    /**
     * Registered from API 24 on; only satellite status changes produce a broadcast, the other
     * callbacks just log.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private GnssStatus.Callback gnssCallback = new GnssStatus.Callback() {
        @Override
        public void onFirstFix(int ttffMillis) {
            Log.i("gpslogger_service_F24", "On First Fix???");
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            broadcastGnssStatus(status);
        }

        @Override
        public void onStarted() {
            Log.i("gpslogger_service_F24", "GNSS Callback Started");
        }

        @Override
        public void onStopped() {
            Log.i("gpslogger_service_F24", "GNSS Callback Stopped");
        }
    };

    /**
     * Service Binder
     */
    public class LogServiceBinder extends Binder {
    }

    public void sendLimitationBroadcast() {
        Intent intent = new Intent();
        intent.setAction("ACTION_GPS_gpsloggerlite_limitation");
        sendBroadcast(intent);
    }

    /**
     * Writes only the list that is currently receiving data. The other list belongs to the
     * background writer started at the last swap, which onDestroy waits for first. All four lists
     * are cleared afterwards.
     */
    public void saveBuffers(SQLiteDatabase db) {
        long t1 = System.currentTimeMillis();
        long t2;
        // Rows are attached to the summary still marked incomplete; onStartCommand creates one if
        // none exists.
        SummaryData summary = SummaryDao.getIncompleteSummary(context);
        if (workoutUseFather) {
            SummaryDao.insertWorkoutPoints(context, db, workoutFatherList, summary.id);
        } else {
            SummaryDao.insertWorkoutPoints(context, db, workoutSonList, summary.id);
        }
        t2 = System.currentTimeMillis() - t1;
        long count;
        // The size logged is that of the active list, chosen by the same flag that picked the list
        // to insert.
        count = workoutFatherList.size();
        if (!workoutUseFather) {
            count = workoutSonList.size();
        }
        Log.v("gpslogger_service_F24", String.format("time for save DB : %d ms (last size = %d)", t2, count));

        //------------ save nmea  data --------------

        long t3 = System.currentTimeMillis();
        if (nmeaUseFather) {
            SummaryDao.insertNmeaData(context, db, nmeaFatherList, summary.id);
        } else {
            SummaryDao.insertNmeaData(context, db, nmeaSonList, summary.id);
        }
        t2 = System.currentTimeMillis() - t3;
        if (nmeaUseFather) {
            count = nmeaFatherList.size();
        } else {
            count = nmeaSonList.size();
        }
        Log.v("gpslogger_service_F24", String.format("time for save DB nmea : %d ms (last size = %d)", t2, count));

        // In onDestroy the writer threads have been joined and have already emptied their own
        // lists, so this leaves all four buffers empty.
        workoutFatherList.clear();
        workoutSonList.clear();
        nmeaFatherList.clear();
        nmeaSonList.clear();
    }

    /**
     * Check permission before updating
     *
     * @return true if  permission ok, false if permission not allowed
     */
    public boolean hasLocationPermission() {
        boolean bRet = false;
        // Only fine location counts; with coarse location alone this returns false and
        // onStartCommand stops the service.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * get distance interval for decimation
     *
     * @return distance in meter
     */
    public int getDistanceThreshold() {
        int iThresValue = 0;
        // Maps the index to meters, e.g. index 3 gives 5 m and index 7 gives 100 m; any index
        // outside 0 to 7 leaves 0, which disables the filter in onLocationChanged.
        switch (distanceIntervalIndex) {
            case 0:
                iThresValue = 0;
                break;
            case 1:
                iThresValue = 1;
                break;
            case 2:
                iThresValue = 2;
                break;
            case 3:
                iThresValue = 5;
                break;
            case 4:
                iThresValue = 10;
                break;
            case 5:
                iThresValue = 20;
                break;
            case 6:
                iThresValue = 50;
                break;
            case 7:
                iThresValue = 100;
                break;
        }
        return iThresValue;
    }

    /**
     * Load app preference
     */
    public void loadPreferences() {
        // The "prefSet" file and keys are the same ones savePreferences writes.
        SharedPreferences pref = getSharedPreferences("prefSet", Context.MODE_PRIVATE);
        intervalInSec = pref.getInt("service_IntervalInSec", 4);
        logNmea = pref.getBoolean("service_bLogNMEA", false);
        distanceIntervalIndex = pref.getInt("m_distance_interval_index", 4);
        // Both stored values are overridden: the distance filter is off and the interval is 1 s,
        // until an intent extra in onStartCommand replaces the interval.
        distanceIntervalIndex = 0; // disable decimation
        intervalInSec = 1;      // 1 sec ---very frequent
    }

    /**
     * Broadcast no of satellite and in fix if GNSS callback avaialbe
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void broadcastGnssStatus(GnssStatus status) {
        // Every reported satellite is counted and those used in the fix are counted apart; e.g. 12
        // satellites with 7 in the fix broadcast SatInFix=7, NoOfSat=12.
        int iMax = status.getSatelliteCount();
        int iCount = 0;
        int iInFix = 0;

        for (int j = 0; j < iMax; j++) {
            if (status.usedInFix(j)) {
                iInFix++;
            }
            iCount++;
        }

        Intent intent = new Intent();
        // Same action and extras as the legacy path in handleGpsStatus, so one receiver serves
        // both API levels.
        intent.setAction("ACTION_STATUS_gpsloggerlite");
        intent.putExtra("SatInFix", iInFix);
        intent.putExtra("NoOfSat", iCount);
        sendBroadcast(intent);
    }

    /**
     * Broadcast no of satellite and in fix if GNSS callback not available
     **/
    public void handleGpsStatus(int event) {
        // A fresh status is fetched on each event; only GPS_EVENT_SATELLITE_STATUS leads to a
        // broadcast.
        GpsStatus gpsStatus = locationManager.getGpsStatus(null);
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                gpsStatus.getTimeToFirstFix();
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                int iCount = 0;
                int iInFix = 0;

                gpsStatus.getSatellites().iterator();
                // Counts satellites the same way as broadcastGnssStatus, here over the
                // GpsSatellite iterable.
                for (GpsSatellite s : locationManager.getGpsStatus(null).getSatellites()) {
                    if (s.usedInFix()) {
                        iInFix++;
                    }
                    iCount++;
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_STATUS_gpsloggerlite");
                intent.putExtra("SatInFix", iInFix);
                intent.putExtra("NoOfSat", iCount);
                sendBroadcast(intent);
                break;
        }
    }

    /**
     * On nmea sentence callback
     *
     * @param timestamp timestamp
     * @param nmea      raw nmea string
     */
    public void onNmeaSentence(long timestamp, String nmea) {
        if (isLimited()) {
            sendLimitationBroadcast();
            return;
        }
        // Each sentence is kept with its receive timestamp and goes into whichever list is active.
        NMEAData data = new NMEAData(timestamp, nmea);
        long writeCount = 0;
        if (nmeaUseFather) {
            // father
            nmeaFatherList.add(data);
            writeCount = nmeaFatherList.size();
        } else {
            // son
            nmeaSonList.add(data);
            writeCount = nmeaSonList.size();
        }

        // Swap at 100 sentences: e.g. the 100th goes into the father list, the previous son writer
        // is joined, the flag flips to son and a new thread writes the 100 father sentences.
        if (writeCount >= 100) {
            Runnable r;
            // The list about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no sentence goes into a list still being written.
            GeneralUtils.joinThread(nmeaUseFather ? sonNmeaThread : fatherNmeaThread);

            if (nmeaUseFather) {
                nmeaUseFather = false;      // update son
                r = new Runnable() {
                    public void run() {
                        long t1 = System.currentTimeMillis();
                        writeNmeaDb(context, nmeaFatherList);
                        long t2 = System.currentTimeMillis();
                        Log.v("gpslogger_service_F24", String.format("time for save nmea table (father) : %d ms", t2 - t1));
                        // Cleared after the write so the list is empty when the next swap makes it
                        // active again.
                        nmeaFatherList.clear();
                    }
                };
                fatherNmeaThread = new Thread(r);
                fatherNmeaThread.start();

            } else {
                nmeaUseFather = true;
                r = new Runnable() {
                    public void run() {
                        long t1 = System.currentTimeMillis();
                        writeNmeaDb(context, nmeaSonList);
                        long t2 = System.currentTimeMillis();
                        Log.v("gpslogger_service_F24", String.format("time for save  nmea table (son) : %d ms", t2 - t1));
                        nmeaSonList.clear();
                    }
                };
                sonNmeaThread = new Thread(r);
                sonNmeaThread.start();
            }
        }
    }

    public void releaseWakeLock() {
        // Releases only a lock that is held, and nulls the field so the next onStartCommand
        // acquires a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public void savePreferences() {
        // commit writes synchronously; only the interval and NMEA flag are stored, not the
        // distance index.
        getSharedPreferences("prefSet", Context.MODE_PRIVATE).edit()
                .putInt("service_IntervalInSec", intervalInSec)
                .putBoolean("service_bLogNMEA", logNmea)
                .commit();
    }

    public LogServiceLite_api24() {
        new LogServiceBinder();
    }

    /**
     * Write NMEA data to DB
     *
     * @param c      context
     * @param alList List of nmea Data
     */
    public void writeNmeaDb(Context c, ArrayList<NMEAData> alList) {
        // Each batch opens and closes its own helper on the same file, so the write runs fully on
        // the calling writer thread; rows go to whichever summary is incomplete when the batch is
        // written.
        SummaryData sum = SummaryDao.getIncompleteSummary(c);
        SQLiteOpenHelper openHelper = new WorkoutDbHelper(c, dbName, null, 1);
        SQLiteDatabase db = openHelper.getWritableDatabase();

        SummaryDao.insertNmeaData(c, db, alList, sum.id);
        db.close();
        openHelper.close();
        Log.d("gpslogger_service_F24", "write_nmea_db: summary_id=" + sum.id);
    }

    /**
     * Write Workout DB to file
     *
     * @param c      context
     * @param alList List of workout Data
     */
    public void writeWorkoutDb(Context c, ArrayList<WorkoutData> alList) {
        // Same pattern as writeNmeaDb, for a batch of workout fixes.
        SummaryData sum = SummaryDao.getIncompleteSummary(c);
        SQLiteOpenHelper openHelper = new WorkoutDbHelper(c, dbName, null, 1);
        SQLiteDatabase db = openHelper.getWritableDatabase();
        SummaryDao.insertWorkoutPoints(c, db, alList, sum.id);
        db.close();
        openHelper.close();
        Log.d("gpslogger_service_F24", "write_workout_db: summary_id=" + sum.id);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused by returning null; clients get data only through the broadcasts.
        Log.d("gpslogger_service_F24", "");
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("gpslogger_service_F24", "onCreate: ");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("gpslogger_service_F24", "");
        if (notificationHelper != null) {
            notificationHelper.cancelAllNotifications();
        }

        // Unregistration mirrors the API split used at registration in onStartCommand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaListener);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        } else { //  api24
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaMessageListener);
                locationManager.unregisterGnssStatusCallback(gnssCallback);
            }

        }
        // The database is opened before the joins, but saveBuffers writes to it only once the
        // joins are done.
        SQLiteOpenHelper openHelper = new WorkoutDbHelper(context, dbName, null, 1);
        SQLiteDatabase db = openHelper.getWritableDatabase();

        //------------ Wait for save threads to be completed----------
        try {
            // Waits for every writer thread before saveBuffers, so no list is cleared while a
            // writer still reads it and every handed-over batch is in the database.
            if (fatherNmeaThread != null && fatherNmeaThread.isAlive()) {
                fatherNmeaThread.join();
            }
            if (sonNmeaThread != null && sonNmeaThread.isAlive()) {
                sonNmeaThread.join();
            }
            if (fatherWorkoutThread != null && fatherWorkoutThread.isAlive()) {
                fatherWorkoutThread.join();
            }
            if (sonWorkoutThread != null && sonWorkoutThread.isAlive()) {
                sonWorkoutThread.join();
            }
        } catch (InterruptedException e) {
            // After an interrupt the remaining joins are skipped, but saveBuffers still runs.
            e.printStackTrace();
        }
        saveBuffers(db);                // save remaining data

        db.close();
        openHelper.close();
        // The wake lock is dropped only after the buffered data is in the database.
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("gpslogger_service_F24", "onLocationChanged: ");
        if (isLimited()) {
            sendLimitationBroadcast();
            return;
        }
        // Only time, latitude, longitude and altitude are stored; accuracy is only broadcast.
        WorkoutData data = new WorkoutData();
        data.setBasic(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude());

        Log.d("gpslogger_service_F24", "service : onLocationChanged: lat=" + location.getLatitude() + ", lng=" + location.getLongitude());
        long writeCount = 0;
        CGPSPoint gp = new CGPSPoint(context);
        gp.setValues(data.time, data.latitude, data.longitude, data.altitude);
        boolean bAddDataFlag = true;      // must save data by default

        //-------- Distance interval ---------------
        int iThresValue = getDistanceThreshold();
        // The first fix sets the anchor and is always kept; later fixes only update the distance
        // and start out as not kept.
        if (cumulativePoint == null) {
            cumulativePoint = new CGPSPoint_cum(context, gp);
            bAddDataFlag = true;
        } else {
            cumulativePoint.updateDistance(gp);                 // do not save data first, but update distance interval
            bAddDataFlag = false;
        }
        // With a threshold, a fix is kept once the distance reaches it, and the anchor moves to
        // that fix; e.g. with 10 m, a distance of 7 is skipped and 12 is kept. With 0, the value
        // loadPreferences forces, every fix is kept.
        if (iThresValue != 0) {
            double dist = cumulativePoint.distance;

            if (dist >= iThresValue) {
                cumulativePoint.startAt(gp);
                bAddDataFlag = true;
            } else {
                Log.v("gpslogger_service_F24", "disance < thresdhold --> skipped");
            }
        } else {
            bAddDataFlag = true;
        }

        /*--------------- send to display--------------*/
        Intent intent = new Intent();
        intent.setAction("ACTION_GPS_gpsloggerlite");
        intent.putExtra("TIME", location.getTime());
        intent.putExtra("LATITUDE", location.getLatitude());
        intent.putExtra("LONGITUDE", location.getLongitude());
        intent.putExtra("ALTITUDE", location.getAltitude());
        intent.putExtra("ACCURACY", location.getAccuracy());
        intent.putExtra("bAddDataFlag", bAddDataFlag);
        sendBroadcast(intent);

        //------------ Save to database( Workout ) -----------------
        if (bAddDataFlag) {
            if (workoutUseFather) {
                workoutFatherList.add(data);
                writeCount = workoutFatherList.size();
            } else {
                workoutSonList.add(data);
                writeCount = workoutSonList.size();
            }
        }
        // Swap at 10 fixes: e.g. the 10th goes into the father list, the previous son writer is
        // joined, the flag flips and a new thread writes and clears those 10.
        if (writeCount >= 10) {
            Runnable r;
            // The list about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no fix goes into a list still being written.
            GeneralUtils.joinThread(workoutUseFather ? sonWorkoutThread : fatherWorkoutThread);
            if (workoutUseFather) {
                workoutUseFather = false;
                r = new Runnable() {
                    public void run() {
                        long t1 = System.currentTimeMillis();
                        writeWorkoutDb(context, workoutFatherList);
                        long t2 = System.currentTimeMillis();
                        Log.v("gpslogger_service_F24", String.format("time for save DB (father) : %d ms", t2 - t1));
                        workoutFatherList.clear();
                    }
                };
                fatherWorkoutThread = new Thread(r);
                fatherWorkoutThread.start();
            } else {
                workoutUseFather = true;
                r = new Runnable() {
                    public void run() {
                        long t1 = System.currentTimeMillis();
                        writeWorkoutDb(context, workoutSonList);
                        long t2 = System.currentTimeMillis();
                        Log.v("gpslogger_service_F24", String.format("time for save DB (son) : %d ms", t2 - t1));
                        workoutSonList.clear();
                    }
                };
                sonWorkoutThread = new Thread(r);
                sonWorkoutThread.start();
            }
        }
    }

    /**
     * These three empty methods only satisfy LocationListener; provider and status changes are
     * ignored.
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

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service, possibly with a null intent; it is
        // returned on the permission failure path as well.
        int ret = START_STICKY;

        Log.v("gpslogger_service_F24", "GPSService : onStartCommand");
        /*-------------- Protection Block----------------*/
        if (hasLocationPermission() == false) {
            // not allow to run
            Log.v("gpslogger_service_F24", "GPSService : onStartCommand permission not allowed");
            stopSelf();
            return ret;
        }
        /*-------------- Preference ---------------------*/
        loadPreferences();

        if (intent != null) {
            // Intent extras replace the loaded values, defaulting to 1 s and no NMEA; on a restart
            // with a null intent the loaded values stay.
            intervalInSec = intent.getIntExtra("IntervalInSec", 1);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
        }
        // Stores the values in effect so a sticky restart with a null intent can read logNmea
        // back.
        savePreferences();
        Log.v("gpslogger_service_F24", "Logging interval=" + intervalInSec + " LogNMEA=" + ((logNmea == true) ? "1" : "0"));

        //---------------- Keep wake lock -------------------------
        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);

        //---------------- open database --------------------
        SQLiteOpenHelper openhelper = new WorkoutDbHelper(context, dbName, null, 1);
        SQLiteDatabase db = openhelper.getWritableDatabase();

        //--------------- Create new Summary entry in DB --------------------
        int cnt = DbUtils.countRows(context, dbName, "summary", " COMPLETE=0");     // no of incomplete rows
        // A new summary is created only when none is incomplete, so a restarted service keeps
        // adding to the same one.
        if (cnt == 0) {
            SummaryData data = new SummaryData(System.currentTimeMillis());
            data.complete = false;
            SummaryDao.insertSummary(context, data);
            Log.v("gpslogger_service_F24", "insert summary id=" + data.id);
        }

        // --------------- Initialize location service-----------------
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {

                // minTime is the interval in ms (1 s gives 1000) and minDistance is 0; spacing by
                // distance is left to the filter in onLocationChanged.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec * 1000, 0, this);
                // NMEA is subscribed only when enabled, so with it off the NMEA buffers stay
                // empty.
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaListener);
                }
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        } else {
            if (locationManager != null) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec * 1000, 0, this);
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaMessageListener);
                }
                locationManager.registerGnssStatusCallback(gnssCallback);
            }
        }

        startTime = System.currentTimeMillis();
        notificationHelper = new NotificationHelper(this);
        String title = getString(R.string.app_name);
        String message = getString(R.string.LOGGING_PROCESS);
        NotificationCompat.Builder nBuilder = notificationHelper.createNotification(title, message);
        // Below API 26 a plain notification with id 1 is posted; from 26 on startForeground with
        // id 1000 keeps the service in the foreground. onDestroy cancels all notifications.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notificationHelper.getNotificationManager().notify(1, nBuilder.build());
        } else {
            startForeground(1000, nBuilder.build());
        }

        db.close();
        openhelper.close();

        return ret;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Only logs and defers to the base class.
        Log.d("gpslogger_service_F24", "");
        return super.onUnbind(intent);
    }

    /**
     * Returns false here, so both data callbacks store everything they receive.
     */
    public boolean isLimited() {

        return false;
    }
}
