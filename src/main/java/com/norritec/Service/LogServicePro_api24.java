/*
 * Records GPS fixes, and NMEA sentences when enabled, into the workout SQLite database under the
 * current incomplete summary, and broadcasts each fix, sentence and satellite count as an intent.
 * onStartCommand reads the settings, makes sure an incomplete summary exists, registers the
 * location, NMEA and satellite listeners for the running API level, and shows a notification; the
 * listener callbacks then fill in-memory buffers. Each data kind has two buffers and a flag that
 * picks the active one. When the active buffer fills, the flag flips and a new thread writes and
 * clears the full buffer while new data goes to the other. onDestroy unregisters the listeners,
 * waits for the writer threads and flushes what is left.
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

/**
 * GPS logger service for API 24 or new
 */
public class LogServicePro_api24 extends Service implements LocationListener {
    /**
     * Static, so every instance shares it; onStartCommand sets it, and onDestroy and
     * broadcastGpsStatus use it to reach the same manager the listeners were registered with.
     */
    static LocationManager locationManager;
    public static String dbName = "workout.db";
    Context context = this;
    long startTime;
    /**
     * Requested time between GPS fixes in seconds; onStartCommand multiplies it by 1000 for
     * requestLocationUpdates, which takes milliseconds.
     */
    int intervalSec = 0;
    boolean logNmea;
    /**
     * An index from 0 to 7 into the table in getDistanceThreshold, not a distance in meters.
     */
    int distIntervalIndex;
    boolean fatherWorkoutActive = true;//为true时新数据写入workoutBufferFather缓存
    /**
     * The father and son workout buffers take turns: one receives new fixes while a writer thread
     * saves and clears the other.
     */
    ArrayList<WorkoutData> workoutBufferFather = new ArrayList<>();
    ArrayList<WorkoutData> workoutBufferSon = new ArrayList<>();
    boolean fatherNmeaActive = true;//为true时新数据写入nmeaBufferFather缓存
    /**
     * The NMEA buffers follow the same father/son scheme, with a threshold of 100 sentences
     * instead of 50 fixes.
     */
    ArrayList<NMEAData> nmeaBufferFather = new ArrayList<>();
    ArrayList<NMEAData> nmeaBufferSon = new ArrayList<>();
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;

    /**
     * 多线程相关
     */
    Thread fatherNmeaThread;
    /**
     * Each thread field holds the last writer started for its buffer, so a later swap or onDestroy
     * can wait on it before that buffer is used again.
     */
    Thread sonNmeaThread;
    Thread fatherWorkoutThread;
    Thread sonWorkoutThread;

    CGPSPoint_cum cumulativePath; //上一次存储的位置
    private PowerManager.WakeLock wakeLock;

    /**
     * NotificationChannel related
     */
    private NotificationChannelHelper notificationHelper = null;

    public LogServicePro_api24() {
        new LocalBinder();
    }

    /**
     * save buffer data to database, and clear buffer afterwards
     */
    public void saveToDatabase(SQLiteDatabase db) {
        long start, stop;

        start = System.currentTimeMillis();

        // The rows are attached to the incomplete summary that onStartCommand makes sure exists.
        SummaryData summary = SummaryDao.getIncompleteSummary(context);

        // Only the active buffer is inserted here; the other buffer was handed to a writer thread,
        // which clears it after writing it.
        if (fatherWorkoutActive) {
            //将workout数据写入数据库
            SummaryDao.insertWorkoutPoints(context, db, workoutBufferFather, summary.id);
        } else {
            //将workout数据写入数据库
            SummaryDao.insertWorkoutPoints(context, db, workoutBufferSon, summary.id);
        }

        stop = System.currentTimeMillis();
        //写入workout数据到数据库，耗时统计
        Log.v("gpslogger_service_pro_24", String.format("time for save DB : %d ms (last size = %d)", stop - start, fatherWorkoutActive ? workoutBufferFather.size() : workoutBufferSon.size()));

        start = System.currentTimeMillis();

        // Same choice as for the workout points, using the NMEA flag, which flips independently of
        // the workout flag.
        if (fatherNmeaActive) {
            //将nmea数据写入数据库
            SummaryDao.insertNmeaData(context, db, nmeaBufferFather, summary.id);
        } else {
            //将nmea数据写入数据库
            SummaryDao.insertNmeaData(context, db, nmeaBufferSon, summary.id);
        }
        stop = System.currentTimeMillis();
        Log.v("gpslogger_service_pro_24", String.format("time for save DB nmea : %d ms (last size = %d)", stop - start, fatherNmeaActive ? nmeaBufferFather.size() : nmeaBufferSon.size()));

        //写入完成后将缓存清空
        workoutBufferFather.clear();
        workoutBufferSon.clear();
        nmeaBufferFather.clear();
        nmeaBufferSon.clear();
    }

