/*
 * Drives a GPS track logger's screen. A background location service, or a simulated one, sends
 * fixes and satellite counts as broadcasts that GpsBroadcastReceiver passes on; onLocationChanged
 * keeps a trimmed window of recent points, updates cumulative distance and speed, redraws the map
 * route and refreshes six readout cells. Session state lives in shared fields, most of them
 * carried through the instance-state Bundle. Starting runs OnBtnLog_Click, the permission checks,
 * dispatchPermissionAction, then startLogHandler; stopping leads through the pause dialog to
 * deleting or saving the unfinished summary. Each resume runs a database migration whose
 * completion calls onResumeRefresh, which resumes an unfinished stored session.
 */
package com.norritec.gpsloggerlite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.workout.db.DbMigrations;
import app.workout.db.DbUtils;
import app.workout.db.PhotoNameTable;
import app.workout.db.PlacemarkTable;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutTable;
import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.workout.market.AppLinks;
import app.dialog2.CameraDialog;
import app.dialog2.DbMigrationTask;
import app.dialog2.DbOptimizeTask;
import app.dialog2.DebugTools;
import app.dialog2.OnDialogResultListener;
import app.dialog2.PlacemarkDialog;
import app.dialog2.StopSessionDialog;
import app.dialog2.WorkoutWriteTask;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.Service.LogServiceLite;
import com.norritec.Service.LogServiceLite_api24;
import com.norritec.Service.VirtualGPSService;
import com.norritec.act_about.Activity_about;
import com.norritec.act_database.Activity_database;
import com.norritec.act_faq.Activity_faq;
import com.norritec.act_history.activity_history;
import com.norritec.act_setting.Activity_setting;
import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.GPSPointEx;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.NMEAData;
import com.norritec.data.PlacemarkData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.inapp.DemoData;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileCreator;
import com.norritec.misc.FileHelper;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.ImageUtils;
import com.norritec.misc.Logout;
import com.norritec.misc.PermissionHelper;
import com.norritec.misc.PrivacyPolicyPrefs;
import com.norritec.misc.SdkVersionCheck;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends MyLangCompat implements View.OnClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraIdleListener, PurchasesUpdatedListener {
    /**
     * The activity serves as its own Context; this alias is what dialogs, database helpers and
     * service intents receive throughout the class.
     */
    Context context = this;
    /**
     * Static, so one reference is shared across activity instances; startLogHandler, resumeLogging
     * and checkGpsAvailable each fetch it again from the system before asking whether the gps
     * provider is enabled.
     */
    static LocationManager locationManager;
    ProgressDialog progressDialog;
    /**
     * Snapshots of the show/hide flags and the log interval that openSettings takes just before
     * the settings screen opens; both travel through the instance-state Bundle under the _Org
     * keys.
     */
    int showHideItemOrg;
    int timeIntervalOrg;
    /**
     * Running totals for the session. Null until the first accepted fix, which onLocationChanged
     * uses to create it; later fixes are added to it. Its distance and speed feed the readouts,
     * its endPoint anchors new placemarks, and OnBtnDelete_Click sets it back to null.
     */
    CGPSPoint_cum cumulativePoint;
    /**
     * Wall-clock start of the session in milliseconds. Set by startLogHandler on a fresh start,
     * copied from the stored summary by restoreLastRecord, or restored from the Bundle;
     * elapsedTime is always computed as now minus this value.
     */
    private long startTime;
    private long elapsedTime;
    String originText;
    /**
     * Style holder for the live route line; updateMapOverlays sets its width and color on every
     * call and uses it once to create routePolyline.
     */
    PolylineOptions polylineOptions;
    Button logButton;
    /**
     * Timer and task used once per save: startUpdateTimer schedules the task, its first tick
     * cancels and nulls both before saving, and onDestroy cancels them if a save is still waiting.
     */
    Timer timer;
    ArrayList<SummaryData> summaryList = new ArrayList<>();
    /**
     * Subsampled rows of the unfinished workout, filled by prepareSave only to frame and draw the
     * track before a thumbnail save; startUpdateTimer empties it after drawing.
     */
    ArrayList<WorkoutData> tempList = new ArrayList<>();
    /**
     * Sport type chosen in the stop dialog, passed through saveWithNotes to the workout writer.
     */
    String activityTypeData = "";
    ProgressBar progressBar;
    LinearLayout toolbarLayout;
    UpdateTimerTask updateTask;
    TextView tv6Top;
    /**
     * Which simulated route VirtualGPSService plays, sent as the PathIndex extra; loadPreferences
     * defaults it to 1 and savePreferences stores it together with the virtual-GPS flag.
     */
    int pathIndex = 0;
    int nmeaSentenceCount = 0;
    /**
     * Number of fixes recorded in the session, shown in brackets after the duration.
     * restoreLastRecord seeds it from the stored workout row count and OnBtnDelete_Click zeroes
     * it.
     */
    int gpsCount = 0;
    TextView tv5Top;
    /**
     * Billing state: the purchases and SKU details last queried, and the client that initBilling
     * rebuilds on every resume.
     */
    List<Purchase> purchaseList;
    List<SkuDetails> skuDetailsList;
    private BillingClient billingClient;
    /**
     * Index into demoItems of the purchase handlePurchase may acknowledge; -1 means none, and any
     * value outside 0 to demoItems.size()-1 makes handlePurchase skip acknowledgement.
     */
    int pendingItemIndex = -1;
    /**
     * Catalogue of in-app items, rebuilt by loadDemoData on create and on every resume; item 0
     * alone decides whether the summary limit is lifted.
     */
    ArrayList<DemoData> demoItems = new ArrayList<>();
    /**
     * Three readout rows, each holding two cells; cell i sits in row i / 2, so cells 0-1 are row
     * 0, cells 2-3 row 1 and cells 4-5 row 2.
     */
    LinearLayout[] lineLayouts = new LinearLayout[3];
    LinearLayout[] itemLayouts = new LinearLayout[6];
    TextView tv4Top;
    Myapp app;
    /**
     * Circle drawn around the position marker when the accuracy option is on; created lazily in
     * updateMapOverlays and removed by drawTrack and OnBtnDelete_Click.
     */
    Circle accuracyCircle;
    /**
     * Current position values and their formatted strings for the readout cells. Created in
     * onCreate, or replaced by the copy in the Bundle on recreation; refreshState resets it.
     */
    GPSPointEx gpsPointEx = null;
    /**
     * Summary handed to the workout writer; an id of -1 marks it as empty, which both
     * OnBtnDelete_Click and the save-completed handler set.
     */
    SummaryData preSaveSummary = null;
    /**
     * When true, each map refresh animates the camera to the newest point; set true on a fresh
     * start, carried in the Bundle otherwise, and toggled by the follow button.
     */
    boolean followPath;
    ImageButton pauseResumeButton;
    String destinationText;
    boolean gpsEnabled = false;
    /**
     * Recent fixes of the session in time order. onLocationChanged appends each accepted fix and
     * trims from the front, so at most 299 remain after a fix; loadWorkout replaces it with up to
     * 300 stored rows. It is not put in the Bundle, so it starts empty after recreation.
     */
    ArrayList<CGPSPoint> gpsPoints = new ArrayList<>();
    ImageButton followPathButton;
    MapScaleView mapScaleView;
    /**
     * Camera target used at zoom 0 when the map first becomes ready.
     */
    private LatLng defaultCenter = new LatLng(39.0, -100.0);
    /**
     * Vertices of the live route line; updateMapOverlays appends to it and onLocationChanged trims
     * it from the front to fewer than 300 entries.
     */
    List<LatLng> latLngList;
    /**
     * Placemarks of the unfinished session, paired with placemarkMarkers. Info-window taps match
     * them by marker position through PlacemarkData.findIndex, not by list index.
     */
    ArrayList<PlacemarkData> placemarks;
    ArrayList<NMEAData> nmeaList = new ArrayList<>();
    ImageButton stopButton;
    TextView tv6Bottom;
    ImageButton placemarkButton;
    TextView tv4Bottom;
    /**
     * Set on the first start and cleared only by OnBtnDelete_Click; while set, startLogHandler
     * keeps the existing startTime instead of taking a new one.
     */
    boolean logTimerRunning = false;
    ArrayList<Marker> placemarkMarkers;
    TextView tv5Bottom;
    /**
     * Created with the looper of the thread constructing the activity, which is the main thread,
     * so timerRunnable runs where it may touch views.
     */
    private Handler handler = new Handler();
    Marker positionMarker;
    /**
     * True when the activity was rebuilt from a Bundle; the next updateMapOverlays call with a map
     * consumes it to put the position marker and placemark markers back.
     */
    boolean restorePending;
    boolean logging = false;
    /**
     * Path of the file the camera app writes into, set by createPhotoFile and read when request
     * code 2 returns.
     */
    String tempPhotoPath = "";
    /**
     * Temporary image files created for the map thumbnail when saving with network and the
     * thumbnail option; empty strings mean no thumbnail, and both are passed to the workout
     * writer.
     */
    String gmapPathLocked = "";
    String note = "";
    /**
     * Readout code shown in each of the six cells: 0 duration, 1 satellites, 2 latitude/longitude,
     * 3 altitude, 4 accuracy, 5 speed, 6 total distance, 7 maximum speed, as refreshItem labels
     * them.
     */
    int[] gpsItems = new int[6];
    /**
     * Visibility of the three readout rows, indexed like lineLayouts.
     */
    boolean[] gpsLines = new boolean[3];
    int permissionRequestCode = 0;

    /**
     * Receives broadcasts from the logging services. Each action exists with a gpsloggerlite
     * suffix for the real service and a gpslogger_virtual suffix for the simulator, and both
     * suffixes are handled alike, so the screen behaves the same whichever service runs.
     */
    private class GpsBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long lTime;
            double dLatitude;
            double dLongitude;
            double dAltitude;
            float fAccuracy;
            // Dispatch order: NMEA actions go to onNmeaReceived, GPS actions carry a fix, STATUS
            // actions carry satellite counts. Missing extras are read as 0.
            String action = intent.getAction();
            if (action.compareTo("ACTION_NMEA_gpsloggerlite") != 0 && action.compareTo("ACTION_NMEA_gpslogger_virtual") != 0) {
                if (action.compareTo("ACTION_GPS_gpsloggerlite") == 0 || action.compareTo("ACTION_GPS_gpslogger_virtual") == 0) {
                    lTime = intent.getLongExtra("TIME", 0L);
                    dLatitude = intent.getDoubleExtra("LATITUDE", 0.0d);
                    dLongitude = intent.getDoubleExtra("LONGITUDE", 0.0d);
                    dAltitude = intent.getDoubleExtra("ALTITUDE", 0.0d);
                    fAccuracy = intent.getFloatExtra("ACCURACY", 0.0f);
                    // bAddDataFlag defaults to true. When a sender sets it false, only the
                    // displayed position changes: nothing is appended to gpsPoints, the totals
                    // stay as they were, and the paused and logging checks of onLocationChanged
                    // are not applied.
                    if (intent.getBooleanExtra("bAddDataFlag", true)) {
                        onLocationChanged(lTime, dLatitude, dLongitude, dAltitude, fAccuracy);
                    } else {
                        gpsPointEx.setPoint(dLatitude, dLongitude, dAltitude);
                        updateDisplayValues();
                    }
                } else if (action.compareTo("ACTION_STATUS_gpsloggerlite") != 0 && action.compareTo("ACTION_STATUS_gpslogger_virtual") != 0) {
                    action.compareTo("ACTION_GPS_gpsloggerlite_limitation");
                } else {
                    int iNoOfSatInFix = intent.getIntExtra("SatInFix", 0);
                    int iNoOfSatSeen = intent.getIntExtra("NoOfSat", 0);
                    // A report with no satellites seen leaves the cells unchanged. Example: 7 in
                    // fix out of 12 seen is shown as 7  / 12 in every cell set to code 1.
                    if (iNoOfSatSeen != 0) {
                        setSatelliteText(String.format("%d  / %d ", iNoOfSatInFix, iNoOfSatSeen));
                    }
                }
            } else {
                long nmeaTime = intent.getLongExtra("TIME", 0L);
                String nmea = intent.getStringExtra("NMEA");
                onNmeaReceived(nmeaTime, nmea);
            }
        }
    }
    ArrayList<String> photoFiles = new ArrayList<>();
    GpsBroadcastReceiver gpsReceiver;
    GoogleMap googleMap;
    String gmapPath = "";
    TextView tv1Top;
    int summaryCountLimit = 0;
    TextView tv1Bottom;
    boolean paused = false;
    Runnable timerRunnable;
    boolean locked = true;
    TextView tv2Top;
    int locationRequestCode = 0;
    ImageButton lockButton;
    String logTag = "gpslogger_app";
    TextView tv2Bottom;
    boolean virtualGps = false;
    ImageView cameraButton;
    Polyline routePolyline;
    TextView tv3Top;
    int notificationRequestCode = 0;
    ImageButton debugButton;
    TextView tv3Bottom;

    /**
     * java.util.Timer calls run on its own background thread; the hop through runOnUiThread is
     * needed because onTimerTick touches views and the map and starts the writer.
     */
    class UpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTimerTick();
                }
            });
        }
    }

    public void onLocationChanged(long time, double lat, double lng, double alt, float acc) {
        // Fixes arriving while paused or before logging starts are dropped; the service keeps
        // sending them, so pausing only stops recording.
        if (!paused && logging) {
            CGPSPoint pt = new CGPSPoint(this.context);
            pt.time = time;
            pt.latitude = lat;
            pt.longitude = lng;
            pt.altitude = alt;
            this.gpsPoints.add(pt);
            Log.d(this.logTag, "onLocationChangeEx: time=" + time + ", lat=" + lat + ", lng=" + lng);
            this.gpsPointEx.setPoint(lat, lng, alt);
            this.gpsPointEx.setAccuracy(acc);
            // The first accepted fix of a session creates the running totals from that point;
            // every later fix is added to them, which updates speed and distance.
            if (this.cumulativePoint == null) {
                this.cumulativePoint = new CGPSPoint_cum(this.context, pt);
            } else {
                this.cumulativePoint.addPoint(pt);
            }
            // The readout object gets the raw speed and the distance divided by 1000, while the
            // stored point below gets that same distance and the speed multiplied by 3.6. Example:
            // a cumulative distance of 2500 and speed of 5 give 2.5 and 18.
            this.gpsPointEx.setSpeed(this.cumulativePoint.speed);
            this.gpsPointEx.updateMaxSpeed(this.cumulativePoint.speed);
            this.gpsPointEx.setDistance(this.cumulativePoint.distance / 1000.0d);
            if (this.cumulativePoint != null) {
                this.placemarkButton.setVisibility(View.VISIBLE);
            }
            // Order matters: updateMapOverlays reads the last entry of gpsPoints, so the new point
            // must already be appended, and the readouts are refreshed only after the totals are
            // updated.
            updateElapsedTime();
            updateMapOverlays();
            updateDisplayValues();
            // The last entry is the point appended above, since nothing in between removes from
            // gpsPoints; it is stamped with the session distance and speed at this fix.
            CGPSPoint last = this.gpsPoints.get(this.gpsPoints.size() - 1);
            last.distance = this.cumulativePoint.distance / 1000.0d;
            last.speed = this.cumulativePoint.speed * 3.6d;
            this.gpsPoints.set(this.gpsPoints.size() - 1, last);
            this.gpsCount++;
            // Trimming happens after drawing, so the route and marker see the full lists first.
            // Example: with 300 entries one is removed from the front, leaving 299; older points
            // of a long session then remain only in the database.
            while (this.latLngList.size() >= 300) {
                this.latLngList.remove(0);
            }
            while (this.gpsPoints.size() >= 300) {
                this.gpsPoints.remove(0);
            }
        }
    }

    /**
     * All three camera callbacks do the same thing: pass the current zoom and centre latitude to
     * the scale bar, since ground distance per pixel depends on both. The null check covers a
     * layout without the scale view.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        CameraPosition cameraPosition = this.googleMap.getCameraPosition();
        if (this.mapScaleView != null) {
            this.mapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    @Override
    public void onCameraMove() {
        CameraPosition cameraPosition = this.googleMap.getCameraPosition();
        if (this.mapScaleView != null) {
            this.mapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    @Override
    public void onCameraIdle() {
        CameraPosition cameraPosition = this.googleMap.getCameraPosition();
        if (this.mapScaleView != null) {
            this.mapScaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    /**
     * Tapping a placemark's info window looks the placemark up by the marker's coordinates; if
     * none matches, findIndex returns -1 and nothing opens. Index and marker are passed on so a
     * rename updates both the list entry and the marker title.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        int idx = PlacemarkData.findIndex(this.placemarks, marker.getPosition().latitude, marker.getPosition().longitude);
        if (idx == -1) {
            Log.d(this.logTag, "onInfoWindowClick: not found");
            return;
        }
        Log.d(this.logTag, "onInfoWindowClick: " + this.placemarks.get(idx).name);
        showPlacemarkDialog(this.placemarks.get(idx), idx, marker);
    }

    /**
     * Returning false lets the map also run its default marker behaviour of centring on the marker
     * and opening its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return false;
    }

    /**
     * Shown after stopping. Either choice first ends logging and swaps the buttons back; discard
     * deletes the unfinished summary and its rows through OnBtnDelete_Click, any other choice
     * keeps origin and destination and saves with the entered note and sport type.
     */
    public void showPauseDialog() {
        StopSessionDialog dialog = new StopSessionDialog();
        dialog.show(this.context, this, getString(R.string.SESSION_PAUSE), this.cumulativePoint);
        dialog.showDialog();
        dialog.setListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String result, int index) {
                if (index == StopSessionDialog.ACTION_DISCARD) {
                    logging = false;
                    refreshButtons(false);
                    OnBtnDelete_Click(null);
                    return;
                }
                logging = false;
                refreshButtons(false);
                originText = dialog.origin;
                destinationText = dialog.destination;
                saveWithNotes(dialog.note, dialog.sportType);
            }
        });
    }

    /**
     * Runs only after DbMigrationTask completes in onResume, so the column checks in
     * checkDbOptimization and the summary queries in restoreLastRecord see the migrated database;
     * colors and map type are reapplied from the app settings on each resume.
     */
    public void onResumeRefresh() {
        applyColors();
        applyMapType();
        checkDbOptimization();
        restoreLastRecord();
        updateMapOverlays();
    }

    /**
     * The argument is not consulted; the button layout follows the logging, locked and paused
     * fields that updateButtonVisibility reads.
     */
    public void refreshButtons(boolean log_enable) {
        updateButtonVisibility();
    }

    /**
     * Decides how to save the unfinished summary. With no workout rows, including when no
     * unfinished summary exists and its id is -1, everything is deleted and the user is told there
     * is nothing to save. With network and the thumbnail option, two temp image paths are created
     * and prepareSave frames the track first; otherwise the paths are cleared and the writer runs
     * at once.
     */
    public void OnBtnSave_Click(View view) {
        SummaryData summary = SummaryDao.getIncompleteSummary(this.context);
        if (DbUtils.countRows(this.context, "workout.db", "workout", "summary_id=" + summary.id) == 0) {
            OnBtnDelete_Click(null);
            DialogUtil.showMessage(this.context, this, getString(R.string.SAVE), getString(R.string.NO_DATA_TO_SAVE));
            return;
        }
        if (!GeneralUtils.isNetworkConnected(this.context) || !this.app.createThumbnailOnSaving) {
            this.gmapPath = "";
            this.gmapPathLocked = "";
            saveWorkout();
        } else {
            try {
                this.gmapPath = ImageUtils.createTempImageFile(this.app.getAppFilesPath(this.context));
                this.gmapPathLocked = ImageUtils.createTempImageFile(this.app.getAppFilesPath(this.context));
            } catch (IOException e) {
                e.printStackTrace();
            }
            prepareSave();
        }
    }

    /**
     * Non-cancelable, so the user must pick: Activate opens the system location settings, Cancel
     * just closes. Logging does not start either way; the user has to press log again.
     */
    public void showGpsOffDialog() {
        new AlertDialog.Builder(this.context).setTitle(this.context.getString(R.string.app_name)).setIcon(R.drawable.ic_launcher).setMessage(this.context.getString(R.string.GPS_OFF)).setPositiveButton(this.context.getString(R.string.ACTIVATE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                MainActivity.this.startActivity(intent);
            }
        }).setNegativeButton(this.context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setCancelable(false).show();
    }

    /**
     * Starts the platform-specific logging service unless it already runs, checked by class name.
     * Below API 24 it uses LogServiceLite, otherwise LogServiceLite_api24. From API 26 it uses
     * startForegroundService, which obliges the service to post its foreground notification
     * promptly. Both paths pass the interval in seconds and the NMEA flag.
     */
    @SuppressLint("NewApi")
    public void startLogService() {
        if (GeneralUtils.isServiceRunning(this.context, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? "com.norritec.Service.LogServiceLite" : "com.norritec.Service.LogServiceLite_api24")) {
            Log.v(this.logTag, "Start_log_Service() - service is started, start service is skipped !!!");
            return;
        }
        Intent mIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mIntent = new Intent(this.context, LogServiceLite.class);
            } else {
                mIntent = new Intent(this.context, LogServiceLite_api24.class);
            }
            mIntent.putExtra("IntervalInSec", this.app.getTimeInterval());
            mIntent.putExtra("bLogNMEA", this.app.isLogNmea());
            startService(mIntent);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mIntent = new Intent(this.context, LogServiceLite.class);
            } else {
                mIntent = new Intent(this.context, LogServiceLite_api24.class);
            }
            mIntent.putExtra("IntervalInSec", this.app.getTimeInterval());
            mIntent.putExtra("bLogNMEA", this.app.isLogNmea());
            startForegroundService(mIntent);
        }
    }

    /**
     * Stops whichever real-GPS service class matches the API level; stopping a service that is not
     * running has no effect, which lets callers stop both this and the virtual one.
     */
    public void stopLogService() {
        stopService(new Intent(this.context, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? LogServiceLite.class : LogServiceLite_api24.class));
    }

    /**
     * Same running check as startLogService, then starts the simulator with the interval, the NMEA
     * flag and the route index.
     */
    public void startVirtualService() {
        if (GeneralUtils.isServiceRunning(this.context, "com.norritec.Service.VirtualGPSService")) {
            Log.v(this.logTag, "Start_virtual_log_Service() - service is started, start service is skipped !!!");
            return;
        }
        Intent mIntent = new Intent(this.context, VirtualGPSService.class);
        mIntent.putExtra("IntervalInSec", this.app.getTimeInterval());
        mIntent.putExtra("bLogNMEA", this.app.isLogNmea());
        mIntent.putExtra("PathIndex", this.pathIndex);
        startService(mIntent);
    }

    public void stopVirtualService() {
        stopService(new Intent(this.context, VirtualGPSService.class));
    }

    /**
     * Must run before anything touches the views, which is why setupScreen calls it first. The
     * placemark button and progress bar start hidden: the first shows once a fix or stored points
     * exist, the second only while a thumbnail save waits.
     */
    public void bindViews() {
        this.debugButton = findViewById(R.id.ibtn_debug);
        this.debugButton.setOnClickListener(this);
        this.logButton = findViewById(R.id.btn_log);
        this.logButton.setOnClickListener(this);
        this.cameraButton = findViewById(R.id.ibtn_camera);
        this.cameraButton.setOnClickListener(this);
        this.pauseResumeButton = findViewById(R.id.btn_pauseResume);
        this.pauseResumeButton.setOnClickListener(this);
        this.stopButton = findViewById(R.id.btn_stop);
        this.stopButton.setOnClickListener(this);
        this.lockButton = findViewById(R.id.ibtn_lock);
        this.lockButton.setOnClickListener(this);
        this.lineLayouts[0] = findViewById(R.id.ll_line0);
        this.lineLayouts[1] = findViewById(R.id.ll_line1);
        this.lineLayouts[2] = findViewById(R.id.ll_line2);
        this.itemLayouts[0] = findViewById(R.id.ll_item1);
        this.itemLayouts[1] = findViewById(R.id.ll_item2);
        this.itemLayouts[2] = findViewById(R.id.ll_item3);
        this.itemLayouts[3] = findViewById(R.id.ll_item4);
        this.itemLayouts[4] = findViewById(R.id.ll_item5);
        this.itemLayouts[5] = findViewById(R.id.ll_item6);
        this.tv1Top = findViewById(R.id.tv1_top);
        this.tv1Bottom = findViewById(R.id.tv1_btm);
        this.tv2Top = findViewById(R.id.tv2_top);
        this.tv2Bottom = findViewById(R.id.tv2_btm);
        this.tv3Top = findViewById(R.id.tv3_top);
        this.tv3Bottom = findViewById(R.id.tv3_btm);
        this.tv4Top = findViewById(R.id.tv4_top);
        this.tv4Bottom = findViewById(R.id.tv4_btm);
        this.tv5Top = findViewById(R.id.tv5_top);
        this.tv5Bottom = findViewById(R.id.tv5_btm);
        this.tv6Top = findViewById(R.id.tv6_top);
        this.tv6Bottom = findViewById(R.id.tv6_btm);
        this.toolbarLayout = findViewById(R.id.ll_toolbar);
        this.progressBar = findViewById(R.id.progressBar1);
        this.progressBar.setVisibility(View.GONE);
        this.followPathButton = findViewById(R.id.ibtn_follow_path);
        this.followPathButton.setOnClickListener(this);
        this.placemarkButton = findViewById(R.id.ibtn_placemark);
        this.placemarkButton.setVisibility(View.GONE);
        this.placemarkButton.setOnClickListener(this);
        this.mapScaleView = findViewById(R.id.scaleView);
    }

    /**
     * While logging, the log button gives way to pause/resume, stop and lock. A locked state greys
     * the stop and pause buttons, matching OnBtnStop_Click and OnBtnPauseResume_Click, which
     * ignore taps while locked. The pause button shows play while paused. When not logging, only
     * the log button remains.
     */
    public void updateButtonVisibility() {
        LinearLayout ll_lock = findViewById(R.id.ll_lock);
        if (logging) {
            this.logButton.setVisibility(View.GONE);
            this.pauseResumeButton.setVisibility(View.VISIBLE);
            this.stopButton.setVisibility(View.VISIBLE);
            this.lockButton.setVisibility(View.VISIBLE);
            ll_lock.setVisibility(View.VISIBLE);
            int iconId = locked ? R.drawable.vector_lock : R.drawable.vector_unlock;
            this.lockButton.setImageResource(iconId);
            if (locked) {
                this.stopButton.setBackgroundResource(R.color.stop_btn_disable_color);
                this.pauseResumeButton.setBackgroundResource(R.color.pause_btn_disable_color);
            } else {
                this.stopButton.setBackgroundResource(R.color.stop_btn_enable_color);
                this.pauseResumeButton.setBackgroundResource(R.color.pause_btn_enable_color);
            }
            if (paused) {
                iconId = R.drawable.vector_play;
            } else {
                iconId = R.drawable.vector_pause;
            }
            this.pauseResumeButton.setImageResource(iconId);
            this.cameraButton.setVisibility(logging ? View.VISIBLE : View.GONE);
            this.followPathButton.setVisibility(logging ? View.VISIBLE : View.GONE);
            return;
        }
        this.logButton.setVisibility(View.VISIBLE);
        this.pauseResumeButton.setVisibility(View.GONE);
        this.stopButton.setVisibility(View.GONE);
        this.lockButton.setVisibility(View.GONE);
        this.cameraButton.setVisibility(View.GONE);
        ll_lock.setVisibility(View.GONE);
        this.followPathButton.setVisibility(View.GONE);
    }

    /**
     * Routes taps by view identity; every view compared here is a distinct field, so at most one
     * branch runs per tap.
     */
    @Override
    public void onClick(View v) {
        if (v == this.followPathButton) {
            onFollow_path_click();
        }
        if (v == this.debugButton) {
            OnBtn_Debug_AddPoint_Click(v);
        }
        if (v == this.pauseResumeButton) {
            OnBtnPauseResume_Click(v);
        }
        if (v == this.logButton) {
            OnBtnLog_Click(v);
        }
        if (v == this.lockButton) {
            OnBtnLock_Click(v);
        }
        if (v == this.stopButton) {
            OnBtnStop_Click(v);
        }
        if (v == this.cameraButton) {
            OnBtnCamera_Click(v);
        }
        if (v == this.placemarkButton) {
            addPlacemarkFromGps();
        }
    }

    /**
     * Stores the stop dialog's note and sport type in fields before saving, since the save may
     * finish later in onTimerTick and reads them from there.
     */
    public void saveWithNotes(String strNote, String strActType) {
        this.note = strNote;
        this.activityTypeData = strActType;
        OnBtnSave_Click(null);
    }

    /**
     * Remembers the request code, then asks for POST_NOTIFICATIONS only where runtime permissions
     * exist. Granted goes straight to onNotificationGranted; otherwise an explanation dialog leads
     * to the request whose result arrives as code 2004.
     */
    public void checkNotificationPermission(int requestcode) {
        this.notificationRequestCode = requestcode;
        if (SdkVersionCheck.isRuntimePermissionSupported()) {
            if (checkCallingOrSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                onNotificationGranted();
            } else {
                showNotificationReason();
            }
        } else {
            onNotificationGranted();
        }
    }

    /**
     * A refusal still continues to the location check, so logging can start without notifications.
     */
    public void onNotificationDenied() {
        Log.d(this.logTag, "notification_handler_not_granted: ");
        requestLocationPermissionAndStart();
    }

    /**
     * Only request code 500, used by OnBtnLog_Click, continues to the location check.
     */
    public void onNotificationGranted() {
        Log.d(this.logTag, "notification_handler_granted: ");
        if (this.notificationRequestCode == 500) {
            requestLocationPermissionAndStart();
        }
    }

    /**
     * Order: views are bound, preferences loaded into the app object, then the display layout
     * copied from it before row visibility and cell titles are set. The debug button is hidden
     * here.
     */
    private void setupScreen() {
        bindViews();
        this.app.loadPreferences();
        updateLogInterval(this.app.getShowHideFlags());
        refreshState();
        this.debugButton.setVisibility(View.GONE);
        loadGpsDisplayItems();
        updateLineVisibility();
        refreshAllItems();
    }

    public void updateLogInterval(int timeInterval) {
    }

    public void onStoragePermissionGranted() {
    }

    public void onNmeaReceived(long time, String nmea) {
    }

    /**
     * Resumes an unfinished session after the app was closed. Nothing happens unless a summary
     * with an id other than -1 has at least one workout row. Then the row count seeds gpsCount,
     * stored points and placemarks are reloaded, and startTime comes from the summary so the
     * duration continues; a session begun 90 s ago shows 00:01:30.
     */
    public void restoreLastRecord() {
        Log.d(this.logTag, "get_last_record_if_app_close : onResume: ");
        SummaryData summary = SummaryDao.getIncompleteSummary(this.context);
        if (summary.id != -1) {
            int cnt = DbUtils.countRows(this.context, "workout.db", "workout", " summary_id=" + summary.id);
            Log.v(this.logTag, "MainActivity.onCreate( ) - row in workout table = " + cnt);
            this.gpsCount = cnt;
            if (cnt != 0) {
                CGPSPoint first = new CGPSPoint(this.context);
                WorkoutData workout_data = WorkoutTable.getFirstWorkout(this.context, "where summary_id=" + summary.id, "", "");
                if (workout_data != null) {
                    first.time = workout_data.time;
                    first.latitude = workout_data.latitude;
                    first.longitude = workout_data.longitude;
                    first.altitude = workout_data.altitude;
                    onLastLocation(first.latitude, first.longitude);
                    loadWorkout(summary.id);
                }
                Log.v(this.logTag, "MainActivity.onCreate( ) - workout start at = " + summary.formatStartTime(this.context));
                long now = System.currentTimeMillis();
                this.startTime = summary.startTimeMs;
                updateElapsedLabel(now - this.startTime);
                // Reloads the virtual-GPS flag and route index so the resumed session restarts the
                // same kind of service.
                loadPreferences();
                // startLogHandler treats logging == true as a stop request, so the flag is cleared
                // first to make it take the start path; passing true keeps startTime and skips the
                // summary limit.
                this.logging = false;
                startLogHandler(true);
            }
        }
    }

    public void onLastLocation(double lat, double lng) {
    }

    /**
     * Only refreshes while logging, so a stopped session keeps showing its last duration.
     */
    private void updateElapsedTime() {
        if (this.logging) {
            this.elapsedTime = System.currentTimeMillis() - this.startTime;
            updateElapsedLabel(this.elapsedTime);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. Example: 3,725,000 ms is 3725 s, giving
     * 1 hour with 125 s left, then 2 minutes and 5 seconds, so with 42 fixes the cells read
     * 01:02:05 (42). Hours are not wrapped, so 25 hours shows as 25.
     */
    void updateElapsedLabel(long time) {
        float seconds = (float) ((float) time / 1000.0);
        long hr = (long) (seconds / 3600.0f);
        float remain = seconds - 3600L * hr;
        long min = (long) (remain / 60.0);
        long sec = (long) (remain - 60L * min);
        String duration = String.format("%02d:%02d:%02d", hr, min, sec);
        setDurationText(duration + " (" + this.gpsCount + ")");
    }

    /**
     * Toggles the lock guarding pause and stop; the lock icon and button colors follow from
     * updateButtonVisibility.
     */
    public void OnBtnLock_Click(View view) {
        this.locked = !this.locked;
        updateButtonVisibility();
    }

    /**
     * Ignored while locked. Each toggle locks again, so every pause or resume needs an unlock
     * first. Pausing only makes onLocationChanged drop fixes; the service and the duration counter
     * keep running.
     */
    public void OnBtnPauseResume_Click(View view) {
        if (!this.locked) {
            this.paused = !this.paused;
            this.locked = true;
            updateButtonVisibility();
        }
    }

    /**
     * Ignored while locked. Clears keep-screen-on, stops both the real and the virtual service
     * since either may be running, and resets pause and lock before the pause dialog offers save
     * or discard.
     */
    public void OnBtnStop_Click(View view) {
        if (!this.locked) {
            Log.d(this.logTag, "OnBtnStop_Click: stop screenon=" + (this.app.onScreenLogging ? 1 : 0));
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.paused = false;
            this.locked = true;
            stopLogService();
            stopVirtualService();
            this.logging = false;
            refreshButtons(false);
            showPauseDialog();
        }
    }

    /**
     * Below API 33 there is no runtime notification permission, so the location check runs
     * directly; from 33 the notification check runs first with code 500 and then continues to it.
     */
    public void OnBtnLog_Click(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            requestLocationPermissionAndStart();
        } else {
            checkNotificationPermission(500);
        }
    }

    /**
     * Request code 200 makes dispatchPermissionAction start logging once location access is
     * settled.
     */
    public void requestLocationPermissionAndStart() {
        checkLocationPermission(200);
    }

    /**
     * Works as a toggle. When already logging it stops the services and opens the pause dialog.
     * Otherwise it applies the keep-screen-on option, refuses to start with GPS off, enforces the
     * summary limit for new sessions, starts the duration ticker and launches the real or
     * simulated service.
     */
    public void startLogHandler(boolean bResumeSession) {
        updateElapsedTime();
        if (this.logging) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            stopLogService();
            stopVirtualService();
            this.logging = false;
            refreshButtons(false);
            showPauseDialog();
            return;
        }
        Log.d(this.logTag, "start_log_handler: screenon=" + (this.app.onScreenLogging ? 1 : 0));
        if (this.app.onScreenLogging) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        this.gpsEnabled = locationManager.isProviderEnabled("gps");
        if (!this.gpsEnabled) {
            showGpsOffDialog();
            return;
        }
        // Until the featured in-app item is purchased (checkDemoPurchase calls markInitialized),
        // starting a new session is refused once 10 summaries exist. Resuming the unfinished one,
        // whose own summary row is counted too, is not refused.
        if (!this.app.isInitialized() && !bResumeSession) {
            int cur_summary_count = DbUtils.countRows(this.context, "workout.db", "summary", "id>0");
            Log.v(this.logTag, "Summary count=" + cur_summary_count);
            if (cur_summary_count >= 10) {
                showHistoryLimitDialog();
                return;
            }
        }
        // startTime is taken only on the first start of a fresh session; a resumed session keeps
        // the value restoreLastRecord copied from the summary.
        if (!this.logTimerRunning) {
            if (!bResumeSession) {
                this.startTime = System.currentTimeMillis();
            }
            this.logTimerRunning = true;
        }
        // Removing first keeps a single copy of timerRunnable queued; posting again without it
        // would leave two chains each re-posting themselves every 5 ms.
        this.handler.removeCallbacks(this.timerRunnable);
        this.handler.postDelayed(this.timerRunnable, 0L);
        this.logging = true;
        refreshButtons(true);
        // startLogService and startVirtualService both return early if their service is already
        // running.
        if (this.virtualGps) {
            startVirtualService();
        } else {
            startLogService();
        }
    }

    /**
     * Only acts when logging is already true, as after recreation from a Bundle. It re-checks GPS,
     * restarts the duration ticker with the same single-copy rule as startLogHandler, and starts
     * the matching service, which is skipped if it still runs.
     */
    public void resumeLogging() {
        updateElapsedTime();
        if (this.logging) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            this.gpsEnabled = locationManager.isProviderEnabled("gps");
            if (!this.gpsEnabled) {
                showGpsOffDialog();
                return;
            }
            this.handler.removeCallbacks(this.timerRunnable);
            this.handler.postDelayed(this.timerRunnable, 0L);
            if (!this.virtualGps) {
                startLogService();
            } else {
                startVirtualService();
            }
        }
    }

    public void setInfoWindowListener() {
        this.googleMap.setOnInfoWindowClickListener(this);
    }

    /**
     * Back-key exit dialog. OK empties the in-memory fix and NMEA lists and finishes the activity;
     * the neutral button opens the more-apps link; cancel does nothing.
     */
    public void showExitDialog() {
        MessageDialog dialog = new MessageDialog();
        dialog.showWithNeutral(this.context, this, getString(R.string.app_name), getString(R.string.EXIT_PROGRAM), getString(R.string.OK), getString(R.string.CANCEL), getString(R.string.MORE_APP), R.drawable.gpslogger_pro_72);
        dialog.display();
        dialog.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String result, int index) {
                if (index == MessageDialog.resultPositive) {
                    MainActivity.this.gpsPoints.clear();
                    MainActivity.this.nmeaList.clear();
                    MainActivity.this.finish();
                } else if (index == MessageDialog.resultNeutral) {
                    AppLinks.openMoreApps(MainActivity.this.context);
                } else if (index == MessageDialog.resultNegative) {
                    // cancelled: nothing to do
                }
            }
        });
    }

    /**
     * Asks the media scanner to index the new photo so it appears in gallery apps.
     */
    private void broadcastMediaScan() {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        mediaScanIntent.setData(Uri.fromFile(new File(this.tempPhotoPath)));
        sendBroadcast(mediaScanIntent);
    }

    /**
     * A device without the location feature gets a message and the activity is finished. The
     * enabled state of the gps provider is then read into gpsEnabled.
     */
    private void checkGpsAvailable() {
        if (!this.context.getPackageManager().hasSystemFeature("android.hardware.location")) {
            DialogUtil.showMessage(this.context, this, getString(R.string.MESSAGE), getString(R.string.NO_GPS_SENSOR));
            finish();
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        this.gpsEnabled = locationManager.isProviderEnabled("gps");
        onGpsEnabledChanged(this.gpsEnabled);
    }

    private void onGpsEnabledChanged(boolean enabled) {
    }

    public void openDatabaseMenu() {
        openDatabase();
    }

    public void openAbout(Context context) {
        openAboutActivity();
    }

    /**
     * Copies the on-screen layout back into the app settings. onDestroy calls it before
     * savePreferences so the layout is persisted.
     */
    public void saveGpsDisplayItems() {
        GPSShowItemsData show_item_data = this.app.showItemsData;
        for (int j = 0; j < 3; j++) {
            show_item_data.gpsLines[j] = this.gpsLines[j];
        }
        for (int i = 0; i < 6; i++) {
            show_item_data.gpsItems[i] = this.gpsItems[i];
        }
    }

    /**
     * Copies values element by element into the activity's own arrays, so changing a cell here
     * leaves the app's settings object untouched until saveGpsDisplayItems copies them back.
     */
    public void loadGpsDisplayItems() {
        GPSShowItemsData show_item_data = this.app.showItemsData;
        for (int j = 0; j < 3; j++) {
            this.gpsLines[j] = show_item_data.gpsLines[j];
        }
        for (int i = 0; i < 6; i++) {
            this.gpsItems[i] = show_item_data.gpsItems[i];
        }
    }

    /**
     * Checks that the summary table has both the NMEA and WORKOUT_SIZE columns and that at least
     * one index name is listed; when all three hold, nothing runs. Otherwise DbOptimizeTask runs
     * in the background with flags telling which parts exist, and its completion is only logged.
     */
    public void checkDbOptimization() {
        boolean bNmeaColPresent = false;
        boolean bWorkoutAvailable;
        boolean bWorkoutSizePresent = false;
        ArrayList<String> list_col = DbUtils.listColumns(this.context, "workout.db", "summary");
        for (int i = 0; i < list_col.size(); i++) {
            if (list_col.get(i).equals("NMEA")) {
                bNmeaColPresent = true;
            }
            if (list_col.get(i).equals("WORKOUT_SIZE")) {
                bWorkoutSizePresent = true;
            }
        }
        if (DbMigrations.listIndexNames(this.context).size() != 0) {
            bWorkoutAvailable = true;
        } else {
            bWorkoutAvailable = false;
        }
        if (bNmeaColPresent && bWorkoutAvailable && bWorkoutSizePresent) {
            return;
        }
        DbOptimizeTask task = new DbOptimizeTask(this.context, this, this.progressDialog, bNmeaColPresent, bWorkoutAvailable, bWorkoutSizePresent);
        task.execute(new String[]{""});
        task.setOnCompleteListener(new DbOptimizeTask.OnCompleteListener() {
            @Override
            public void onComplete(String result, int index) {
                Log.v("gpslogger_app", "Optimizing complete");
            }
        });
    }

    /**
     * Reads the virtual-GPS flag and route index from the private pref file; without stored values
     * the real GPS and route 1 are used.
     */
    public void loadPreferences() {
        SharedPreferences sp = getSharedPreferences("pref", Context.MODE_PRIVATE);
        this.virtualGps = sp.getBoolean("bVirtualGPS", false);
        this.pathIndex = sp.getInt("pathIndex", 1);
    }

    /**
     * commit writes synchronously, so the values are stored before applySessionState returns.
     */
    public void savePreferences() {
        SharedPreferences.Editor editor = getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("bVirtualGPS", this.virtualGps);
        editor.putInt("pathIndex", this.pathIndex);
        editor.commit();
    }

    /**
     * Rebuilds the item list from scratch, so purchased flags are false until queryPurchases
     * applies the current purchases.
     */
    public void loadDemoData() {
        this.demoItems = DemoData.createDefaultItems(this.context);
    }

    /**
     * Ends any previous connection so only one client is alive per resume, then connects; a setup
     * response code of 0, the library's OK, leads to the SKU details query.
     */
    public void initBilling() {
        if (this.billingClient != null) {
            this.billingClient.endConnection();
        }
        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(this);
        builder.enablePendingPurchases();
        this.billingClient = builder.build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    MainActivity.this.queryBillingDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Queries the in-app SKUs listed in demoItems; a successful, non-empty answer is stored and
     * followed by the purchase query, while an error or empty list leaves the previous details in
     * place. A client that is not ready gets only a short toast.
     */
    public void queryBillingDetails() {
        if (this.billingClient.isReady()) {
            SkuDetailsParams.Builder pb = SkuDetailsParams.newBuilder();
            pb.setSkusList(DemoData.collectSkus(this.demoItems));
            pb.setType("inapp");
            SkuDetailsParams params = pb.build();
            this.billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == 0 && !skuDetailsList.isEmpty()) {
                        MainActivity.this.skuDetailsList = skuDetailsList;
                        for (SkuDetails item : skuDetailsList) {
                            Log.d(MainActivity.this.logTag, "sku=" + item.getSku() + ", price=" + item.getPrice());
                        }
                        MainActivity.this.queryPurchases();
                    }
                }
            });
        } else {
            Toast.makeText(this.context, "BillingClient not ready!", 0).show();
        }
    }

    /**
     * Reads purchases from the billing client, marks the matching items as purchased and logs the
     * state of every item that has a SKU, then rechecks the featured item.
     */
    public void queryPurchases() {
        this.purchaseList = this.billingClient.queryPurchases("inapp").getPurchasesList();
        DemoData.applyPurchases(this.demoItems, this.purchaseList);
        for (int i = 0; i < this.demoItems.size(); i++) {
            DemoData d = this.demoItems.get(i);
            if (d.iapData.sku.length() != 0) {
                Log.d(this.logTag, "sku=" + d.iapData.sku + ", " + (d.iapData.purchased ? "buy" : "NOT buy"));
            }
        }
        checkDemoPurchase();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                handlePurchase(purchases.get(i));
            }
        }
    }

    /**
     * Only the first SKU of a purchase is considered. It is acknowledged only when it matches the
     * pending item's SKU, its state is 1 (purchased) and it is not yet acknowledged; a successful
     * acknowledgement marks the item purchased and rechecks the featured item. Pending or already
     * acknowledged purchases are left alone.
     */
    public void handlePurchase(Purchase purchase) {
        ArrayList<String> jsku = purchase.getSkus();
        if (jsku.size() != 0) {
            String sku = jsku.get(0);
            if (this.pendingItemIndex >= 0 && this.pendingItemIndex < this.demoItems.size() && this.demoItems.get(this.pendingItemIndex).iapData.sku.equals(sku) && purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder b = AcknowledgePurchaseParams.newBuilder();
                b.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams params = b.build();
                this.billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            MainActivity.this.demoItems.get(MainActivity.this.pendingItemIndex).iapData.purchased = true;
                            MainActivity.this.checkDemoPurchase();
                        }
                    }
                });
            }
        }
    }

    /**
     * Expects at least one item in demoItems. When item 0 is featured and purchased,
     * markInitialized lifts the ten-summary limit checked in startLogHandler.
     */
    public void checkDemoPurchase() {
        DemoData d = this.demoItems.get(0);
        if (d.featured && d.iapData.purchased) {
            this.app.markInitialized();
        }
    }

    /**
     * Called from onMapReady only after recreation, when state came from the Bundle: it redraws
     * the route and readouts, then resumes logging if the restored flag says a session was
     * running.
     */
    public void refreshMap() {
        updateElapsedTime();
        updateMapOverlays();
        updateLineVisibility();
        updateDisplayValues();
        resumeLogging();
    }

    public void setGpsLine(int line_idx, boolean visible) {
        this.gpsLines[line_idx] = visible;
    }

    public void setGpsItem(int idx_item, int item) {
        // Indexes outside 0-5 are ignored.
        if (idx_item >= 0 && idx_item < 6) {
            this.gpsItems[idx_item] = item;
            // The title first: duration and satellites get their values only from the next tick.
            refreshItem(idx_item);
            updateDisplayValues();
        }
    }

    public void refreshAllItems() {
        for (int i = 0; i < 6; i++) {
            refreshItem(i);
        }
    }

    /**
     * Resets one cell to its item's title and a placeholder value. Unit labels come from a
     * throwaway CGPSPoint; accuracy shows the altitude unit. Codes beyond 7 leave the cell as it
     * was.
     */
    public void refreshItem(int idx_layout) {
        TextView[] tv_top = new TextView[]{this.tv1Top, this.tv2Top, this.tv3Top, this.tv4Top, this.tv5Top, this.tv6Top};
        TextView[] tv_bottom = new TextView[]{this.tv1Bottom, this.tv2Bottom, this.tv3Bottom, this.tv4Bottom, this.tv5Bottom, this.tv6Bottom};
        CGPSPoint point = new CGPSPoint(this.context);
        if (idx_layout >= 0 && idx_layout < 6) {
            switch (this.gpsItems[idx_layout]) {
                case 0:
                    tv_top[idx_layout].setText(getString(R.string.DURATION));
                    tv_bottom[idx_layout].setText("00:00:00");
                    return;
                case 1:
                    tv_top[idx_layout].setText(getString(R.string.SATELLITE));
                    tv_bottom[idx_layout].setText("---");
                    return;
                case 2:
                    tv_top[idx_layout].setText(getString(R.string.LATLNG_SHORT));
                    tv_bottom[idx_layout].setText("---");
                    return;
                case 3:
                    tv_top[idx_layout].setText(getString(R.string.ALTITUDE) + " (" + point.getAltitudeUnit(this.context) + ")");
                    tv_bottom[idx_layout].setText("---");
                    return;
                case 4:
                    tv_top[idx_layout].setText(getString(R.string.ACCURACY) + " (" + point.getAltitudeUnit(this.context) + ")");
                    tv_bottom[idx_layout].setText("---");
                    return;
                case 5:
                    tv_top[idx_layout].setText(getString(R.string.SPEED) + " (" + point.getSpeedUnit(this.context) + ")");
                    tv_bottom[idx_layout].setText("---");
                    return;
                case 6:
                    tv_top[idx_layout].setText(getString(R.string.TOT_DIST) + " (" + point.getDistanceUnit(this.context) + ")");
                    tv_bottom[idx_layout].setText("---");
                    return;
                case 7:
                    tv_top[idx_layout].setText(getString(R.string.MAX_SPEED) + " (" + point.getSpeedUnit(this.context) + ")");
                    tv_bottom[idx_layout].setText("---");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Every cell set to code 0 gets the text, so two cells showing the duration update together;
     * cells with other codes are untouched.
     */
    public void setDurationText(String text) {
        TextView[] tv_top = new TextView[]{this.tv1Top, this.tv2Top, this.tv3Top, this.tv4Top, this.tv5Top, this.tv6Top};
        TextView[] tv_bottom = new TextView[]{this.tv1Bottom, this.tv2Bottom, this.tv3Bottom, this.tv4Bottom, this.tv5Bottom, this.tv6Bottom};
        for (int i = 0; i < 6; i++) {
            if (this.gpsItems[i] == 0) {
                tv_top[i].setText(getString(R.string.DURATION));
                tv_bottom[i].setText(text);
            }
        }
    }

    /**
     * Same pattern for code 1: each satellite cell gets the title and the in-fix/seen text.
     */
    public void setSatelliteText(String text) {
        TextView[] tv_top = new TextView[]{this.tv1Top, this.tv2Top, this.tv3Top, this.tv4Top, this.tv5Top, this.tv6Top};
        TextView[] tv_bottom = new TextView[]{this.tv1Bottom, this.tv2Bottom, this.tv3Bottom, this.tv4Bottom, this.tv5Bottom, this.tv6Bottom};
        for (int i = 0; i < 6; i++) {
            if (this.gpsItems[i] == 1) {
                tv_top[i].setText(getString(R.string.SATELLITE));
                tv_bottom[i].setText(text);
            }
        }
    }

    public void OnBtnCamera_Click(View view) {
        showCameraDialog();
    }

    /**
     * Shows the camera choice dialog; only the take-photo result launches the camera.
     */
    public void showCameraDialog() {
        CameraDialog dialog = new CameraDialog();
        dialog.show(this.context, this, getString(R.string.app_name));
        dialog.showDialog();
        dialog.setListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String result, int index) {
                if (index == CameraDialog.ACTION_TAKE_PHOTO) {
                    MainActivity.this.launchCamera();
                }
            }
        });
    }

    /**
     * Does nothing unless some app handles image capture and the target file could be created; a
     * creation failure leaves imageFile null. From API 23 the file is shared as a FileProvider
     * content URI with read permission granted, before that as a plain file URI. Request code 2
     * returns to onActivityResult, which records tempPhotoPath.
     */
    public void launchCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createPhotoFile();
            } catch (IOException e) {
            }
            if (imageFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent.putExtra("output", FileProvider.getUriForFile(this.context, "com.example.gpsloggerlite.myfileprovider", imageFile));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, 2);
                    return;
                }
                intent.putExtra("output", Uri.fromFile(imageFile));
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Names the file JPEG_ plus the local time as yyyyMMdd_HHmmss and an underscore;
     * createTempFile appends a unique part and .jpg, so two photos in the same second do not
     * collide. The path is kept for onActivityResult.
     */
    private File createPhotoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", new File(this.app.getShareTempPath()));
        this.tempPhotoPath = image.getAbsolutePath();
        Log.v("PHOTO", "image file location = " + image.getAbsolutePath());
        return image;
    }

    /**
     * The inner query takes the newest 300 rows of the summary by timestamp and the outer one puts
     * them back in ascending order, so the route is drawn from oldest to newest. Example: with
     * 1000 rows, rows 701 to 1000 are loaded in time order. latLngList is rebuilt from them.
     */
    public void loadWorkout(long summary_id) {
        String cmd = "SELECT * FROM (\nSELECT * FROM workout where summary_id=" + summary_id + "\nORDER BY timestamp DESC LIMIT 300) \n" + "ORDER BY timestamp ASC;";
        this.gpsPoints = WorkoutTable.queryPoints(this.context, cmd);
        this.latLngList = new ArrayList<>();
        for (int i = 0; i < this.gpsPoints.size(); i++) {
            CGPSPoint pt = this.gpsPoints.get(i);
            this.latLngList.add(new LatLng(pt.latitude, pt.longitude));
        }
        if (this.googleMap != null) {
            // Runs on every resume while logging, so the markers of the previous load go first.
            for (int i = 0; i < this.placemarkMarkers.size(); i++) {
                this.placemarkMarkers.get(i).remove();
            }
            this.placemarkMarkers.clear();
            // Placemarks are reloaded only when the map exists, since each one needs a marker.
            this.placemarks = PlacemarkTable.queryPlacemarksFromFile(this.context, "workout.db", "where summary_id=" + summary_id, "", "", "");
            for (int i = 0; i < this.placemarks.size(); i++) {
                PlacemarkData p = this.placemarks.get(i);
                this.placemarkMarkers.add(this.googleMap.addMarker(new MarkerOptions().position(new LatLng(p.lat, p.lng)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).title(p.name).snippet(p.formatSnippet(this.app))));
            }
        }
        // Stored points mean the session has a position, so the placemark button is offered.
        if (this.gpsPoints.size() != 0) {
            this.placemarkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the value cells from gpsPointEx. Codes 0 and 1 are skipped because setDurationText
     * and setSatelliteText fill them. For code 2 the title line shows getLatLng and the value line
     * the longitude. Speed, distance and maximum speed keep their previous text when the formatter
     * returns an empty string.
     */
    public void updateDisplayValues() {
        TextView[] tv_top = new TextView[]{this.tv1Top, this.tv2Top, this.tv3Top, this.tv4Top, this.tv5Top, this.tv6Top};
        TextView[] tv_bottom = new TextView[]{this.tv1Bottom, this.tv2Bottom, this.tv3Bottom, this.tv4Bottom, this.tv5Bottom, this.tv6Bottom};
        // Created only to ask for unit labels.
        CGPSPoint point = new CGPSPoint(this.context);
        for (int i = 0; i < 6; i++) {
            String s;
            switch (this.gpsItems[i]) {
                case 2:
                    tv_top[i].setText(this.gpsPointEx.getLatLng());
                    tv_bottom[i].setText(this.gpsPointEx.getLongitude());
                    break;
                case 3:
                    tv_top[i].setText(getString(R.string.ALTITUDE) + " (" + point.getAltitudeUnit(this.context) + ")");
                    tv_bottom[i].setText(this.gpsPointEx.getAltitude());
                    break;
                case 4:
                    tv_top[i].setText(getString(R.string.ACCURACY) + " (" + point.getAltitudeUnit(this.context) + ")");
                    tv_bottom[i].setText(this.gpsPointEx.getAccuracy());
                    break;
                case 5:
                    tv_top[i].setText(getString(R.string.SPEED) + " (" + point.getSpeedUnit(this.context) + ")");
                    s = this.gpsPointEx.getSpeed();
                    if (s.length() != 0) {
                        tv_bottom[i].setText(s);
                    }
                    break;
                case 6:
                    tv_top[i].setText(getString(R.string.TOT_DIST) + " (" + point.getDistanceUnit(this.context) + ")");
                    s = this.gpsPointEx.getDistance();
                    if (s.length() != 0) {
                        tv_bottom[i].setText(s);
                    }
                    break;
                case 7:
                    tv_top[i].setText(getString(R.string.MAX_SPEED) + " (" + point.getSpeedUnit(this.context) + ")");
                    s = this.gpsPointEx.getMaxSpeed();
                    if (s.length() != 0) {
                        tv_bottom[i].setText(s);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onResumeMapType() {
        applyMapType();
    }

    /**
     * Maps the saved index: 0 normal, 1 terrain, 2 satellite, anything else normal. Before the map
     * is ready nothing happens; onMapReady calls it again.
     */
    public void applyMapType() {
        int mapTypeIndex = this.app.getMapTypeIndex();
        if (this.googleMap != null) {
            switch (mapTypeIndex) {
                case 0:
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 1:
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
                case 2:
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                default:
                    this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
            }
        }
    }

    /**
     * Color.parseColor throws on an unparseable string, in which case the rows keep the fallback
     * background and the text falls back to black. The background string is parsed once per row
     * and the text string once per view, each time with the same result.
     */
    public void applyColors() {
        TextView[] tvs = new TextView[]{this.tv1Top, this.tv1Bottom, this.tv2Top, this.tv2Bottom, this.tv3Top, this.tv3Bottom, this.tv4Top, this.tv4Bottom, this.tv5Top, this.tv5Bottom, this.tv6Top, this.tv6Bottom};
        String textColor = this.app.theme.getTextColor();
        String bgColor = this.app.theme.getBackgroundColor();
        for (int i = 0; i < 3; i++) {
            int color = 16777184;
            try {
                color = Color.parseColor(bgColor);
            } catch (Exception e) {
            }
            this.lineLayouts[i].setBackgroundColor(color);
        }
        for (int i = 0; i < 12; i++) {
            int color = Color.BLACK;
            try {
                color = Color.parseColor(textColor);
            } catch (Exception e) {
            }
            tvs[i].setTextColor(color);
        }
    }

    public void updateLineVisibility() {
        for (int i = 0; i < 3; i++) {
            if (this.gpsLines[i]) {
                this.lineLayouts[i].setVisibility(View.VISIBLE);
            } else {
                this.lineLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the first hidden row from the top; when all three are visible nothing changes.
     */
    public void showNextLine() {
        for (int i = 0; i < 3; i++) {
            if (!this.gpsLines[i]) {
                this.gpsLines[i] = true;
                break;
            }
        }
        updateLineVisibility();
    }

    /**
     * The six OnLL_Item handlers map cells 1 to 6 to indexes 0 to 5 for the item dialog.
     */
    public void OnLL_Item1_Click(View view) {
        showDisplayItemsDialog(0);
    }

    public void OnLL_Item2_Click(View view) {
        showDisplayItemsDialog(1);
    }

    public void OnLL_Item3_Click(View view) {
        showDisplayItemsDialog(2);
    }

    public void OnLL_Item4_Click(View view) {
        showDisplayItemsDialog(3);
    }

    public void OnLL_Item5_Click(View view) {
        showDisplayItemsDialog(4);
    }

    public void OnLL_Item6_Click(View view) {
        showDisplayItemsDialog(5);
    }

    /**
     * The dialog preselects the radio for the cell's current code. CHANGE maps the checked radio
     * back to a code, with radio0 or no selection giving 0 (duration). DELETE hides the whole row
     * holding the cell, found as index / 2: cell 3 hides row 1, which also hides cell 2.
     */
    public void showDisplayItemsDialog(final int itemIndex) {
        View layout = getLayoutInflater().inflate(R.layout.dialog_display_items, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);
        alertDialogBuilder.setView(layout);
        final RadioGroup rg = layout.findViewById(R.id.radioGroup1);
        int[] radioButtonIds = new int[]{R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7};
        RadioButton[] rdb = new RadioButton[8];
        for (int k = 0; k < 8; k++) {
            rdb[k] = layout.findViewById(radioButtonIds[k]);
        }
        switch (this.gpsItems[itemIndex]) {
            case 0:
                rdb[0].setChecked(true);
                break;
            case 1:
                rdb[1].setChecked(true);
                break;
            case 2:
                rdb[2].setChecked(true);
                break;
            case 3:
                rdb[3].setChecked(true);
                break;
            case 4:
                rdb[4].setChecked(true);
                break;
            case 5:
                rdb[5].setChecked(true);
                break;
            case 6:
                rdb[6].setChecked(true);
                break;
            case 7:
                rdb[7].setChecked(true);
                break;
            default:
                break;
        }
        alertDialogBuilder.setPositiveButton(getString(R.string.CHANGE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int itemCode = 0;
                switch (rg.getCheckedRadioButtonId()) {
                    case R.id.radio1:
                        itemCode = 1;
                        break;
                    case R.id.radio2:
                        itemCode = 2;
                        break;
                    case R.id.radio3:
                        itemCode = 3;
                        break;
                    case R.id.radio4:
                        itemCode = 4;
                        break;
                    case R.id.radio5:
                        itemCode = 5;
                        break;
                    case R.id.radio6:
                        itemCode = 6;
                        break;
                    case R.id.radio7:
                        itemCode = 7;
                        break;
                    default:
                        break;
                }
                MainActivity.this.setGpsItem(itemIndex, itemCode);
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.DELETE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                int ll_idx = itemIndex / 2;
                Log.v("gpslogger_app", "gps item idx=" + itemIndex + " , ll_row=" + ll_idx);
                MainActivity.this.setGpsLine(ll_idx, false);
                MainActivity.this.updateLineVisibility();
            }
        });
        alertDialogBuilder.create().show();
    }

    public void openDatabase() {
        startActivity(new Intent(this.context, Activity_database.class));
    }

    public void openHistory(Context context) {
        requestHistoryPermission();
    }

    /**
     * Records the show/hide flags and interval before opening settings with request code 1; a
     * RESULT_OK return refreshes the value cells.
     */
    public void openSettings(Context context) {
        this.showHideItemOrg = this.app.getShowHideFlags();
        this.timeIntervalOrg = this.app.getTimeInterval();
        startActivityForResult(new Intent(this, Activity_setting.class), 1);
    }

    /**
     * Request code 4: onActivityResult finishes this activity and starts it again whatever the
     * result code.
     */
    public void openAboutActivity() {
        startActivityForResult(new Intent(this.context, Activity_about.class), 4);
    }

    /**
     * Stops both services, then builds the message from five strings with the limit 10 formatted
     * into the first. The negative button, labelled GOPRO, opens the about screen.
     */
    public void showHistoryLimitDialog() {
        stopLogService();
        stopVirtualService();
        String msg = String.format(getString(R.string.hist_limi_1), Integer.valueOf(10)) + "\r\n\r\n";
        msg = (msg + getString(R.string.hist_limi_2) + "\r\n") + getString(R.string.hist_limi_3) + "\r\n";
        msg = (msg + getString(R.string.hist_limi_4) + "\r\n") + getString(R.string.hist_limi_5) + "\r\n";
        MessageDialog dialog = new MessageDialog();
        dialog.show(this.context, this, getString(R.string.app_name), msg, getString(R.string.OK), getString(R.string.GOPRO), R.drawable.gpslogger_pro_72);
        dialog.display();
        dialog.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String result, int index) {
                if (index == MessageDialog.resultNegative) {
                    Intent intent = new Intent(MainActivity.this.context, Activity_about.class);
                    MainActivity.this.startActivity(intent);
                } else if (index == MessageDialog.resultPositive) {
                    // confirmed: nothing to do
                }
            }
        });
    }

    /**
     * Reads back every key written by onSaveInstanceState, so a key renamed in one must be renamed
     * in the other. gpsPoints, latLngList and the placemark lists are not in the Bundle and keep
     * the values onCreate gave them.
     */
    public void restoreState(Bundle savedInstanceState) {
        Log.d(this.logTag, "MainActivity : Restore_state: ");
        this.app.restoreFromBundle(savedInstanceState);
        this.gpsEnabled = savedInstanceState.getBoolean("bGPSEnabled");
        this.logTimerRunning = savedInstanceState.getBoolean("bLogTimer");
        this.startTime = savedInstanceState.getLong("startTime");
        this.elapsedTime = savedInstanceState.getLong("elapsedTime");
        this.showHideItemOrg = savedInstanceState.getInt("byteShowHideItem_Org");
        this.timeIntervalOrg = savedInstanceState.getInt("timeInterval_Org");
        this.summaryList = savedInstanceState.getParcelableArrayList("summaryList");
        this.logging = savedInstanceState.getBoolean("bLogging");
        this.photoFiles = savedInstanceState.getStringArrayList("photoFileList");
        this.tempPhotoPath = savedInstanceState.getString("strTempPhotoPathname");
        this.gmapPath = savedInstanceState.getString("strGMAPPathname");
        this.paused = savedInstanceState.getBoolean("bPaused");
        this.locked = savedInstanceState.getBoolean("bLocked");
        this.note = savedInstanceState.getString("strNote");
        this.activityTypeData = savedInstanceState.getString("strActivityTypeData");
        this.gmapPathLocked = savedInstanceState.getString("strGMAPPathname_L");
        this.gpsItems = savedInstanceState.getIntArray("gpsItems");
        this.gpsLines = savedInstanceState.getBooleanArray("gpsLine");
        this.gpsPointEx = savedInstanceState.getParcelable("gpsPtEx");
        this.virtualGps = savedInstanceState.getBoolean("bVirtualGPS");
        this.preSaveSummary = savedInstanceState.getParcelable("preSave_Summary");
        this.nmeaSentenceCount = savedInstanceState.getInt("TotalNMEA_SentenceCount");
        this.gpsCount = savedInstanceState.getInt("TotalGPSCount");
        this.polylineOptions = savedInstanceState.getParcelable("polylineOpt");
        this.cumulativePoint = savedInstanceState.getParcelable("gpsPt_cum");
        this.pathIndex = savedInstanceState.getInt("pathIndex");
        this.followPath = savedInstanceState.getBoolean("bFollowPath");
        this.tempList = savedInstanceState.getParcelableArrayList("tempList");
        // The parcelled objects are given the new context, and the route polyline reference is
        // dropped because it belonged to the previous map; updateMapOverlays creates a new one.
        if (this.gpsPointEx != null) {
            this.gpsPointEx.setContext(this.context);
        }
        if (this.cumulativePoint != null) {
            this.cumulativePoint.reset(this.context);
        }
        this.routePolyline = null;
        Log.v("gpslogger_app", "GPSList.size()=" + this.gpsPoints.size() + ", latlngList size=" + this.latLngList.size());
        Log.v("gpslogger_app", "log interval=" + this.app.getTimeInterval());
    }

    /**
     * Intercepts only the back key's down event to show the exit dialog; its up event and all
     * other keys go through normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event);
        }
        showExitDialog();
        return true;
    }

    public void openFaq() {
        startActivity(new Intent(this.context, Activity_faq.class));
    }

    /**
     * Request code 201 opens the history screen once location access is settled.
     */
    public void requestHistoryPermission() {
        checkLocationPermission(201);
    }

    /**
     * Remembers the request code for dispatchPermissionAction. Without fine location, an
     * explanation dialog leads on OK to the request answered as code 2002. With it, below API 30
     * the action runs at once; from 30 background location is needed too, and a message precedes
     * its request answered as code 2003. Platforms without runtime permissions run the action
     * directly.
     */
    public void checkLocationPermission(int requestcode) {
        this.locationRequestCode = requestcode;
        if (SdkVersionCheck.isRuntimePermissionSupported()) {
            if (checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                LocationDialog dialog = new LocationDialog();
                dialog.setup(this.context, this, getString(R.string.app_name), "location_permission_", getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
                dialog.show();
                dialog.setResultListener(new OnDialogResultListener() {
                    @Override
                    public void onDialogResult(String result, int index) {
                        if (index == LocationDialog.positiveResult) {
                            PermissionHelper.requestPermissionGroup(MainActivity.this.context, MainActivity.this, 1002, 2002);
                        }
                    }
                });
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                dispatchPermissionAction();
            } else if (checkCallingOrSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                dispatchPermissionAction();
            } else {
                MessageDialog dialog = new MessageDialog();
                dialog.showSimple(this.context, this, getString(R.string.MESSAGE), getString(R.string.PERMISSION_BG_ALLOW_ALL_THE_TIME), getString(R.string.OK), R.drawable.ic_launcher);
                dialog.display();
                dialog.setResultListener(new OnDialogResultListener() {
                    @Override
                    public void onDialogResult(String result, int index) {
                        PermissionHelper.requestPermissionGroup(MainActivity.this.context, MainActivity.this, 1003, 2003);
                    }
                });
            }
        } else {
            dispatchPermissionAction();
        }
    }

    public void showNotificationReason() {
        MessageDialog dialog = new MessageDialog();
        dialog.showSimple(this.context, this, getString(R.string.app_name), getString(R.string.reason_notification_permssion), getString(R.string.OK), R.drawable.ic_launcher);
        dialog.display();
        dialog.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String result, int index) {
                if (index == MessageDialog.resultPositive) {
                    PermissionHelper.requestPermissionGroup(MainActivity.this.context, MainActivity.this, 1004, 2004);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        Logout.e(this.logTag, "");
        super.onPause();
    }

    /**
     * Handles permission results: 2000 and 2001 storage, 2002 fine location, 2003 background
     * location, 2004 notifications. On refusal a case shows an explanation when
     * shouldShowRequestPermissionRationale allows another prompt, and otherwise points to the app
     * settings, since the system stops asking once the user chose not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2000:
                // && binds tighter than ||, so the case ends when the first result is granted or
                // the API is below 23.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    break;
                }
                if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    DialogUtil.showMessage(this.context, this, "", getString(R.string.PERMISSION_STORAGE_FIRST));
                    break;
                }
                PermissionHelper.showSettingsDialog(this.context, this, R.string.PERMISSION_STORAGE_POST_SETTING);
                break;
            case 2001:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onStoragePermissionGranted();
                    break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        DialogUtil.showMessage(this.context, this, "", getString(R.string.PERMISSION_STORAGE_FIRST));
                        break;
                    }
                    PermissionHelper.showSettingsDialog(this.context, this, R.string.PERMISSION_STORAGE_POST_SETTING);
                }
                break;
            case 2002:
                // Fine location granted: from API 30 background location must also be granted
                // before the pending action runs; otherwise the user is told to allow it all the
                // time and asked again with result code 2003.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (checkCallingOrSelfPermission("android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                            dispatchPermissionAction();
                            break;
                        }
                        MessageDialog dialog = new MessageDialog();
                        dialog.showSimple(this.context, this, getString(R.string.MESSAGE), getString(R.string.PERMISSION_BG_ALLOW_ALL_THE_TIME), getString(R.string.OK), R.drawable.ic_launcher);
                        dialog.display();
                        dialog.setResultListener(new OnDialogResultListener() {
                            @Override
                            public void onDialogResult(String result, int index) {
                                PermissionHelper.requestPermissionGroup(MainActivity.this.context, MainActivity.this, 1003, 2003);
                            }
                        });
                        break;
                    }
                    dispatchPermissionAction();
                    break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                        DialogUtil.showMessage(this.context, this, "", getString(R.string.PERMISSION_LOCATION_FIRST));
                        break;
                    }
                    // From API 30 the settings hint asks for the allow-all-the-time choice.
                    int setting_str_id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.PERMISSION_BG_ALLOW_ALL_THE_TIME : R.string.PERMISSION_STORAGE_POST_SETTING;
                    PermissionHelper.showSettingsDialog(this.context, this, setting_str_id);
                }
                break;
            case 2003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchPermissionAction();
                    break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        DialogUtil.showMessage(this.context, this, getString(R.string.MESSAGE), getString(R.string.PERMISSION_LOCATION_FIRST_BG));
                        break;
                    }
                    PermissionHelper.showSettingsDialog(this.context, this, R.string.PERMISSION_LOCATION_POST_SETTING_BG);
                }
                break;
            case 2004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onNotificationGranted();
                    break;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                        DialogUtil.showMessage(this.context, this, "", getString(R.string.PERMISSION_NOTI_FIRST));
                    } else {
                        PermissionHelper.showSettingsDialog(this.context, this, R.string.PERMISSION_NOTI_FIRST_SETTING);
                    }
                    // A refused notification permission still continues to the location check.
                    onNotificationDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the action chosen when the permission check began: 200 starts a new session, 201 opens
     * history, any other code does nothing.
     */
    public void dispatchPermissionAction() {
        if (this.locationRequestCode == 200) {
            startLogHandler(false);
        } else if (this.locationRequestCode == 201) {
            openHistoryActivity();
        }
    }

    public void openHistoryActivity() {
        startActivity(new Intent(this.context, activity_history.class));
    }

    /**
     * Order on each resume: rebuild the item catalogue and billing client, read purchases, check
     * GPS, make sure the extra and photo name tables exist, then run DbMigrationTask in the
     * background. Everything that reads sessions waits for its completion callback,
     * onResumeRefresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDemoData();
        initBilling();
        queryPurchases();
        Log.d(this.logTag, "MainActivity : onResume: ");
        checkGpsAvailable();
        DbMigrations.ensureExtraTables(this.context);
        PhotoNameTable.createTable(this.context);
        DbMigrationTask migration_task = new DbMigrationTask(this.context, this, this.progressDialog);
        migration_task.execute(new String[]{""});
        migration_task.setOnCompleteListener(new DbMigrationTask.OnCompleteListener() {
            @Override
            public void onComplete(String result, int resultcode) {
                MainActivity.this.onResumeRefresh();
            }
        });
    }

    public void acceptPrivacyPolicy() {
        Log.d(this.logTag, "agree_privacy_policy: ");
        PrivacyPolicyPrefs.disablePrivacyPolicy(this.context);
    }

    /**
     * Declining finishes the activity; any other result records acceptance through
     * PrivacyPolicyPrefs.
     */
    public void showPrivacyDialog() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog();
        dialog.setup(this.context, this, getString(R.string.privacy_policy), "privacy_policy_", getString(R.string.agree), getString(R.string.do_not_agree), R.drawable.ic_launcher);
        dialog.show();
        dialog.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String result, int index) {
                if (index == PrivacyPolicyDialog.negativeResult) {
                    MainActivity.this.finish();
                } else {
                    MainActivity.this.acceptPrivacyPolicy();
                }
            }
        });
    }

    /**
     * Hands the live lists, map objects and counters to DebugTools; when it finishes, the values
     * it reports are copied back through applySessionState.
     */
    public void OnBtn_Debug_AddPoint_Click(View v) {
        DebugTools debug = new DebugTools();
        debug.showDebugDialog(this.context, this, this.gpsPoints, this.nmeaList, this.cumulativePoint, this.gpsPointEx, this.googleMap, this.routePolyline, this.polylineOptions, this.positionMarker, this.latLngList, this.gpsCount, this.virtualGps, this.pathIndex, new DebugTools.OnDoneListener() {
            @Override
            public void onDone(int result) {
                MainActivity.this.applySessionState(debug.virtualGps, debug.pointCount, debug.cumulative, debug.pathIndex);
            }
        });
    }

    /**
     * Adopts the debug dialog's values, redraws map and readouts, and stores the virtual flag and
     * route index so they survive a restart.
     */
    public void applySessionState(boolean isVirtual, int pointCount, CGPSPoint_cum cum, int pathIdx) {
        this.virtualGps = isVirtual;
        this.gpsCount = pointCount;
        this.cumulativePoint = cum;
        this.pathIndex = pathIdx;
        updateElapsedTime();
        updateMapOverlays();
        updateDisplayValues();
        savePreferences();
    }

    /**
     * Does nothing until googleMap is set. Every call appends the newest stored point to
     * latLngList again, whether or not it is a new fix.
     */
    public void updateMapOverlays() {
        if (this.googleMap == null) return;
        // Style is set before the polyline is first created from these options below.
        this.polylineOptions.width(10.0f);
        this.polylineOptions.color(0x80FF0000);
        if (this.gpsPoints.size() > 0) {
            CGPSPoint pt = this.gpsPoints.get(this.gpsPoints.size() - 1);
            // The position marker is created once and afterwards only moved to the newest point.
            if (this.positionMarker == null) {
                this.positionMarker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(pt.latitude, pt.longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
            } else {
                this.positionMarker.setPosition(new LatLng(pt.latitude, pt.longitude));
            }
            this.latLngList.add(new LatLng(pt.latitude, pt.longitude));
            // The accuracy circle follows the same create-once pattern and takes its radius from
            // the last accuracy given to gpsPointEx.
            if (this.app.showAccuracy) {
                if (this.accuracyCircle == null) {
                    this.accuracyCircle = this.googleMap.addCircle(new CircleOptions().center(new LatLng(pt.latitude, pt.longitude)).radius(this.gpsPointEx.accuracy).strokeColor(-7422489).fillColor(1083096551).strokeWidth(8.0f));
                } else {
                    this.accuracyCircle.setCenter(new LatLng(pt.latitude, pt.longitude));
                    this.accuracyCircle.setRadius(this.gpsPointEx.accuracy);
                }
            }
        }
        // One-time step after recreation. gpsPoints starts empty then, so the marker is placed at
        // the session's last cumulative point instead, and the placemark list is given markers
        // again.
        if (this.restorePending) {
            this.restorePending = false;
            if (this.gpsPoints.size() == 0 && this.cumulativePoint != null) {
                CGPSPoint pt = this.cumulativePoint.endPoint;
                if (this.positionMarker == null) {
                    this.positionMarker = this.googleMap.addMarker(new MarkerOptions().position(new LatLng(pt.latitude, pt.longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
                } else {
                    this.positionMarker.setPosition(new LatLng(pt.latitude, pt.longitude));
                }
            }
            for (int i = 0; i < this.placemarks.size(); i++) {
                PlacemarkData p = this.placemarks.get(i);
                this.placemarkMarkers.add(this.googleMap.addMarker(new MarkerOptions().position(new LatLng(p.lat, p.lng)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).title(p.name).snippet(p.formatSnippet(this.app))));
            }
        }
        // setPoints replaces all vertices each call, so the line always matches latLngList.
        if (this.routePolyline == null) {
            this.routePolyline = this.googleMap.addPolyline(this.polylineOptions);
        }
        this.routePolyline.setPoints(this.latLngList);
        // Following keeps the current zoom but never less than 17. Example: at zoom 12 the camera
        // animates to 17, at 18 it stays at 18, centred on the newest point.
        if (this.followPath) {
            float zoom = this.googleMap.getCameraPosition().zoom;
            if (zoom < 17.0f) {
                zoom = 17.0f;
            }
            if (this.gpsPoints.size() != 0) {
                CGPSPoint pos = this.gpsPoints.get(this.gpsPoints.size() - 1);
                this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(pos.latitude, pos.longitude)).zoom(zoom).build()));
            }
        }
    }

    /**
     * Clears the session from memory, map and database; used both for discard and after a
     * successful save. It deletes the workout, nmea, placemark and photo rows and the summary row
     * of whatever getIncompleteSummary returns, and empties the whole photo_name table.
     */
    public void OnBtnDelete_Click(View view) {
        this.placemarkButton.setVisibility(View.GONE);
        this.placemarks.clear();
        for (int i = 0; i < this.placemarkMarkers.size(); i++) {
            Marker pMarker = this.placemarkMarkers.get(i);
            if (pMarker != null) {
                pMarker.remove();
            }
        }
        this.gpsPoints.clear();
        this.nmeaList.clear();
        updateElapsedTime();
        refreshState();
        if (this.routePolyline != null) {
            // GoogleMap.clear removes every marker, line and circle on the map; the fields are
            // nulled so updateMapOverlays creates new ones.
            this.googleMap.clear();
            if (this.positionMarker != null) {
                this.positionMarker.remove();
            }
            if (this.routePolyline != null) {
                this.routePolyline.remove();
            }
            this.routePolyline = null;
            this.positionMarker = null;
            this.latLngList.clear();
            if (this.accuracyCircle != null) {
                this.accuracyCircle.remove();
            }
            this.accuracyCircle = null;
        }
        // Stops the duration ticker and clears logTimerRunning so the next start takes a new
        // startTime.
        this.handler.removeCallbacks(this.timerRunnable);
        this.logTimerRunning = false;
        this.photoFiles.clear();
        this.preSaveSummary.reset();
        this.preSaveSummary.setId(-1);
        this.nmeaSentenceCount = 0;
        this.gpsCount = 0;
        this.cumulativePoint = null;
        this.toolbarLayout.setVisibility(View.VISIBLE);
        SummaryData summary = SummaryDao.getIncompleteSummary(this.context);
        String where_str = " summary_id=" + summary.id;
        DbUtils.deleteRows(this.context, "workout.db", "workout", where_str);
        DbUtils.deleteRows(this.context, "workout.db", "nmea", where_str);
        DbUtils.deleteRows(this.context, "workout.db", "placemark", where_str);
        DbUtils.deleteRows(this.context, "workout.db", "photo", where_str);
        DbUtils.deleteRowById(this.context, "workout.db", "summary", summary.id);
        DbUtils.deleteRows(this.context, "workout.db", "photo_name", " id>0");
    }

    /**
     * Stops recording, then loads a subsampled copy of the unfinished workout for framing. With no
     * rows it saves at once. Otherwise it switches to the normal map type, fits the camera to
     * every point with 50 px padding and waits for the map to finish loading before drawing the
     * track.
     */
    public void prepareSave() {
        this.logging = false;
        this.tempList.clear();
        SummaryData summary = SummaryDao.getIncompleteSummary(this.context);
        this.tempList = WorkoutTable.getSubsampledWorkouts(this.context, summary.id, 3600, 32);
        Log.v("gpslogger_app", " PreSave_Set_bound_and_maploaded : tempList size() = " + this.tempList.size());
        if (this.tempList.size() == 0) {
            saveWorkout();
            return;
        }
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (int i = 0; i < this.tempList.size(); i++) {
            b.include(new LatLng(this.tempList.get(i).getLatitude(), this.tempList.get(i).getLongitude()));
        }
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                MainActivity.this.startUpdateTimer();
            }
        });
    }

    /**
     * Draws the thick track, then waits 3 s on a Timer with the progress bar showing before
     * onTimerTick saves. The schedule would repeat, but the first tick cancels the timer.
     */
    public void startUpdateTimer() {
        drawTrack(this.tempList);
        this.tempList.clear();
        this.timer = new Timer();
        this.updateTask = new UpdateTimerTask();
        this.timer.scheduleAtFixedRate(this.updateTask, 3000L, 3000L);
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels and clears the timer and task first so the save runs once.
     */
    public void onTimerTick() {
        Log.v("gpslogger_app", "timer end");
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.updateTask != null) {
            this.updateTask.cancel();
            this.updateTask = null;
        }
        saveWorkout();
    }

    /**
     * Callers need at least one point, since LatLngBounds.Builder.build throws on an empty
     * builder; prepareSave returns before this on an empty list. routePolyline then refers to this
     * thick line, and the accuracy circle is removed.
     */
    public void drawTrack(ArrayList<WorkoutData> track_list) {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(25.0f);
        polylineOptions.color(-1032128);
        for (int i = 0; i < track_list.size(); i++) {
            WorkoutData pt = track_list.get(i);
            polylineOptions.add(new LatLng(pt.getLatitude(), pt.getLongitude()));
            b.include(new LatLng(pt.getLatitude(), pt.getLongitude()));
        }
        this.routePolyline = this.googleMap.addPolyline(polylineOptions);
        if (this.accuracyCircle != null) {
            this.accuracyCircle.remove();
            this.accuracyCircle = null;
        }
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }

    /**
     * Resets the readouts to titles and placeholders after re-checking GPS; gpsPointEx must
     * already exist, which onCreate ensures before setupScreen.
     */
    public void refreshState() {
        updateElapsedTime();
        checkGpsAvailable();
        this.gpsPointEx.reset();
        refreshAllItems();
    }

    public void onFollow_path_click() {
        Log.d(this.logTag, "onFollow_path_click: ");
        this.followPath = !this.followPath;
        updateFollowIcon();
    }

    public void updateFollowIcon() {
        this.followPathButton.setImageDrawable(ContextCompat.getDrawable(this.context, this.followPath ? R.drawable.icon_follow_path : R.drawable.icon_not_follow_path));
    }

    /**
     * Stamps the placemark with the unfinished summary's id before writing it to the database; a
     * marker is added only when the map is ready.
     */
    public void addPlacemark(PlacemarkData pm) {
        this.placemarks.add(pm);
        pm.summaryId = SummaryDao.getIncompleteSummary(this.context).id;
        PlacemarkTable.addPlacemarkToFile(this.context, "workout.db", pm);
        if (this.googleMap != null) {
            this.placemarkMarkers.add(this.googleMap.addMarker(new MarkerOptions().position(new LatLng(pm.lat, pm.lng)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)).title(pm.name).snippet(pm.formatSnippet(this.app))));
        }
    }

    public void showPlacemarkDialog(PlacemarkData pm, final int index, final Marker marker) {
        String detail = pm.getLocationInfo(this.app);
        final InputDialog dialog = new InputDialog();
        dialog.showInput(this.context, this, getString(R.string.placemark), detail, pm.name, "", getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
        dialog.display();
        dialog.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String result, int which) {
                if (which == InputDialog.resultPositive) {
                    MainActivity.this.renamePlacemark(dialog.getInputText(), index, marker);
                }
            }
        });
    }

    /**
     * Only a changed name is written back. The info window is hidden before retitling so its next
     * opening shows the new name.
     */
    public void renamePlacemark(String newName, int index, Marker marker) {
        PlacemarkData pm = this.placemarks.get(index);
        if (!pm.name.equals(newName)) {
            pm.name = newName;
            this.placemarks.set(index, pm);
            PlacemarkTable.updatePlacemarkInFile(this.context, "workout.db", pm);
            marker.hideInfoWindow();
            marker.setTitle(newName);
        }
    }

    /**
     * Needs at least one fix: the placemark is taken from the session's last cumulative point, and
     * only the dialog's save result adds it.
     */
    public void addPlacemarkFromGps() {
        if (this.cumulativePoint != null) {
            CGPSPoint pt = this.cumulativePoint.endPoint;
            PlacemarkData pm = new PlacemarkData(pt.latitude, pt.longitude, pt.altitude);
            final PlacemarkDialog dialog = new PlacemarkDialog();
            dialog.show(this.context, this, getString(R.string.placemark), pm);
            dialog.display();
            dialog.setListener(new OnDialogResultListener() {
                @Override
                public void onDialogResult(String result, int index) {
                    if (index == PlacemarkDialog.RESULT_SAVE) {
                        MainActivity.this.addPlacemark(dialog.getPlacemark());
                    }
                }
            });
        }
    }

    /**
     * Hides the progress bar and hands all session data to WorkoutWriteTask. When saving
     * completes, a non-cancelable dialog's OK clears the session through OnBtnDelete_Click and
     * puts back the user's map type, which prepareSave switched to normal.
     */
    public void saveWorkout() {
        this.progressBar.setVisibility(View.GONE);
        WorkoutWriteTask task = new WorkoutWriteTask(this.context, this, this.progressDialog, this.gpsPoints, this.nmeaList, this.gmapPath, this.gmapPathLocked, this.preSaveSummary, this.note, this.photoFiles, this.summaryCountLimit, this.googleMap, this.cumulativePoint, this.gpsCount, this.activityTypeData, this.originText, this.destinationText);
        task.execute(new String[]{""});
        task.setOnSavedListener(new WorkoutWriteTask.OnSavedListener() {
            @Override
            public void onSaved(String message, int count) {
                new AlertDialog.Builder(MainActivity.this.context).setTitle(MainActivity.this.context.getString(R.string.app_name)).setIcon(R.drawable.gpslogger_pro_72).setMessage(MainActivity.this.context.getString(R.string.SAVE_COMPLETED)).setPositiveButton(MainActivity.this.context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        MainActivity.this.preSaveSummary.setId(-1);
                        MainActivity.this.OnBtnDelete_Click(null);
                        switch (MainActivity.this.app.getMapTypeIndex()) {
                            case 0:
                                MainActivity.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                return;
                            case 1:
                                MainActivity.this.googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                return;
                            case 2:
                                MainActivity.this.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                return;
                            default:
                                MainActivity.this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                return;
                        }
                    }
                }).setCancelable(false).show();
            }
        });
    }

    public void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Request 1 is the settings screen, 2 the camera and 4 the about screen. A returned photo is
     * added to the session list and the photo name table, passed to the media scanner and
     * announced by file name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                updateDisplayValues();
            } else {
                Log.w(this.logTag, "Unknown Activity Result! " + resultCode);
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Log.i("gpslogger_app", "take phone return ");
            this.photoFiles.add(this.tempPhotoPath);
            PhotoNameTable.addPhotoName(this.context, this.tempPhotoPath);
            broadcastMediaScan();
            Toast.makeText(this.context, GeneralUtils.getFileName(this.tempPhotoPath), Toast.LENGTH_SHORT).show();
        }
        if (requestCode == 4) {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d(this.logTag, "MainActivity : onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The app object, gpsPointEx and preSaveSummary must exist before setupScreen, which reads
        // the app settings and resets gpsPointEx.
        this.app = (Myapp) this.context.getApplicationContext();
        this.gpsPointEx = new GPSPointEx(this.context);
        this.preSaveSummary = new SummaryData(this.context);
        setupScreen();
        if (FileHelper.isExternalStorageMounted()) {
            FileHelper.createAppFolder("GPSLogger_Lite");
        }
        MapsInitializer.initialize(getApplicationContext());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                MainActivity.this.googleMap = map;
                // Starts at the default centre at zoom 0.
                CameraPosition position = new CameraPosition.Builder().target(MainActivity.this.defaultCenter).zoom(0.0f).build();
                MainActivity.this.googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
                Log.d("gpslogger_app", "onMapReady: ");
                // Only after recreation is there restored state to redraw.
                if (savedInstanceState != null) {
                    MainActivity.this.refreshMap();
                }
                MainActivity.this.applyMapType();
                MainActivity.this.setInfoWindowListener();
                map.setOnCameraMoveListener(MainActivity.this);
                map.setOnCameraIdleListener(MainActivity.this);
            }
        });
        this.placemarks = new ArrayList<>();
        this.placemarkMarkers = new ArrayList<>();
        this.polylineOptions = new PolylineOptions();
        this.latLngList = new ArrayList<>();
        // Recreation sets restorePending so the first map refresh re-adds markers; a fresh start
        // makes sure log.txt exists and turns following on.
        if (savedInstanceState != null) {
            this.restorePending = true;
            restoreState(savedInstanceState);
        } else {
            this.restorePending = false;
            String logPath = this.app.getAppFilesDirPath() + "/log.txt";
            File file = new File(logPath);
            try {
                if (!FileHelper.fileExists(logPath)) {
                    file.createNewFile();
                }
            } catch (Exception e) {
            }
            this.followPath = true;
        }
        // While posted, this refreshes the duration readout every 5 ms from startTime. Only
        // startLogHandler, resumeLogging and OnBtnDelete_Click post it or remove it, and
        // onDestroy removes it.
        this.timerRunnable = new Runnable() {
            @Override
            public void run() {
                MainActivity.this.elapsedTime = System.currentTimeMillis() - MainActivity.this.startTime;
                MainActivity.this.updateElapsedLabel(MainActivity.this.elapsedTime);
                MainActivity.this.handler.postDelayed(this, 5L);
            }
        };
        // Asks for a rating when GeneralUtils says it is time; later postpones the request.
        if (GeneralUtils.shouldAskRating(this.context)) {
            new AlertDialog.Builder(this.context).setTitle(getString(R.string.app_name)).setIcon(R.drawable.gpslogger_pro_72).setMessage(getString(R.string.RATE_DESC)).setPositiveButton(this.context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    AppLinks.rateApp(MainActivity.this.context);
                }
            }).setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    GeneralUtils.postponeRating(MainActivity.this.context);
                }
            }).setCancelable(true).show();
        }
        String configPath = Environment.getExternalStorageDirectory().toString() + "/GPSLogger_Lite/config.txt";
        GeneralUtils.scanMediaFiles(this.context, new String[]{configPath, configPath});
        // A .nomedia file keeps media scanners out of the app's folder, including the .temp
        // folder.
        FileHelper.createFolderIfMissing(this.app.getAppFilesDirPath() + "/.temp");
        FileCreator.create(this.context, this.app.getAppFilesDirPath() + "/.nomedia");
        // Registered as not exported, so only broadcasts from this app reach it; onDestroy
        // unregisters it.
        this.gpsReceiver = new GpsBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_NMEA_gpsloggerlite");
        filter.addAction("ACTION_GPS_gpsloggerlite");
        filter.addAction("ACTION_STATUS_gpsloggerlite");
        filter.addAction("ACTION_GPS_gpsloggerlite_limitation");
        filter.addAction("ACTION_NMEA_gpslogger_virtual");
        filter.addAction("ACTION_GPS_gpslogger_virtual");
        filter.addAction("ACTION_STATUS_gpslogger_virtual");
        ContextCompat.registerReceiver(this, this.gpsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // One progress dialog is shared by the background tasks and dismissed in onDestroy.
        this.progressDialog = new ProgressDialog(this.context);
        refreshButtons(this.logging);
        DbMigrations.ensureExtraTables(this.context);
        updateFollowIcon();
        // The privacy dialog appears only while PrivacyPolicyPrefs says acceptance is still
        // needed.
        if (PrivacyPolicyPrefs.shouldShowPrivacyPolicy(this.context)) {
            showPrivacyDialog();
        }
        getString(R.string.thanks_for_buying2);
        loadDemoData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver and stops the duration ticker, then copies the cell layout into
        // the app settings before saving them; a pending thumbnail save timer is cancelled.
        Logout.e(this.logTag, "");
        unregisterReceiver(this.gpsReceiver);
        this.handler.removeCallbacks(this.timerRunnable);
        saveGpsDisplayItems();
        this.app.savePreferences(this, this.context);
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.updateTask != null) {
            this.updateTask.cancel();
            this.updateTask = null;
        }
        super.onDestroy();
        dismissProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu_add shows the next hidden readout row, and menu_history goes through the location
        // permission check before history opens.
        switch (item.getItemId()) {
            case R.id.menu_about:
                openAbout(this.context);
                break;
            case R.id.menu_add:
                showNextLine();
                break;
            case R.id.menu_database:
                openDatabaseMenu();
                break;
            case R.id.menu_faq:
                openFaq();
                break;
            case R.id.menu_gps:
                startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                break;
            case R.id.menu_history:
                openHistory(this.context);
                break;
            case R.id.menu_setting:
                openSettings(this.context);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Logout.e(this.logTag, "");
        // Writes the session under fixed keys that restoreState reads back; fix lists, route
        // vertices and placemarks are not stored. The app settings are saved as well.
        this.app.saveToBundle(bundle);
        bundle.putBoolean("bGPSEnabled", this.gpsEnabled);
        bundle.putBoolean("bLogTimer", this.logTimerRunning);
        bundle.putLong("startTime", this.startTime);
        bundle.putLong("elapsedTime", this.elapsedTime);
        bundle.putInt("byteShowHideItem_Org", this.showHideItemOrg);
        bundle.putInt("timeInterval_Org", this.timeIntervalOrg);
        bundle.putParcelableArrayList("summaryList", this.summaryList);
        bundle.putBoolean("bLogging", this.logging);
        bundle.putStringArrayList("photoFileList", this.photoFiles);
        bundle.putString("strTempPhotoPathname", this.tempPhotoPath);
        bundle.putString("strGMAPPathname", this.gmapPath);
        bundle.putBoolean("bPaused", this.paused);
        bundle.putBoolean("bLocked", this.locked);
        bundle.putString("strNote", this.note);
        bundle.putString("strActivityTypeData", this.activityTypeData);
        bundle.putString("strGMAPPathname_L", this.gmapPathLocked);
        bundle.putIntArray("gpsItems", this.gpsItems);
        bundle.putBooleanArray("gpsLine", this.gpsLines);
        bundle.putParcelable("gpsPtEx", this.gpsPointEx);
        bundle.putBoolean("bVirtualGPS", this.virtualGps);
        bundle.putParcelable("preSave_Summary", this.preSaveSummary);
        bundle.putInt("TotalNMEA_SentenceCount", this.nmeaSentenceCount);
        bundle.putInt("TotalGPSCount", this.gpsCount);
        bundle.putParcelable("polylineOpt", this.polylineOptions);
        bundle.putParcelable("gpsPt_cum", this.cumulativePoint);
        bundle.putInt("pathIndex", this.pathIndex);
        bundle.putBoolean("bFollowPath", this.followPath);
        bundle.putParcelableArrayList("tempList", this.tempList);
        this.app.savePreferences(this, this.context);
        Log.d(this.logTag, "onSaveInstanceState: bundle_size=" + GeneralUtils.getBundleSize(bundle));
        Log.v("gpslogger_app", "summaryList.size()=" + this.summaryList.size());
        Log.v("gpslogger_app", "photolist.size() =" + this.photoFiles.size());
        Log.v("gpslogger_app", "gpsItems.size() =" + this.gpsItems.length);
        Log.v("gpslogger_app", "gpsLine.size() =" + this.gpsLines.length);
        Log.v("gpslogger_app", "tempList.size()=" + this.tempList.size());
        Log.v("gpslogger_app", "log interval=" + this.app.getTimeInterval());
        super.onSaveInstanceState(bundle);
    }
}
