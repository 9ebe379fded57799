/*
 * Simulates a GPS receiver as an Android service. onStartCommand settles and saves the settings,
 * opens session_tmp.db and starts a Timer that runs timerTask every intervalInSec seconds. On each
 * tick recordPoint makes a fix from a random walk or from one of two RouteSimulator loops,
 * broadcasts it with a fixed satellite status and queues it. When NMEA logging is on, recordNmea
 * then broadcasts and queues the next sentence. Points and sentences each use a pair of father/son
 * lists: one takes new entries while a background thread writes the other to the database, and the
 * two swap roles when the active list fills.
 */
package com.norritec.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.workout.db.DbUtils;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutTable;
import app.workout.db.WorkoutDbHelper;

import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.MainActivity;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.Logout;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VirtualGPSService extends Service implements LocationListener, GpsStatus.NmeaListener, GpsStatus.Listener
{
    Thread nmeaFatherThread, nmeaSonThread;
    Thread workoutFatherThread, workoutSonThread;
    /**
     * Accumulates distance from the last kept point; it stays null until the first point arrives.
     */
    CGPSPoint_cum pointCum;
    /**
     * Index into the table in getDistanceThreshold, read from preferences.
     */
    int distanceIntervalIndex;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    long startTime;
    /**
     * Synthetic timestamp stamped on points and sentences; it starts at startTime and grows by one
     * interval on each record call.
     */
    long logTime;
    Random random;
    /**
     * Position of the random walk, reset to fixed coordinates on each start.
     */
    double latitude;
    double longitude;
    double altitude;

    RouteSimulator primaryRoute;
    RouteSimulator secondaryRoute;
    /**
     * 0 selects the random walk, 1 the primary route, and any other value the secondary route.
     */
    int pathIndex;
    WorkoutDbHelper dbHelper;
    SQLiteDatabase database;
    NmeaSentenceCycler nmeaSource;
    /**
     * Waypoint index at which both routes start.
     */
    int restoreIndex;
    boolean logNmea;

    Context context = this;
    static LocationManager locationManager;

    Timer timer = null;
    int intervalInSec = 0;
    /**
     * True while new points go into workoutsFather; false while they go into workoutsSon.
     */
    boolean useFatherWorkouts = true;

    ArrayList<WorkoutData> workoutsFather = new ArrayList<>();
    ArrayList<WorkoutData> workoutsSon = new ArrayList<>();

    boolean useFatherNmea =true;
    ArrayList<NMEAData> nmeaFather = new ArrayList<>();
    ArrayList<NMEAData> nmeaSon = new ArrayList<>();

    public VirtualGPSService() {
        new LocalBinder();
    }

    /**
     * Writes only the active point list and the active sentence list, on the calling thread, then
     * empties all four lists. onDestroy calls this only after joining every writer thread, and
     * each writer clears its own list after inserting it, so the inactive lists are already
     * written by then.
     */
    public void saveToDatabase() {
        long start = System.currentTimeMillis();

        // save gps data
        if (useFatherWorkouts) {
            WorkoutTable.insertWorkoutPoints(context, database, workoutsFather, -1);
        } else {
            WorkoutTable.insertWorkoutPoints(context, database, workoutsSon, -1);
        }
        Log.v("gpslogger_service", String.format("time for save DB : %d ms (last size = %d)",
                (System.currentTimeMillis() - start), useFatherWorkouts ? workoutsFather.size() : workoutsSon.size()));


        // save nmea data
        start = System.currentTimeMillis();
        if (useFatherNmea) {
            SummaryDao.insertNmeaData(context, database, nmeaFather, -1);
        } else {
            SummaryDao.insertNmeaData(context, database, nmeaSon, -1);
        }
        Log.v("gpslogger_service", String.format("time for save DB nmea : %d ms (last size = %d)",
                (System.currentTimeMillis() - start), useFatherNmea ? nmeaFather.size() : nmeaSon.size()));

        workoutsFather.clear();
        workoutsSon.clear();
        nmeaFather.clear();
        nmeaSon.clear();
    }

    /**
     * Record GPS data
     */
    public void recordPoint() {
        long count;

        // location
        latitude += (random.nextInt() % 100) / 1e6;
        longitude += (random.nextInt() % 100) / 1e6;
        altitude += random.nextInt() % 10;

        // recordNmea, when NMEA is logged, also advances logTime, so one tick moves it by two
        // intervals. With a 4 s interval that is 8000 ms per tick.
        logTime += intervalInSec * 1000;
        WorkoutData data = null;
        CGPSPoint p = null;

        // Only the random walk yields a point on every tick. A route yields one only while it is
        // not finished.
        switch (pathIndex) {
            case 0:     // random walk
                data = new WorkoutData();
                data.setBasic(logTime, latitude, longitude, altitude);
                p = new CGPSPoint(context);
                p.setValues(logTime, latitude, longitude, altitude);
                break;
            case 1:     // primary
                if (!primaryRoute.isFinished()) {
                    // The route advances before it is read, so with restoreIndex 0 the first point
                    // recorded is waypoint 1.
                    primaryRoute.advance();
                    data = new WorkoutData();
                    // The route's getSpeed() goes into the altitude slot.
                    data.setBasic(logTime, primaryRoute.getLatitude(), primaryRoute.getLongitude(), primaryRoute.getSpeed());
                    p = new CGPSPoint(context);
                    p.setValues(logTime, primaryRoute.getLatitude(), primaryRoute.getLongitude(), primaryRoute.getSpeed());
                } else {
                   primaryRoute.setIndex(0);
                }
                break;
            default:     // Secondary
                if (!secondaryRoute.isFinished()) {
                    secondaryRoute.advance();
                    data = new WorkoutData();
                    data.setBasic(logTime, secondaryRoute.getLatitude(), secondaryRoute.getLongitude(), secondaryRoute.getSpeed());
                    p = new CGPSPoint(context);
                    p.setValues(logTime, secondaryRoute.getLatitude(), secondaryRoute.getLongitude(), secondaryRoute.getSpeed());
                }
                else {
                    secondaryRoute.setIndex(0);
                }
                break;
        }
        // A finished route is only rewound on this tick and gives no point to record.
        if (p == null) {
            return;
        }
        // Keeping points by distance is switched off when the threshold is 0.
        int distance_threshold = getDistanceThreshold();
        boolean bAddDataFlag = false;
        // The first point creates the accumulator and is flagged as kept.
        if (pointCum == null) {
            pointCum = new CGPSPoint_cum(context, p);
            bAddDataFlag = true;
        } else {
            // Each later point updates the accumulator with p. Its distance field is then tested
            // against the threshold.
            pointCum.updateDistance(p);
            bAddDataFlag = false;
        }


        if (distance_threshold != 0) {      // add data only once the distance reaches the threshold
            // The below-threshold branch leaves the flag as it was, so the first point flagged
            // above is still kept.
            if (pointCum.distance >= distance_threshold) {
                bAddDataFlag = true;
                // The accumulator restarts at p, so the next test measures from the point just
                // kept.
                pointCum.startAt(p);
            } else {
                Log.v("gpslogger_service", "disance < thresdhold --> skipped");
            }
        } else {
            bAddDataFlag = true;
        }



        // send broadcast
        Intent intent = new Intent();
        intent.setAction("ACTION_GPS_gpslogger_virtual");
        intent.putExtra("TIME", p.time);
        intent.putExtra("LATITUDE", p.latitude);
        intent.putExtra("LONGITUDE", p.longitude);
        intent.putExtra("ALTITUDE", p.altitude);
        intent.putExtra("ACCURACY", 3.0f);
        intent.putExtra("bAddDataFlag", bAddDataFlag);
        sendBroadcast(intent);


        // send status broadcast
        intent = new Intent();
        // Satellite counts are constant: 8 in fix out of 20.
        intent.setAction("ACTION_STATUS_gpslogger_virtual");
        intent.putExtra("SatInFix", 8);
        intent.putExtra("NoOfSat", 20);
        sendBroadcast(intent);

        if (bAddDataFlag) {
            if (useFatherWorkouts) {
                workoutsFather.add(data);
                count = workoutsFather.size();
            } else {
                workoutsSon.add(data);
                count = workoutsSon.size();
            }
        } else {
            // A skipped point leaves count at 0, so a skipped tick never triggers a swap.
            count =0;
        }
        // save data every 12 records
        if (count >= 12) {
            // The list about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no point goes into a list still being written.
            GeneralUtils.joinThread(useFatherWorkouts ? workoutSonThread : workoutFatherThread);
            if (useFatherWorkouts) {
                // The flag flips before the writer starts, so the next point goes to the son list
                // while the thread inserts and then clears the father list.
                useFatherWorkouts = false;
                Runnable saveFatherGps = new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        WorkoutTable.insertWorkoutPoints(context, database, workoutsFather, -1);
                        Log.v("gpslogger_service", String.format("time for save DB (father) : %d ms", (System.currentTimeMillis() - start)));
                        workoutsFather.clear();
                    }
                };
                workoutFatherThread = new Thread(saveFatherGps);
                workoutFatherThread.start();
            } else {
                // The mirror case: points go back to the father list while the son list is written
                // on its own thread.
                useFatherWorkouts = true;
                Runnable saveSonGps = new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        WorkoutTable.insertWorkoutPoints(context, database, workoutsSon, -1);
                        Log.v("gpslogger_service", String.format("time for save DB (son) : %d ms", (System.currentTimeMillis() - start)));
                        workoutsSon.clear();
                    }
                };
                workoutSonThread = new Thread(saveSonGps);
                workoutSonThread.start();
            }
        }
    }

    /**
     * Each call takes the next sentence from nmeaSource, broadcasts it with the advanced logTime
     * and queues it for the database.
     */
    public void recordNmea() {
        String sentence;
        logTime += intervalInSec * 1000;
        NMEAData n=null;

        Intent intent = new Intent();
        intent.setAction("ACTION_NMEA_gpslogger_virtual");
        // At the end of the sentences the source is rewound to 0 and nothing is broadcast on this
        // tick.
        if (!nmeaSource.isAtEnd()) {
            sentence = nmeaSource.currentSentence();
            intent.putExtra("TIME", logTime);
            intent.putExtra("NMEA", sentence );
            sendBroadcast(intent);
            nmeaSource.advance();
            n = new NMEAData(logTime, sentence);
        } else {
            nmeaSource.setIndex(0);
        }

        int count;
        if (useFatherNmea) {
            nmeaFather.add(n);
            count = nmeaFather.size();
        } else {
            nmeaSon.add(n);
            count = nmeaSon.size();
        }
        // save data every 20 records
        if (count >= 20) {
            // The list about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no sentence goes into a list still being written.
            GeneralUtils.joinThread(useFatherNmea ? nmeaSonThread : nmeaFatherThread);
            if (useFatherNmea) {
                useFatherNmea = false;
                Runnable saveFatherNmea = new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        SummaryDao.insertNmeaData(context, database, nmeaFather, -1);
                        Log.v("gpslogger_service", String.format("time for save nmea table (father) : %d ms", (System.currentTimeMillis() - start)));
                        nmeaFather.clear();
                    }
                };
                nmeaFatherThread = new Thread(saveFatherNmea);
                nmeaFatherThread.start();
            } else {
                useFatherNmea = true;
                Runnable saveSonNmea = new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        SummaryDao.insertNmeaData(context, database, nmeaSon, -1);
                        Log.v("gpslogger_service", String.format("time for save  nmea table (son) : %d ms", (System.currentTimeMillis() - start)));
                        nmeaSon.clear();
                    }
                };
                nmeaSonThread = new Thread(saveSonNmea);
                nmeaSonThread.start();
            }
        }


    }

    /**
     * Maps index 0..7 to 0, 1, 2, 5, 10, 20, 50 and 100. Any other index gives 0, so every point
     * is kept. The preference default of 4 gives 10.
     */
    public int getDistanceThreshold() {
        int distance =0;
        switch (distanceIntervalIndex) {
            case 0: distance = 0; break;
            case 1: distance = 1; break;
            case 2: distance = 2; break;
            case 3: distance = 5; break;
            case 4: distance = 10; break;
            case 5: distance = 20; break;
            case 6: distance = 50; break;
            case 7: distance = 100; break;
        }
        return distance;
    }

    /**
     * Reads the service settings from the private "pref" file, with defaults of a 4 s interval, no
     * NMEA, path 1 and restore index 0.
     */
    public void loadPreferences() {
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        intervalInSec = sp.getInt("service_IntervalInSec", 4);
        logNmea = sp.getBoolean("service_bLogNMEA", false);
        pathIndex = sp.getInt("service_pathIndex", 1);
        restoreIndex = sp.getInt("service_restoreIndex", 0);

        // get distance_interval_index
        distanceIntervalIndex = sp.getInt("m_distance_interval_index", 4);
        Log.v("gpslogger_service","distance_interval_index = " + distanceIntervalIndex );

    }

    /**
     * commit writes the values synchronously, so they are already stored before onStartCommand
     * goes on to build the routes.
     */
    public void savePreferences() {
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("service_IntervalInSec", intervalInSec);
        ed.putBoolean("service_bLogNMEA", logNmea);
        ed.putInt("service_pathIndex", pathIndex);
        ed.putInt("service_restoreIndex", restoreIndex);
        ed.commit();
    }

    public class LocalBinder extends Binder
    {
    }

    /**
     * Returning null means clients cannot bind to this service; it is driven only by start
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logout.e( "gpslogger_service" ,"");
        return null;
    }

    @Override
    public void onCreate() {
        Logout.e( "gpslogger_service","");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.v("gpslogger_service", "VirtualGPSService : onDestroy");
        // Removes the logging notification posted with id 1000 in onStartCommand.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // Stop gps
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.removeNmeaListener(this);
        }

        // Cancelling the timer first stops further ticks from queuing data or starting writer
        // threads after the joins below.
        if (timer!=null) {
            timer.cancel();
            timer=null;
        }
        // Every writer thread finishes before the final save, so no list is cleared while a writer
        // still reads it, and none uses the database after it is closed.
        GeneralUtils.joinThread(nmeaFatherThread);
        GeneralUtils.joinThread(nmeaSonThread);
        GeneralUtils.joinThread(workoutFatherThread);
        GeneralUtils.joinThread(workoutSonThread);
        saveToDatabase();
        // dbHelper is still null if the service was destroyed without ever being started, and then
        // there is nothing to close.
        if (dbHelper != null) {
            database.close();
            dbHelper.close();
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("gpslogger_service", "VirtualGPSService : onStart");
         loadPreferences();
        // A non-null intent overrides every loaded value with its extras, using their own
        // defaults; PathIndex falls back to 0 here but to 1 in preferences.
        if (intent != null) {
            intervalInSec = intent.getIntExtra("IntervalInSec", 4);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);
            pathIndex = intent.getIntExtra("PathIndex", 0);
            restoreIndex = intent.getIntExtra("RestoreIndex", 0 );
            Log.v("gpslogger_service", "service onStartCommand() - intent " + String.format("(interval=%d, logNMEA=%d, pathindex=%d, restoreIndex=%d),", intervalInSec, logNmea?1:0, pathIndex, restoreIndex));
        } else {
            Log.v("gpslogger_service","service onStartCommand() - internt is null, use preference");
        }
        // Saving here lets a restart that arrives with a null intent, as START_STICKY allows,
        // reuse the last settings.
        savePreferences();

        // The routes and the sentence source are rebuilt on every start, and both routes begin at
        // the same restoreIndex.
        primaryRoute = new RouteSimulator();
        primaryRoute.setIndex(restoreIndex);
        secondaryRoute = new RouteSimulator();
        secondaryRoute.setIndex(restoreIndex);
        nmeaSource = new NmeaSentenceCycler();
        Log.v("gpslogger_service", "service: restoreindex=" + restoreIndex);

        random = new Random(System.currentTimeMillis());
        //Start gps
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Real GPS updates are requested at the same interval, but the listener callbacks
            // below are empty, so only the timer produces data.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalInSec*1000, 0f, this);
            if (logNmea) {
                locationManager.addNmeaListener(this);
            }
        }

        // create SQlite session_tmp.db; a second start keeps the handle already open, which
        // onDestroy closes
        if (dbHelper == null) {
            dbHelper = new WorkoutDbHelper(this, "session_tmp.db", null, 1);
            database = dbHelper.getWritableDatabase();
        }


        // create empty Summary record if it does not exist
        int rows = DbUtils.countRows(this, "session_tmp.db", "summary", " id> 0");
        if (rows == 0) {
            SummaryData new_data = new SummaryData(System.currentTimeMillis());
            new_data.complete = false;
            SummaryDao.insertSummary(context, new_data);
            Log.v("gpslogger_service", "insert summary id=" + new_data.id);
        }

        // start timer; a second start replaces the running one. A TimerTask can be scheduled only
        // once, so each timer gets a new task that runs timerTask.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        // The delay of 0 makes the first tick run at once, on the Timer's own thread rather than
        // the main thread.
        this.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                timerTask.run();
            }
        }, 0, intervalInSec * 1000);
        this.startTime = System.currentTimeMillis();

        // Timestamps restart at the wall-clock start time, and the random walk restarts from its
        // fixed origin.
        logTime = startTime;
        latitude = 22.3904;
        longitude = 113.9735;
        altitude =0.;

        //Show notification; FLAG_IMMUTABLE is required when targeting API 31 and above
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(getString(R.string.LOGGING_PROCESS));
        Notification notification = notificationBuilder.build();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(1000, notification);
        // START_STICKY asks the system to restart the service after it is killed; that restart
        // brings a null intent, which the preference path above handles.
        return START_STICKY;
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            long time = System.currentTimeMillis();
            // Elapsed milliseconds become h:m:s. For example, 3725 s gives hour 1, 125 s left, min
            // 2, sec 5, and "01:02:05".
            float elapsedTime = time - startTime;

            elapsedTime = elapsedTime / 1000;
            long hour = (long)(elapsedTime / 3600);
            elapsedTime -= (hour * 3600);
            long min = (long)(elapsedTime / 60);
            elapsedTime -= (min * 60);
            long sec = (long)(elapsedTime);
            String timeStampHour_Min_Second = String.format("%02d:%02d:%02d", hour, min, sec);

            // Each call advances logTime by one interval, so order matters: the point gets the
            // earlier timestamp. NMEA is recorded only when NMEA logging is on.
            recordPoint(); //Record GPS data point in queue
            if (logNmea) {
                recordNmea();
            }
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        Logout.e("gpslogger_service","");
        return super.onUnbind(intent);
    }

    /**
     * This and the remaining listener callbacks have empty bodies, so real GPS status, NMEA and
     * location events are ignored.
     */
    @Override
    public void onGpsStatusChanged(int event) {

    }

    @Override
    public void onNmeaReceived(long timestamp, String nmea) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
