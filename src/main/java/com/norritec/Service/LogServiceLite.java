/*
 * Records GPS fixes, and optionally raw NMEA sentences, into a SQLite database under the one
 * summary row still marked incomplete. It also broadcasts each position and the satellite counts
 * to its own app package. onStartCommand checks permission, settles the settings, takes a wake
 * lock, makes sure an incomplete summary exists, registers the listeners and shows the logging
 * notification. The location and NMEA callbacks fill one of two lists per data kind; when the
 * active list fills, the other list becomes active and a background thread writes and clears the
 * full one. onDestroy unregisters the listeners, joins every writer thread and then writes
 * whatever is still buffered.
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
import com.norritec.misc.Logout;
import com.norritec.misc.NotificationHelper;
import com.norritec.misc.WakeLockHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class LogServiceLite extends Service implements LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener
{
    Context context = this;

    /**
     * Static, so it is shared by every instance of the service; onDestroy uses it to remove this
     * instance's listeners.
     */
    static LocationManager locationManager;
    /**
     * Database file name used for every helper this service opens, on the main thread and on the
     * writer threads alike.
     */
    public static String dbName = "workout.db";
    NotificationHelper notifier;
    boolean logNmea;
    /**
     * Seconds between GPS updates; onStartCommand multiplies it by 1000 for
     * requestLocationUpdates.
     */
    int intervalSec = 0;
    long startTime;
    private PowerManager.WakeLock wakeLock;

    // saveDB
    boolean useFirstWorkoutList = true;
    /**
     * Double buffer for fixes: useFirstWorkoutList picks the list that receives new fixes, while
     * the other one may be in the middle of a write on a background thread.
     */
    ArrayList<WorkoutData> workoutsA = new ArrayList<WorkoutData>();
    ArrayList<WorkoutData> workoutsB = new ArrayList<WorkoutData>();

    /**
     * Selects which of the two NMEA lists receives new sentences, in the same way as the fix
     * lists.
     */
    boolean useFirstNmeaList = true;
    ArrayList<NMEAData> nmeaListA = new ArrayList<NMEAData>();
    ArrayList<NMEAData> nmeaListB = new ArrayList<NMEAData>();

    /**
     * Stays null until the first fix arrives; it holds the point that distance is measured from
     * for the threshold check.
     */
    CGPSPoint_cum pointCumulator;
    /**
     * Index into the table in getDistanceThreshold, 0 to 7.
     */
    int distanceIndex;

    // two thread to save db
    Thread fatherNmeaThread, sonNmeaThread;
    Thread fatherWorkoutThread, sonWorkoutThread;

    public LogServiceLite()
    {
        new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Logout.e("gpslogger_service_F14", "");
        return null;
    }

    @Override
    public void onCreate()
    {
        Logout.e("gpslogger_service_F14", "");
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        Logout.e("gpslogger_service_F14", "");

        // notifier and locationManager are null if onStartCommand stopped early or never ran, so
        // both are checked first.
        if (notifier != null)
        {
            notifier.cancelAllNotifications();
        }
        if (locationManager != null)
        {
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
            locationManager.removeGpsStatusListener(this);
        }
        // save db
        SQLiteOpenHelper workoutDbHelper = new WorkoutDbHelper(context, dbName, null, 1);
        // The connection is opened before the joins and stays open until saveToDatabase has
        // finished with it.
        SQLiteDatabase dbW = workoutDbHelper.getWritableDatabase();
        // join father,son  nmea and workout threads
        try
        {
            // Every flush thread finishes before saveToDatabase, so no list is cleared while a
            // flush thread still reads it.
            if ((fatherNmeaThread != null) && (fatherNmeaThread.isAlive()))
            {
                fatherNmeaThread.join();
            }
            if ((sonNmeaThread != null) && (sonNmeaThread.isAlive()))
            {
                sonNmeaThread.join();
            }
            if ((fatherWorkoutThread != null) && (fatherWorkoutThread.isAlive()))
            {
                fatherWorkoutThread.join();
            }
            if ((sonWorkoutThread != null) && (sonWorkoutThread.isAlive()))
            {
                sonWorkoutThread.join();
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // After the joins, the inactive lists have already been written and cleared, so only the
        // still-active lists hold unsaved data.
        saveToDatabase(dbW);
        dbW.close();
        workoutDbHelper.close();
        // wake lock
        releaseWakeLock();
        super.onDestroy();
    }


    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.v("gpslogger_service_F14", "GPSService : onStartCommand");

        // Without fine-location permission the service stops itself before any listener, wake lock
        // or database work.
        if (hasLocationPermission() == false)
        {
            Log.v("gpslogger_service_F14", "GPSService : onStartCommand permission not allowed");
            stopSelf();
            return START_STICKY;
        }

        // load default preferenes from preferenceset
        loadPreferences();

        // load parameter from intent
        if (intent != null)
        {
            // Intent extras override the values just loaded; the defaults are 1 s and no NMEA. On
            // a sticky restart the intent is null, so the loaded values stay.
            intervalSec = intent.getIntExtra("IntervalInSec", 1);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
        }
        // save preferences
        savePreferences();
        Log.v("gpslogger_service_F14", "Logging interval=" + intervalSec + " LogNMEA=" + (logNmea ? "1" : "0"));


        // get wake lock to prevent phone sleep
        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);

        // check db
        SQLiteOpenHelper workoutDbHelper = new WorkoutDbHelper(context, dbName, null, 1);
        // Getting the writable database through the helper lets it create or upgrade the schema
        // before countRows queries the summary table.
        SQLiteDatabase dbW = workoutDbHelper.getWritableDatabase();
        // A new summary is created only when no incomplete one exists. A restart therefore keeps
        // adding points to the summary that is already open.
        int num_incomplete = DbUtils.countRows(context, dbName, "summary", " COMPLETE=0");
        if (num_incomplete == 0)
        {
            // create new summary entry
            SummaryData summary = new SummaryData(System.currentTimeMillis());
            // Marked incomplete so that getIncompleteSummary finds it when the buffers are
            // written.
            summary.complete = false;
            SummaryDao.insertSummary(context, summary);
            Log.v("gpslogger_service_F14", "insert summary id=" + summary.id);
        }


        // set location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null)
        {
            // A minimum distance of 0 passes every fix; distance filtering is done in
            // onLocationChanged. For example, an interval of 1 s becomes 1000 ms.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalSec * 1000, 0, this);
            if (logNmea)
            {
                // Without this listener the NMEA lists stay empty, and saveToDatabase writes empty
                // lists.
                locationManager.addNmeaListener(this);
            }
            locationManager.addGpsStatusListener(this);
        }
        startTime = System.currentTimeMillis();

        // notification , show status on status bar
        notifier = new NotificationHelper(this);
        String title = getString(R.string.app_name);
        String message = getString(R.string.LOGGING_PROCESS);
        NotificationCompat.Builder nBuilder = notifier.createNotification(title, message);
        // Below Oreo a plain notification with id 1 is posted; from Oreo on the service runs in
        // the foreground with id 1000.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            notifier.getNotificationManager().notify(1, nBuilder.build());             // For below Oreo we can directly call
        }
        else
        {
            startForeground(1000, nBuilder.build());      // For Oreo we have to call startForeground()
        }
        dbW.close();
        workoutDbHelper.close();
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Logout.e("gpslogger_service_F14", "");
        return super.onUnbind(intent);
    }


    @Override
    public void onGpsStatusChanged(int event)
    {
        int svInFixCount = 0;
        int svCount = 0;
        GpsStatus status = locationManager.getGpsStatus(null);
        switch (event)
        {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                status.getTimeToFirstFix();
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                status.getSatellites().iterator();
                // The iterator is taken from a fresh status query; each satellite it returns adds
                // one to svCount.
                Iterator<GpsSatellite> sats = locationManager.getGpsStatus(null).getSatellites().iterator();

                // svCount counts every reported satellite, and svInFixCount counts only those used
                // in the fix. They are sent as NoOfSat and SatInFix respectively.
                while (sats.hasNext())
                {
                    GpsSatellite sat = sats.next();
                    svCount++;
                    if (sat.usedInFix())
                    {
                        svInFixCount++;

                    }
                }
                // Send the broadcast Intent to the application UI thread
                Intent glsintent = new Intent();
                // Receivers filter on this action; setPackage limits delivery to this app.
                glsintent.setAction("ACTION_STATUS_gpsloggerlite");
                glsintent.setPackage(getPackageName());
                glsintent.putExtra("SatInFix", svInFixCount);
                glsintent.putExtra("NoOfSat", svCount);
                sendBroadcast(glsintent);
                break;
        }
    }


    @Override
    public void onLocationChanged(Location location)
    {
        // isLimitReached always returns false, so this early return is never taken.
        if (isLimitReached())
        {
            sendLimitationBroadcast();
            return;
        }

        // Stays 0 when the fix is skipped, so a skipped fix can never start a write.
        long dbcount = 0;

        WorkoutData dp = new WorkoutData();
        dp.setBasic(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude());
        Log.d("gpslogger_service_F14", "service : onLocationChanged: lat=" + location.getLatitude() + ", lng=" + location.getLongitude());


        boolean bAddDataFlag = false;
        int distance_interval = getDistanceThreshold();    // meter
        CGPSPoint current_point = new CGPSPoint(context);
        current_point.setValues(dp.time, dp.latitude, dp.longitude, dp.altitude);
        // The first fix creates the accumulator and is always kept.
        if (pointCumulator == null)
        {
            pointCumulator = new CGPSPoint_cum(context, current_point);
            bAddDataFlag = true;
        }
        else
        {
            // Each later fix is passed to the accumulator; its distance field is compared with the
            // threshold below.
            pointCumulator.updateDistance(current_point);

        }

        // A threshold of 0 keeps every fix.
        if (distance_interval != 0)
        {
            // When the threshold is reached, the current point becomes the new start. For example,
            // with 10 m and 12 m accumulated, the fix is kept and measuring starts again from it.
            if (pointCumulator.distance >= distance_interval)
            {
                pointCumulator.startAt(current_point);
                bAddDataFlag = true;
            }
            else
            {
                Log.v("gpslogger_service_F14", "disance < thresdhold --> skipped");
            }
        }
        else
        {
            bAddDataFlag = true;
        }
        // Put data in an Intent
        Intent intent = new Intent();
        // Action is used to filter Intents
        intent.setAction("ACTION_GPS_gpsloggerlite");
        intent.setPackage(getPackageName());
        intent.putExtra("TIME", location.getTime());
        intent.putExtra("LATITUDE", location.getLatitude());
        intent.putExtra("LONGITUDE", location.getLongitude());
        intent.putExtra("ALTITUDE", location.getAltitude());
        intent.putExtra("ACCURACY", location.getAccuracy());
        // The broadcast is sent even for skipped fixes; this flag tells the receiver whether the
        // point was stored.
        intent.putExtra("bAddDataFlag", bAddDataFlag);

        sendBroadcast(intent);

        if (bAddDataFlag)
        {
            if (useFirstWorkoutList)
            {
                workoutsA.add(dp);
                dbcount = workoutsA.size();
            }
            else
            {
                workoutsB.add(dp);
                dbcount = workoutsB.size();
            }
        }

        // Ten stored fixes in the active list trigger a write of that list.
        if (dbcount >= 10)
        {
            // The list about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no fix goes into a list still being written.
            GeneralUtils.joinThread(useFirstWorkoutList ? sonWorkoutThread : fatherWorkoutThread);
            // The flag is switched before the thread starts, so the next fix already goes into the
            // other list while this one is written.
            if (useFirstWorkoutList)
            {
                useFirstWorkoutList = false;
                Runnable fathertask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        long sTime = System.currentTimeMillis();
                        writeWorkoutDb(context, workoutsA);
                        long eTime = System.currentTimeMillis();
                        Log.v("gpslogger_service_F14", String.format("time for save DB (father) : %d ms", (eTime - sTime)));
                        // Cleared only after the write, so the list is empty when the next swap
                        // makes it active again.
                        workoutsA.clear();
                    }
                };
                // The thread is kept so that the next swap and onDestroy can join it.
                fatherWorkoutThread = new Thread(fathertask);
                fatherWorkoutThread.start();
            }
            else
            {
                useFirstWorkoutList = true;
                Runnable sontask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        long sTime = System.currentTimeMillis();
                        writeWorkoutDb(context, workoutsB);
                        long eTime = System.currentTimeMillis();
                        Log.v("gpslogger_service_F14", String.format("time for save DB (son) : %d ms", (eTime - sTime)));
                        workoutsB.clear();
                    }
                };
                sonWorkoutThread = new Thread(sontask);
                sonWorkoutThread.start();
            }
        }
    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea)
    {
        if (isLimitReached())
        {
            sendLimitationBroadcast();
            return;
        }
        long dbcount = 0;

        // Each sentence is buffered with the timestamp passed to this callback.
        NMEAData data = new NMEAData(timestamp, nmea);

        if (useFirstNmeaList)
        {
            nmeaListA.add(data);
            dbcount = nmeaListA.size();
        }
        else
        {
            nmeaListB.add(data);
            dbcount = nmeaListB.size();
        }

        // NMEA sentences are written in batches of 100, and the two lists swap exactly as the fix
        // lists do.
        if (dbcount >= 100)
        {
            // The list about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no sentence goes into a list still being written.
            GeneralUtils.joinThread(useFirstNmeaList ? sonNmeaThread : fatherNmeaThread);
            if (useFirstNmeaList)
            {
                // Switched before the writer starts, so new sentences go into nmeaListB while
                // nmeaListA is written and cleared.
                useFirstNmeaList = false;
                Runnable fathertask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        long sTime = System.currentTimeMillis();
                        writeNmeaDb(context, nmeaListA);
                        long eTime = System.currentTimeMillis();
                        Log.v("gpslogger_service_F14", String.format("time for save nmea table (father) : %d ms", (eTime - sTime)));
                        nmeaListA.clear();
                    }
                };

                fatherNmeaThread = new Thread(fathertask);
                fatherNmeaThread.start();
            }
            else
            {
                useFirstNmeaList = true;
                Runnable sontask = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        long sTime = System.currentTimeMillis();
                        writeNmeaDb(context, nmeaListB);
                        long eTime = System.currentTimeMillis();
                        Log.v("gpslogger_service_F14", String.format("time for save  nmea table (son) : %d ms", (eTime - sTime)));
                        nmeaListB.clear();
                    }
                };
                sonNmeaThread = new Thread(sontask);
                sonNmeaThread.start();
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }


    public void releaseWakeLock()
    {
        // Only a lock that is still held is released; setting it to null makes a repeated call do
        // nothing.
        if ((wakeLock != null) && (wakeLock.isHeld()))
        {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public boolean hasLocationPermission()
    {
        // Only fine location is checked, because the service asks the GPS provider for updates.
        int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (perm == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Uses its own action, separate from the position and status broadcasts, so receivers can tell
     * the limit event apart.
     */
    public void sendLimitationBroadcast()
    {
        Intent i_limitation = new Intent();
        // Action is used to filter Intents
        i_limitation.setAction("ACTION_GPS_gpsloggerlite_limitation");
        i_limitation.setPackage(getPackageName());
        sendBroadcast(i_limitation);
    }

    /**
     * The caller must join every writer thread first, because the four lists are cleared at the
     * end.
     */
    public void saveToDatabase(SQLiteDatabase db)
    {
        long sTime = 0, eTime = 0;

        sTime = System.currentTimeMillis();
        // Both inserts are tied to the id of the incomplete summary row.
        SummaryData summary = SummaryDao.getIncompleteSummary(context);
        // The active list holds the fewer than ten fixes that have not yet triggered a write.
        if (useFirstWorkoutList)
            SummaryDao.insertWorkoutPoints(context, db, workoutsA, summary.id);
        else
            SummaryDao.insertWorkoutPoints(context, db, workoutsB, summary.id);

        eTime = System.currentTimeMillis();
        Log.v("gpslogger_service_F14", String.format("time for save DB : %d ms (last size = %d)", (eTime - sTime), (useFirstWorkoutList ? workoutsA : workoutsB).size()));

        // save NMEA table
        sTime = System.currentTimeMillis();
        if (useFirstNmeaList)
            SummaryDao.insertNmeaData(context, db, nmeaListA, summary.id);
        else
            SummaryDao.insertNmeaData(context, db, nmeaListB, summary.id);

        eTime = System.currentTimeMillis();
        Log.v("gpslogger_service_F14", String.format("time for save DB nmea : %d ms (last size = %d)", (eTime - sTime), (useFirstNmeaList ? nmeaListA : nmeaListB).size()));

        // All four lists are cleared, so a second call writes nothing twice.
        workoutsA.clear();
        workoutsB.clear();
        nmeaListA.clear();
        nmeaListB.clear();
    }

    /**
     * Returns false, so both callbacks keep logging with no cap.
     */
    public boolean isLimitReached()
    {
        return false;
    }


    /**
     * Maps distanceIndex to metres, for example index 3 to 5 m and index 7 to 100 m. Any index
     * outside 0 to 7 gives 0, meaning no filtering.
     */
    public int getDistanceThreshold()
    {
        int ret_val = 0;        // meter
        switch (distanceIndex)
        {
            case 0:
                ret_val = 0;
                break;
            case 1:
                ret_val = 1;
                break;
            case 2:
                ret_val = 2;
                break;
            case 3:
                ret_val = 5;
                break;
            case 4:
                ret_val = 10;
                break;
            case 5:
                ret_val = 20;
                break;
            case 6:
                ret_val = 50;
                break;
            case 7:
                ret_val = 100;
                break;
        }
        return ret_val;
    }

    public void loadPreferences()
    {
        SharedPreferences prefs = getSharedPreferences("prefSet", Context.MODE_PRIVATE);
        intervalSec = prefs.getInt("service_IntervalInSec", 4);
        logNmea = prefs.getBoolean("service_bLogNMEA", false);
        // The stored default of 4 maps to 10 m in getDistanceThreshold.
        distanceIndex = prefs.getInt("m_distance_interval_index", 4);        // default = 4 => 10meter

        // The loaded interval and distance index are replaced here: the interval becomes 1 s
        // unless the intent sets one, and the threshold is always 0 m.
        intervalSec = 1;
        distanceIndex = 0;
    }

    /**
     * Only the interval and the NMEA flag are written; the distance index is not stored. commit
     * writes synchronously before returning.
     */
    public void savePreferences()
    {
        SharedPreferences.Editor editor = getSharedPreferences("prefSet", Context.MODE_PRIVATE)
                .edit()
                .putInt("service_IntervalInSec", intervalSec)
                .putBoolean("service_bLogNMEA", logNmea);

        editor.commit();
    }

    /**
     * Runs on a writer thread. It opens and closes its own helper and connection for each batch,
     * and the rows are tied to the summary that is incomplete at write time.
     */
    public void writeNmeaDb(Context ctx, ArrayList<NMEAData> list)
    {
        SummaryData summary = SummaryDao.getIncompleteSummary(ctx);
        SQLiteOpenHelper workoutDbHelper = new WorkoutDbHelper(ctx, dbName, null, 1);
        SQLiteDatabase dbW = workoutDbHelper.getWritableDatabase();
        SummaryDao.insertNmeaData(ctx, dbW, list, summary.id);
        dbW.close();
        workoutDbHelper.close();
        Log.d("gpslogger_service_F14", "write_nmea_db: summary_id=" + summary.id);
    }

    /**
     * Fix counterpart of writeNmeaDb: it also runs on a writer thread with its own connection and
     * is keyed to the incomplete summary's id.
     */
    public void writeWorkoutDb(Context ctx, ArrayList<WorkoutData> list)
    {
        SummaryData summary = SummaryDao.getIncompleteSummary(ctx);
        SQLiteOpenHelper workoutDbHelper = new WorkoutDbHelper(ctx, dbName, null, 1);
        SQLiteDatabase dbW = workoutDbHelper.getWritableDatabase();
        SummaryDao.insertWorkoutPoints(ctx, dbW, list, summary.id);
        dbW.close();
        workoutDbHelper.close();
        Log.d("gpslogger_service_F14", "write_workout_db: summary_id=" + summary.id);
    }

    /**
     * Has no members; onBind returns null, so no binder is handed to clients.
     */
    public class LocalBinder extends Binder
    {
    }
}