    /**
     * 获取距离值 , 查看代码可知道distIntervalIndex本身就是配置文件中存储着的数值
     *
     * @return 距离值
     */
    public int getDistanceThreshold() {
        // An index outside 0 to 7 matches no case and keeps 0, which onLocationChanged treats as
        // "store every fix"; for example, index 4 gives 10 meters and index 7 gives 100 meters.
        int distanceInMeter = 0;
        switch (distIntervalIndex) {
            case 0:
                distanceInMeter = 0; // always in log
                break;
            case 1:
                distanceInMeter = 1;
                break;
            case 2:
                distanceInMeter = 2;
                break;
            case 3:
                distanceInMeter = 5;
                break;
            case 4:
                distanceInMeter = 10;
                break;
            case 5:
                distanceInMeter = 20;
                break;
            case 6:
                distanceInMeter = 50;
                break;
            case 7:
                distanceInMeter = 100;
                break;
        }
        return distanceInMeter;
    }

    public void loadPreferences() {
        // The distance index is read directly from this "pref" file, while the interval and NMEA
        // flag come from AppPreferences.
        SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        intervalSec = AppPreferences.getTimeInterval(context);
        logNmea = AppPreferences.isLogNmeaEnabled(context);
        // The default 0 applies when the key is absent, so distance filtering is off until an
        // index is stored.
        distIntervalIndex = sp.getInt("m_distance_interval_index", 0);
        Log.d("gpslogger_service_pro_24", "service :load_pref: time intervale=" + intervalSec + ", distIntervalIdx=" + distIntervalIndex + ",NMEA=" + (logNmea ? 1 : 0) );
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logout.e("gpslogger_service_pro_24", "");
        // Returning null gives binding clients no binder; the service is driven by start commands
        // and talks back through broadcasts.
        return null;
    }

    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        Log.d("gpslogger_service_pro_24", "service : onCreate: ");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d("gpslogger_service_pro_24", "service : onDestroy: ");
        // The manager is fetched here because deleteNotificationChannels below reads this field.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteNotificationChannels();
        }
        // This branch mirrors the one in onStartCommand, so the same listener objects registered
        // there are removed. Removing them before the flush keeps new fixes and sentences out of
        // the buffers while they are saved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaListener);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        } else {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
                locationManager.removeNmeaListener(nmeaMessageListener);
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            }

        }

        // A new helper is opened because onStartCommand closed its own connection before
        // returning.
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, dbName, null, 1);
        SQLiteDatabase writableDatabase = workoutDbHelper.getWritableDatabase();

        // Every writer thread finishes before saveToDatabase, so no buffer is cleared while a
        // writer still reads it.
        try {
            //判断后台子线程是否已退出
            if (fatherNmeaThread != null) {
                if (fatherNmeaThread.isAlive()) {
                    fatherNmeaThread.join();
                }
            }
            //判断后台子线程是否已退出
            if (sonNmeaThread != null) {
                if (sonNmeaThread.isAlive()) {
                    sonNmeaThread.join();
                }
            }
            GeneralUtils.joinThread(fatherWorkoutThread);
            GeneralUtils.joinThread(sonWorkoutThread);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // This writes the data that never reached a threshold, such as the last 30 fixes or the
        // last 70 sentences of a session.
        saveToDatabase(writableDatabase);
        writableDatabase.close();
        workoutDbHelper.close();

        // The wake lock is released only after the flush, so the device stays awake while the last
        // rows are written.
        releaseWakeLock();
        super.onDestroy();
    }

    //安卓小于等于23使用
    GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        // The pre-24 NMEA listener forwards to handleNmea, so both API paths broadcast and buffer
        // sentences the same way.
        public void onNmeaReceived(long timestamp, String nmea) {
            handleNmea(timestamp, nmea);
        }
    };

    //安卓小于等于23使用
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            // Satellite counting for this path is done in broadcastGpsStatus, which queries the
            // manager again.
            broadcastGpsStatus(event);
        }
    };

    //安卓大于等于24使用
    @TargetApi(Build.VERSION_CODES.N)
    OnNmeaMessageListener nmeaMessageListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            // This callback receives the sentence first and the timestamp second; the arguments
            // are swapped into handleNmea's (timestamp, sentence) order.
            handleNmea(timestamp, message);
        }
    };

    @TargetApi(Build.VERSION_CODES.N)
    private GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onFirstFix(int ttffMillis) {
            Log.i("gpslogger_service_pro_24", "On First Fix???");
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Each satellite update becomes one status broadcast.
            broadcastGnssStatus(status);
        }

        @Override
        public void onStarted() {
            Log.i("gpslogger_service_pro_24", "GNSS Callback Started");
        }

        @Override
        public void onStopped() {
            Log.i("gpslogger_service_pro_24", "GNSS Callback Stopped");
        }
    };


    @TargetApi(Build.VERSION_CODES.N)
    public void broadcastGnssStatus(GnssStatus gnss) {
        int n, satCount, satInFix;
        // satCount is every satellite reported in this status, and satInFix counts only those used
        // in the fix; for example, 12 reported with 8 used gives NoOfSat=12 and SatInFix=8.
        n = gnss.getSatelliteCount();
        satCount = n;
        satInFix = 0;
        for (int i = 0; i < n; i++) {
            if (gnss.usedInFix(i)) {
                satInFix++;
            }
        }
        // Same action and extras as broadcastGpsStatus, so a receiver gets identical data from
        // either API path.
        Intent intent = new Intent();
        intent.setAction("ACTION_STATUS_gpsloggerpro");
        intent.putExtra("SatInFix", satInFix);
        intent.putExtra("NoOfSat", satCount);
        sendBroadcast(intent);
    }


    public void broadcastGpsStatus(int event) {
        int satCount, satInFix;

        // Only satellite-status events lead to a broadcast; a first-fix event sends nothing.
        GpsStatus status = locationManager.getGpsStatus(null);
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                status.getTimeToFirstFix();
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                status.getSatellites().iterator();
                satInFix = 0;
                satCount = 0;

                // The list is taken from a fresh getGpsStatus call, and the counting matches
                // broadcastGnssStatus.
                for (GpsSatellite g : locationManager.getGpsStatus(null).getSatellites()) {
                    if (g.usedInFix()) {
                        satInFix++;
                    }
                    satCount++;
                }

                Intent intent = new Intent();
                intent.setAction("ACTION_STATUS_gpsloggerpro");
                intent.putExtra("SatInFix", satInFix);
                intent.putExtra("NoOfSat", satCount);
                sendBroadcast(intent);

                break;

        }
    }

    /**
     * 处理nmea事件，gps数据handleNmea(timestamp, message);
     *
     * @param timestamp gps输入nmea信息的时间戳
     * @param nmea      gps输入的nmea信息
     */
    public void handleNmea(long timestamp, String nmea) {
        int len;

        // Every sentence is broadcast as it arrives, before buffering, whatever the state of the
        // buffers.
        Intent intent = new Intent();
        intent.setAction("ACTION_NMEA_gpsloggerpro");
        intent.putExtra("TIME", timestamp);
        intent.putExtra("NMEA", nmea);
        sendBroadcast(intent);

        //nmea数据存储到缓存，达到指定length后存储到数据库文件
        NMEAData nmeaData = new NMEAData(timestamp, nmea);
        // The sentence goes into whichever buffer the flag marks as active, and len is that
        // buffer's size after the add.
        if (fatherNmeaActive) {
            nmeaBufferFather.add(nmeaData);
            len = nmeaBufferFather.size();
        } else {
            nmeaBufferSon.add(nmeaData);
            len = nmeaBufferSon.size();
        }
        //当nmea数据达到100个时，开启子线程进行nmea数据库的读写操作
        if (len >= 100) {
            // The buffer about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no sentence goes into a buffer still being written.
            GeneralUtils.joinThread(fatherNmeaActive ? sonNmeaThread : fatherNmeaThread);
            // The flag flips before the thread starts, so the 101st sentence and those after it go
            // into the son buffer while the father buffer is written.
            if (fatherNmeaActive) {
                //父缓存交给线程存储，新数据写入子缓存
                fatherNmeaActive = false;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long start, stop;

                        start = System.currentTimeMillis();
                        writeNmeaDb(context, nmeaBufferFather);
                        stop = System.currentTimeMillis();
                        //写入nmea数据库耗时统计
                        Log.v("gpslogger_service_pro_24", String.format("time for save nmea table (father) : %d ms", stop - start));
                        // Clearing after the write leaves the buffer empty when a later swap makes
                        // it active again.
                        nmeaBufferFather.clear();
                    }
                };

                // Stored so the next swap and onDestroy can wait for this writer to finish.
                fatherNmeaThread = new Thread(runnable);
                fatherNmeaThread.start();
            } else {
                //子缓存交给线程存储，新数据写入父缓存
                fatherNmeaActive = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long start, stop;

                        start = System.currentTimeMillis();
                        // Mirror of the father branch: the son buffer is written while new
                        // sentences return to the father buffer.
                        writeNmeaDb(context, nmeaBufferSon);
                        stop = System.currentTimeMillis();
                        Log.v("gpslogger_service_pro_24", String.format("time for save  nmea table (son) : %d ms", stop - start));
                        nmeaBufferSon.clear();
                    }
                };
                sonNmeaThread = new Thread(runnable);
                sonNmeaThread.start();
            }
        }
    }

    /**
     * Turns each fix into a WorkoutData, decides from the distance threshold whether to store it,
     * broadcasts it, and buffers the stored fixes in the alternating workout buffers.
     */
    public void onLocationChanged(Location location) {
        int buffer_len = 0;

        WorkoutData wd = new WorkoutData();
        wd.setBasic(location.getTime(), location.getLatitude(), location.getLongitude(), location.getAltitude());
        Log.d("gpslogger_service_pro_24", "service : onLocationChanged: lat=" + location.getLatitude() + ", lng=" + location.getLongitude() );
        // The point gets the same values as the WorkoutData, so the distance check is measured on
        // what would be stored.
        CGPSPoint cur_pt = new CGPSPoint(context);
        cur_pt.setValues(wd.time, wd.latitude, wd.longitude, wd.altitude);


        int min_distance = getDistanceThreshold();
        boolean bAddDataFlag = false;

        //
        // further checking if saving workout data is necessary
        if (cumulativePath == null) {
            //程序刚启动时runs here，只会进入这个if一次
            cumulativePath = new CGPSPoint_cum(context, cur_pt);
            // Only the very first fix after start creates the reference point, and that fix is
            // always stored.
            bAddDataFlag = true;
        } else {
            // Later fixes update the distance held by cumulativePath, which is compared with the
            // threshold below.
            cumulativePath.updateDistance(cur_pt);
        }

        if (min_distance != 0) {
            //check distance , 当记录间隔设置不为0时此if会执行
            if (cumulativePath.distance >= min_distance) {
                // With a threshold of 10 m (index 4), a fix showing a distance of 7 is skipped,
                // while one showing 12 is stored and cumulativePath is restarted at it.
                cumulativePath.startAt(cur_pt);
                bAddDataFlag = true;
            } else {
                Log.v("gpslogger_service_pro_24", "disance < thresdhold --> skipped");
            }
        } else {
            // A threshold of 0 stores every fix, whatever the distance.
            bAddDataFlag = true;
        }
        // ************************************************************************************************
        // Broadcast location update
        Intent intent = new Intent();
        // Skipped fixes are broadcast too; bAddDataFlag tells receivers whether the fix was
        // stored.
        intent.setAction("ACTION_GPS_gpsloggerpro");
        intent.putExtra("TIME", location.getTime());
        intent.putExtra("LATITUDE", location.getLatitude());
        intent.putExtra("LONGITUDE", location.getLongitude());
        intent.putExtra("ALTITUDE", location.getAltitude());
        intent.putExtra("ACCURACY", location.getAccuracy());
        intent.putExtra("bAddDataFlag", bAddDataFlag);
        sendBroadcast(intent);

        // *************************************************************************************************
        // save location data and write db
        if (bAddDataFlag) {
            // buffer_len stays 0 for a skipped fix, so a skipped fix never triggers a swap.
            if (fatherWorkoutActive) {
                workoutBufferFather.add(wd);
                buffer_len = workoutBufferFather.size();
            } else {
                workoutBufferSon.add(wd);
                buffer_len = workoutBufferSon.size();
            }
        }
        //当wd数据达到50个时，开启子线程进行workout数据库的读写操作
        if (buffer_len >= 50) {
            // The buffer about to become active may still be written by the thread started at the
            // previous swap; wait for it, so no fix goes into a buffer still being written.
            GeneralUtils.joinThread(fatherWorkoutActive ? sonWorkoutThread : fatherWorkoutThread);
            // The 50th stored fix in the active buffer flips the flag, and later fixes go to the
            // other buffer while this one is written.
            if (fatherWorkoutActive) {
                //父缓存交给线程存储，新数据写入子缓存
                fatherWorkoutActive = false;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long start, stop;

                        start = System.currentTimeMillis();
                        writeWorkoutDb(context, workoutBufferFather);
                        stop = System.currentTimeMillis();
                        Log.v("gpslogger_service_pro_24", String.format("time for save DB (father) : %d ms", stop - start));
                        // Cleared after the write, so the buffer is empty before it becomes active
                        // again.
                        workoutBufferFather.clear();
                    }
                };
                // Kept so the next swap and onDestroy can join this writer.
                fatherWorkoutThread = new Thread(runnable);
                fatherWorkoutThread.start();
            } else {
                //子缓存交给线程存储，新数据写入父缓存
                fatherWorkoutActive = true;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        long start, stop;

                        start = System.currentTimeMillis();
                        // Mirror of the father branch, with the roles of the two buffers swapped.
                        writeWorkoutDb(context, workoutBufferSon);
                        stop = System.currentTimeMillis();
                        Log.v("gpslogger_service_pro_24", String.format("time for save DB (son) : %d ms", stop - start));
                        workoutBufferSon.clear();
                    }
                };
                sonWorkoutThread = new Thread(runnable);
                sonWorkoutThread.start();
            }
        }
    }

    /**
     * These callbacks do nothing, but LocationListener requires them.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    public void releaseWakeLock() {
        // The lock is released only while held, and the field is set to null, so a second call
        // does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }


    /**
     * Service start, record received time interval, GPS NMEA flag <br>
     * 通过Intent传递的bLogNMEA和IntervalInSec
     */
    @Override
    @TargetApi(Build.VERSION_CODES.O)
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("gpslogger_service_pro_24", "GPSService : onStartCommand");

        // Preferences are loaded first, so a null intent, as on a sticky restart, keeps the stored
        // interval and NMEA flag.
        loadPreferences();

        if (intent != null) {
            // If the extras are missing, the interval defaults to 4 seconds and NMEA logging to
            // off.
            intervalSec = intent.getIntExtra("IntervalInSec", 4);
            logNmea = intent.getBooleanExtra("bLogNMEA", false);

        }
        // The values are written back, so a later loadPreferences returns what this start used.
        savePreferences();

        Log.v("gpslogger_service_pro_24", "Logging interval=" + intervalSec + " LogNMEA=" + (logNmea ? "1" : "0"));
        wakeLock = WakeLockHelper.acquireWakeLock(this, wakeLock);

        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, dbName, null, 1);
        SQLiteDatabase db = workoutDbHelper.getWritableDatabase();

        // insert a summary, if no incomplete one exists
        int count = DbUtils.countRows(context, dbName, "summary", " COMPLETE=0");
        // A summary is inserted only if none is incomplete, so a restart keeps adding to the same
        // unfinished summary.
        if (count == 0) {
            SummaryData summary = new SummaryData(System.currentTimeMillis());
            summary.complete = false;
            SummaryDao.insertSummary(context, summary);
            Log.v("gpslogger_service_pro_24", "insert summary id=" + summary.id);
        }

        //init location listening, 定位获取
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (locationManager != null) {
                // minTime is in milliseconds, so 4 seconds becomes 4000. minDistance is 0 because
                // onLocationChanged applies the distance filter itself.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalSec * 1000, 0, this);
                // The NMEA listener is added only when logging is enabled, so no sentences are
                // buffered otherwise; the satellite listener is always added.
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaListener);
                }
                locationManager.addGpsStatusListener(gpsStatusListener);
            }
        } else {
            if (locationManager != null) {
                // Same registration as the older branch, but with the API 24 NMEA listener and
                // GnssStatus callback that onDestroy removes.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, intervalSec * 1000, 0, this);
                if (logNmea) {
                    locationManager.addNmeaListener(nmeaMessageListener);
                }
                locationManager.registerGnssStatusCallback(gnssStatusCallback);
            }
        }

        startTime = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Before Android O the service posts a plain notification with id 1000 and does not
            // enter the foreground.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.drawable.icon_gps_notify);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContentTitle(getString(R.string.app_name));//标题
            notificationBuilder.setContentText(getString(R.string.LOGGING_PROCESS));//内容
            Notification notification = notificationBuilder.build();

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1000, notification);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationHelper = new NotificationChannelHelper(context);
            Notification notification = buildNotification(1100, getString(R.string.app_name), getString(R.string.LOGGING_PROCESS));

            // From Android O the service enters the foreground only if buildNotification returned
            // a notification.
            if (notification != null) {
                startForeground(1000, notification);
            }

        }
        // The connection is closed here; every later write opens its own.
        db.close();
        workoutDbHelper.close();
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public Notification buildNotification(int channel_type, String title, String content) {
        // Returns null when no channel helper exists, which happens only if the O branch of
        // onStartCommand has not run.
        if (notificationHelper == null) {
            return null;
        }

        Notification.Builder builder = null;

        // Only channel type 1100 maps to a builder; any other value yields null.
        if (channel_type == 1100) {
            builder = notificationHelper.buildNotification(title, content);
        }

        if (builder != null) {
            return builder.build();
        } else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void deleteNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // onDestroy sets notificationManager just before calling this, so the field is not
            // null here.
            notificationManager.deleteNotificationChannel("default");
            notificationManager.deleteNotificationChannel("second");
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("gpslogger_service_pro_24", "service : onUnbind: ");
        return super.onUnbind(intent);
    }

    /**
     * save param to preferenc/(data/data/packagename/shared_prefs/xxxxx.xml)
     */
    public void savePreferences() {
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);

        AppPreferences.setTimeInterval(context, intervalSec);
        AppPreferences.setLogNmea(context, logNmea);

        // commit writes the value synchronously; the index is saved unchanged, because this
        // service only reads it.
        sp.edit().putInt("m_distance_interval_index", distIntervalIndex).commit();
    }

    /**
     * Write NMEA records to nmea table <br>
     * 将nmea数据写入数据库
     *
     * @param nmeaBuf 存储nmea数据
     */
    public void writeNmeaDb(Context context, ArrayList<NMEAData> nmeaBuf) {
        // Runs on a writer thread with its own helper and connection, and attaches the sentences
        // to the current incomplete summary.
        SummaryData sum = SummaryDao.getIncompleteSummary(context);
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, dbName, null, 1);
        SQLiteDatabase db = workoutDbHelper.getWritableDatabase();

        SummaryDao.insertNmeaData(context, db, nmeaBuf, sum.id);
        db.close();
        workoutDbHelper.close();
        Log.d("gpslogger_service_pro_24", "write_nmea_db: summary_id=" + sum.id);
    }

    /**
     * 将workout数据写入数据库 <br>
     *
     * @param workoutBuf 存储workout数据
     */
    public void writeWorkoutDb(Context context, ArrayList<WorkoutData> workoutBuf) {
        SummaryData sum = SummaryDao.getIncompleteSummary(context);
        WorkoutDbHelper workoutDbHelper = new WorkoutDbHelper(context, dbName, null, 1);
        SQLiteDatabase db = workoutDbHelper.getWritableDatabase();

        // The point rows are keyed to the incomplete summary that is looked up at write time, not
        // to one kept from the start.
        SummaryDao.insertWorkoutPoints(context, db, workoutBuf, sum.id);
        db.close();
        workoutDbHelper.close();
        Log.d("gpslogger_service_pro_24", "write_workout_db: summary_id=" + sum.id);
    }
}
