/*
 * Builds test data for a track being recorded and shows the debug dialogs that drive it.
 * showDebugDialog stores the caller's point list, NMEA list, cumulative totals, live GPS readout
 * and LatLng list, and its buttons then append fixed or random tracks to them through addPoint.
 * Other buttons change the shared debug date or start generating whole workouts in a
 * SessionWriteTask. After the place and points buttons and the OK button, the caller learns
 * through OnDoneListener.onDone(0) that its data changed. Because the add methods write into these
 * stored references, showDebugDialog must run before any of them.
 */
package app.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.GPSPointEx;
import com.norritec.data.NMEAData;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class DebugTools {
    ArrayList<CGPSPoint> points;
    ArrayList<NMEAData> nmeaRecords;
    public CGPSPoint_cum cumulative;
    PolylineOptions polylineOptions;
    List<LatLng> latLngs;
    /**
     * pointCount is a copied int, and cumulative may be replaced when it starts out null. Updates
     * to either show only in these public fields, not in the caller's own variables.
     */
    public int pointCount;
    Context context;
    Activity activity;
    /**
     * Together with virtualGps, written only by setPathOptions when the dialog's OK button is
     * pressed.
     */
    public int pathIndex;                //chosen path index
    public boolean virtualGps;
    /**
     * Static, so every instance shares it. It starts at class-load time and changes only in
     * changeDebugDate. addRandomPoints starts its timestamps here, and the debug dialog shows it
     * on its time button.
     */
    static long debugTimeMillis = System.currentTimeMillis();
    GPSPointEx gpsPointEx;

    public DebugTools() {

    }

    /**
     * Appends five fixed sentence strings, stamped ms, ms+1000 up to ms+4000. Each call adds five
     * more, so repeated calls add the same sentences again with new times.
     */
    public void addSampleNmeaRecords() {
        long ms = System.currentTimeMillis();
        NMEAData nd;
        String str[] = {
                "$GPGSA,A,1,,,,,,,,,,,,,,,*1E\r\n",
                "$GPVTG,,T,,M,,N,,K,N*2C\r\n",
                "$GPGSV,3,1,18,02,50,001,,04,09,090,,05,60,288,,06,38,057,*7E\r\n",
                "$GPGSV,3,2,18,10,43,025,,12,28,260,,13,07,039,,15,03,202,*75\r\n",
                "$GLGSV,2,2,18,83,62,019,,67,00,000,,68,48,012,*5B\r\n"
        };

        for (int i = 0; i < str.length; i++) {
            nd = new NMEAData();
            nd.timestamp = ms + i * 1000;
            nd.sentence = str[i];
            nmeaRecords.add(nd);
        }
    }

    /**
     * Add a new point to edit pointlist.
     *
     * @param lat       latitude in degree
     * @param lon       longitude in degree
     * @param elevation  elevation (m)
     * @param timeinmillis measure timestamp in millisecond
     */
    public void addPoint(double lat, double lon, double elevation, long timeinmillis) {
        // Each point updates the running cumulative totals, the live GPS readout and the map's
        // LatLng list. The stored point gets the distance in km and the speed times 3.6. For
        // example, distance 2500 gives 2.5, and speed 5 gives 18.0.
        CGPSPoint pt = new CGPSPoint(context);

        pt.time = timeinmillis;
        pt.latitude = lat;
        pt.longitude = lon;
        pt.altitude = elevation;
        points.add(pt);
        // The first point seeds a new cumulative object, and later points are folded into it. When
        // cumulative came in null, the new object lives only in this class's field.
        if (cumulative == null) {
            cumulative = new CGPSPoint_cum(context, pt);
        } else {
            cumulative.addPoint(pt);
        }

        // Every synthetic point reports a fixed accuracy of 3.0, and the readout's max speed is
        // raised from each new cumulative speed.
        gpsPointEx.setPoint(lat, lon, elevation);
        gpsPointEx.setAccuracy(3.0f);
        gpsPointEx.setSpeed(cumulative.speed);
        gpsPointEx.updateMaxSpeed(cumulative.speed);
        gpsPointEx.setDistance(cumulative.distance / 1000.0);

        // The last element is the point just added, so its distance and speed are set after the
        // cumulative totals include it.
        pt = points.get(points.size() - 1);
        pt.distance = cumulative.distance / 1000.0;
        pt.speed = cumulative.speed * 3.6;
        points.set(points.size() - 1, pt);
        // pointCount and latLngs each grow by one per call, staying in step with points.
        pointCount++;
        latLngs.add(new LatLng(pt.latitude, pt.longitude));
    }

    //generate a default path for testing
    public void addDefaultTrack() {
        // Lat and Lon are read by the same index, so both must hold the same number of entries, 17
        // here.
        double[] Lat = {
                51.5099444,
                51.5105187,
                51.5133097,
                51.510118,
                51.5063652,
                51.5050563,
                51.5039344,
                51.504108,
                51.5032665,
                51.5021846,
                51.5021579,
                51.5017037,
                51.5013565,
                51.5022647,
                51.5055638,
                51.5065522,
                51.5097174
        };

        double[] Lon = {
                -0.1910162,
                -0.1831841,
                -0.1584434,
                -0.1564693,
                -0.1518989,
                -0.1508689,
                -0.1510620,
                -0.1521349,
                -0.1532507,
                -0.1665115,
                -0.1746011,
                -0.1745152,
                -0.1814461,
                -0.1874757,
                -0.1891278,
                -0.1894069,
                -0.1910377

        };


        // Elevations are whole numbers from nextInt(10), 0 to 9 m. Points are 15 s apart starting
        // now, so 17 points span 16 × 15 = 240 s.
        Random rand = new Random(System.currentTimeMillis());
        long cur_time = System.currentTimeMillis();        //current time in ms

        for (int i = 0; i < Lat.length; i++) {
            double elevation = rand.nextInt(10);
            addPoint(Lat[i], Lon[i], elevation, cur_time);
            cur_time += 15000;                //time from a point to another point, in ms
        }
    }

    //generate a default path for testing
    public void addBerlinTrack() {
        // 12 points indexed together with Lon and Alt, so all three arrays must stay the same
        // length. They span 11 × 15 = 165 s.
        double[] Lat = {
                52.4889086,
                52.4871708,
                52.4866219,
                52.4821399,
                52.4818916,
                52.4802581,
                52.4800490,
                52.4826757,
                52.4853806,
                52.4860993,
                52.4870270,
                52.4885688

        };

        double[] Lon = {
                13.4078908,
                13.4214520,
                13.4232545,
                13.4232759,
                13.4210657,
                13.4210873,
                13.4188341,
                13.4062170,
                13.4068394,
                13.4073114,
                13.4082556,
                13.4076977

        };

        double[] Alt = {0, 5, 8, 10, 12, 14, 8, 4, 2, 0, 5, 8};
        long cur_time = System.currentTimeMillis();        //current time in ms
        for (int i = 0; i < Lat.length; i++) {
            addPoint(Lat[i], Lon[i], Alt[i], cur_time);
            cur_time += 15000;                //time from a point to another point, in ms
        }
    }

    /**
     * Add random points to edit points.
     *
     * @param count points count
     */

    public void addRandomPoints(int count) {
        // Unlike the fixed tracks, these timestamps start at the shared debug date, not the
        // current time.
        long timeInMillis = debugTimeMillis;
        double lat, lon;
        Random rand = new Random(System.currentTimeMillis());


        // The start latitude has a random sign and magnitude nextInt(60) + nextFloat, so it lies
        // between -60 and 60. Longitude is built the same way, within -179 to 179.
        lat = rand.nextInt(2) == 1 ? 1 : -1;                //+/-
        lat *= (rand.nextInt(60) + rand.nextFloat());

        lon = rand.nextInt(2) == 1 ? 1 : -1;                //+/-
        lon *= (rand.nextInt(179) + rand.nextFloat());
        for (int i = 0; i < count; i++) {
            // Each step shifts latitude and longitude by up to 99999 / 10000000, about 0.01
            // degree, in a random direction. For example, nextInt returning 50000 moves the point
            // 0.005 degree. Elevation is always 0.
            lat += (rand.nextInt(2) == 1 ? 1 : -1) * (rand.nextInt(100000)) / 10000000.0;
            lon += (rand.nextInt(2) == 1 ? 1 : -1) * (rand.nextInt(100000)) / 10000000.0;
            addPoint(lat, lon, 0, timeInMillis);
            timeInMillis += 1000;                       //for edit point, time between 2 pts is 1s
        }

    }

    //generate a default path for testing
    public void addHongKongTrack() {
        // 10 points, 15 s apart from now, spanning 135 s. Alt has the same 10 entries.
        double[] Lat = {
                22.392742500,
                22.392516900,
                22.392318400,
                22.392162200,
                22.392110100,
                22.392058100,
                22.392006000,
                22.391934100,
                22.392137400,
                22.392338300

        };

        double[] Lon = {
                113.976212700,
                113.976279800,
                113.976333400,
                113.976373700,
                113.976161800,
                113.975952600,
                113.975740700,
                113.975469800,
                113.975413400,
                113.975354400

        };

        double[] Alt = {0, 5, 8, 10, 12, 14, 8, 4, 2, 0,};
        long cur_time = System.currentTimeMillis();        //current time in ms
        for (int i = 0; i < Lat.length; i++) {
            addPoint(Lat[i], Lon[i], Alt[i], cur_time);
            cur_time += 15000;                //time from a point to another point, in ms
        }
    }

    /**
     * Turns two spinner positions into a workout count and a duration in seconds. It then starts a
     * SessionWriteTask with them and the app's NMEA logging setting, and shows a message when its
     * listener reports a result.
     */
    public void generateWorkout(final int wkTypeIndex, final int pointsIndex) {
        int count, duration;

        Log.v("gpslogger_app", "add workout=" + wkTypeIndex + ", points=" + pointsIndex);
        // Positions 7 and 8 both give 200. Any position outside 0 to 9 reaches default, which
        // shares case 0 and gives 1. For example, position 5 gives 50 workouts.
        switch (wkTypeIndex) {
            default:
            case 0:
                count = 1;
                break;
            case 1:
                count = 2;
                break;
            case 2:
                count = 5;
                break;
            case 3:
                count = 10;
                break;
            case 4:
                count = 20;
                break;
            case 5:
                count = 50;
                break;
            case 6:
                count = 100;
                break;
            case 7:
            case 8:
                count = 200;
                break;
            case 9:
                count = 1000;
                break;
        }

        // Positions 0 to 4 give 1 to 5 hours, 3600 to 18000 s. Position 5 gives 108000 s, and any
        // other position falls back to 3600.
        switch (pointsIndex) {
            default:
            case 0:
                duration = 3600;
                break;
            case 1:
                duration = 3600 * 2;
                break;
            case 2:
                duration = 3600 * 3;
                break;
            case 3:
                duration = 3600 * 4;
                break;
            case 4:
                duration = 3600 * 5;
                break;
            case 5:
                duration = 30 * 3600;           //30h
                break;
        }
        // The application context must be a Myapp instance.
        Myapp myapp = (Myapp) context.getApplicationContext();
        SessionWriteTask task = new SessionWriteTask(context, count, duration, myapp.isLogNmea());
        task.execute("");
        task.setListener(new SessionWriteTask.ResultListener() {
            @Override
            public void onResult(String result, int n) {
                DialogUtil.showMessage(context, activity, context.getString(R.string.app_name), "Gen debug workout completed!");
            }
        });
    }


    /**
     * Shows a date picker in its own dialog. On OK the picked day replaces debugTimeMillis, and
     * closing it any other way leaves the date unchanged.
     */
    public void changeDebugDate() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View theView = inflater.inflate(R.layout.debug_change_date, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("Debug : change date");
        builder.setView(theView);
        final DatePicker datePicker = theView.findViewById(R.id.datePicker1);
        builder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                int year = datePicker.getYear();

                // Calendar.getInstance starts from now, and set(year, month, day) changes only the
                // date, so the current time of day is kept. DatePicker months are zero-based like
                // Calendar's, so the value is passed as is.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                // Being static, the new value applies to every later addRandomPoints call and to
                // the label of the next debug dialog.
                debugTimeMillis = calendar.getTimeInMillis();
                Log.v("debugdialog", "Debug Date = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(debugTimeMillis));
            }
        });


        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Called from the OK button; the caller reads pathIndex and virtualGps back from the public
     * fields after onDone.
     */
    public void setPathOptions(int index, boolean virtualgps) {
        pathIndex = index;
        virtualGps = virtualgps;
    }

    public interface OnDoneListener {
        public void onDone(int result);
    }

    /**
     * Stores the caller's lists, readout and cumulative object, which the add methods then modify
     * in place. pointCount, the virtual GPS flag and the path index are copied as values.
     */
    public void showDebugDialog(Context context, final Activity activity, ArrayList<CGPSPoint> points, ArrayList<NMEAData> nmeaRecords, final CGPSPoint_cum cumulative, GPSPointEx gpsPointEx,
                                final GoogleMap map, final Polyline mapPolyline, PolylineOptions polylineOptions,
                                final Marker mapSelMarker, List<LatLng> latLngs, int pointCount,
                                boolean virtual_gps, int path_index,
                                final OnDoneListener listener) {

        this.context = context;
        this.activity = activity;
        this.points = points;
        this.nmeaRecords = nmeaRecords;
        this.cumulative = cumulative;
        this.gpsPointEx = gpsPointEx;
        this.polylineOptions = polylineOptions;
        this.latLngs = latLngs;
        this.pointCount = pointCount;
        this.virtualGps = virtual_gps;
        this.pathIndex = path_index;

        LayoutInflater inflater = activity.getLayoutInflater();
        View theView = inflater.inflate(R.layout.debug_add_data_point, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Debug : Add data points");
        builder.setView(theView);

        //button
        Button btnPlace = theView.findViewById(R.id.btn_place);
        final Spinner spinnerPlace = theView.findViewById(R.id.spinner_place);
        Button btnPoints = theView.findViewById(R.id.btn_points);
        final Spinner spinnerPoints = theView.findViewById(R.id.spinner_addpoints);
        Button btnDebugTime = theView.findViewById(R.id.btn_debugtime);
        Button btnOppositeLeg = theView.findViewById(R.id.btn_7);
        final Spinner spinnerWorkoutType = theView.findViewById(R.id.spinner_workout);
        final Spinner spinnerPointsCount = theView.findViewById(R.id.spinner_points);
        Button btnGen = theView.findViewById(R.id.btn_gen);
        final CheckBox cbVirtualGPS = theView.findViewById(R.id.cb_virtualGPS);
        // The checkbox and, below, the path spinner start from the passed values. They are saved
        // only when OK is pressed.
        cbVirtualGPS.setChecked(virtual_gps);

        btnDebugTime.setText("Debug time : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(debugTimeMillis));

        //Path spinner
        final Spinner spinnerPath = theView.findViewById(R.id.spinner_pathindex);
        spinnerPath.setSelection(path_index);


        // Saves the path position and checkbox state, then reports done.
        builder.setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int pathindex = spinnerPath.getSelectedItemPosition();
                setPathOptions(pathindex, cbVirtualGPS.isChecked());
                listener.onDone(0);                        //inform add marker on google map
            }
        });

        // The dialog is created before the button listeners are set, so each listener can capture
        // it and cancel it before acting.
        final AlertDialog dialog = builder.create();


        btnPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Positions 1 to 3 add a fixed track. Position 0 or any other adds nothing, yet
                // onDone is still called.
                switch (spinnerPlace.getSelectedItemPosition()) {
                    case 1:
                        addHongKongTrack();
                        break;
                    case 2:
                        addDefaultTrack();
                        break;
                    case 3:
                        addBerlinTrack();
                        break;
                    case 0:
                    default:

                }
                listener.onDone(0);                        //inform add marker on google map
            }
        });

        btnPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Positions 1 to 4 add 100, 1000, 3600 or 7200 random points, each batch followed
                // by five sample NMEA records. Position 0 adds nothing but still reports done.
                switch (spinnerPoints.getSelectedItemPosition()) {
                    case 1:
                        addRandomPoints(100);
                        addSampleNmeaRecords();
                        break;
                    case 2:
                        addRandomPoints(1000);
                        addSampleNmeaRecords();
                        break;
                    case 3:
                        addRandomPoints(3600);
                        addSampleNmeaRecords();
                        break;
                    case 4:
                        addRandomPoints(3600 * 2);
                        addSampleNmeaRecords();
                        break;
                    case 0:
                    default:

                }
                listener.onDone(0);                        //inform add marker on google map
            }
        });


        btnDebugTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the place and points buttons, this does not call onDone; the date dialog
                // opens once this one is cancelled.
                dialog.cancel();
                changeDebugDate();
            }
        });

        btnGen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Generation runs in its own task and does not call onDone; its completion is
                // shown through the message set in generateWorkout.
                dialog.cancel();
                int spinner_wotkout_index = spinnerWorkoutType.getSelectedItemPosition();                     //workout type spinner
                int spinner_points_index = spinnerPointsCount.getSelectedItemPosition();                  //points type spinner
                generateWorkout(spinner_wotkout_index, spinner_points_index);
            }
        });


        dialog.show();
    }
}
