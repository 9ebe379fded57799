/*
 * Exports one recorded workout to files in the app's share directory on a background thread, in
 * any mix of CSV, KML, GPX, NMEA text, TCX and fitlog formats. doInBackground opens the workout
 * database, tests each bit of exportFlags in a fixed order and calls the matching writer. Each
 * writer runs its own queries keyed by summaryId and writes one file. It stores the file's
 * absolute path in a field only when the write finishes without an exception. onPostExecute
 * collects the non-empty paths, hands them to media scanning and then to the ExportCallback, so
 * exportFlags and setListener must be set before execute.
 */
package com.norritec.act_export;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.workout.db.PlacemarkTable;
import app.workout.db.WorkoutDbHelper;

import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.PlacemarkData;
import com.norritec.data.RouteDistance;
import com.norritec.data.SummaryData;
import com.norritec.data.TimeFormat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.GeneralUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The single String parameter is the base file name without extension, and the Integer progress
 * value is the row index being reported. There is no result value, because output goes through the
 * path fields and the callback.
 */
public class WorkoutExportTask extends AsyncTask<String, Integer, Void> {
    /**
     * Used to read string resources and units, and passed to every CGPSPoint, so it is needed on
     * both threads.
     */
    Context context;
    /**
     * Holds progressBar2 and saving_file_tv, which the UI-thread callbacks look up on each call.
     */
    Activity activity;

    /**
     * Supplies the share directory, the metric or imperial unit choice and placemark location
     * text.
     */
    Myapp app;
    /**
     * Appended to every workout, nmea and placemark query, so only rows of this one recording are
     * exported.
     */
    int summaryId;
    /**
     * Read for startTimeMs and for the TCX total distance; the per-point data comes from the
     * database instead.
     */
    SummaryData summary;
    /**
     * KML-only options: line colour, ground mode, whether data-point placemarks are written and
     * whether distance markers are written.
     */
    KMLSetting settings;
    // Dbhelper
    WorkoutDbHelper dbHelper;
    /**
     * Opened at the start of doInBackground and closed at its end, so the writers work only when
     * called from there.
     */
    SQLiteDatabase database;

    /**
     * Bit mask of formats to write: 1 KML, 2 GPX, 4 CSV, 8 NMEA, 0x10 TCX, 0x20 fitlog and 0x40
     * the empty writeUnsupported. For example, 6 writes CSV and GPX.
     */
    protected int exportFlags = 0;
    /**
     * Read once, in onPreExecute, as the progress bar maximum, so it must be set before execute to
     * have any effect.
     */
    int progressMax = 0;

    // callback
    private ExportCallback listener;

    // Used in OnPostExecute to update UI
    String gpxPath = "";
    /**
     * Each path stays empty unless its writer reaches the end of its try block, and onPostExecute
     * skips empty ones, so a failed format is left out of the callback.
     */
    String csvPath = "";
    String kmlPath = "";
    String nmeaPath = "";
    String tcxPath = "";
    String fitlogPath = "";
    String otherPath = "";

    /**
     * Stores its arguments without checking them. Casting the application context to Myapp throws
     * ClassCastException if the app runs under another Application class.
     */
    public WorkoutExportTask(Context ctx, Activity act, SummaryData sum, int sumID, KMLSetting set) {
        context = ctx;
        activity = act;
        summary = sum;
        summaryId = sumID;
        settings = set;
        app = (Myapp) context.getApplicationContext();
    }

    /**
     * Runs on the UI thread before doInBackground: it shows the bar and the saving text and starts
     * progress at zero.
     */
    @Override
    protected void onPreExecute() {
        // The view is looked up in the activity each time, so the layout must contain progressBar2
        // or the next line throws.
        ProgressBar progress = activity.findViewById(R.id.progressBar2);
        progress.setVisibility(View.VISIBLE);
        progress.setMax(progressMax);
        progress.setProgress(0);
        TextView tv = activity.findViewById(R.id.saving_file_tv);
        tv.setVisibility(View.VISIBLE);
        String s = context.getString(R.string.SAVING);
        tv.setText(s);
    }

    /**
     * Read a point at current cursor. Cursor is not moved to next row of database. Used by most of the subroutine
     *
     * @param c cursor
     * @return point
     */
    public CGPSPoint readPoint(Cursor c) {

        // A null cursor gives a default-constructed point instead of an exception.
        if (c == null) {
            CGPSPoint p = new CGPSPoint(context);
            return p;
        }
        CGPSPoint p = new CGPSPoint(context);
        // TIMESTAMP is read as a double and cast to long milliseconds, which drops any fraction.
        p.time = (long) c.getDouble(c.getColumnIndex("TIMESTAMP"));
        p.latitude = c.getDouble(c.getColumnIndex("LATITUDE"));
        p.longitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
        p.altitude = c.getDouble(c.getColumnIndex("ALTIUDE"));
        p.speed = c.getDouble(c.getColumnIndex("SPEED"));
        // DISTANCE is copied as stored; the CSV writer shows it in the total distance column, and
        // the KML end marker divides it by elapsed time.
        p.distance = c.getDouble(c.getColumnIndex("DISTANCE"));
        return p;
    }

    /**
     * Read a data point at pos of cursor.
     *
     * @param c   cursor
     * @param pos position of cursor
     * @return point
     */
    public CGPSPoint readPointAt(Cursor c, int pos) {

        // Same column mapping as readPoint, but it first moves the cursor, so it leaves the cursor
        // at pos for the caller.
        if (c == null) {
            CGPSPoint p = new CGPSPoint(context);
            return p;
        } else {
            // moveToPosition returns false for any pos outside 0 to count-1. That includes -1 on
            // an empty cursor, and then a default point comes back rather than an exception.
            if (c.moveToPosition(pos)) {
                CGPSPoint p = new CGPSPoint(context);
                p.time = (long) c.getDouble(c.getColumnIndex("TIMESTAMP"));
                p.latitude = c.getDouble(c.getColumnIndex("LATITUDE"));
                p.longitude = c.getDouble(c.getColumnIndex("LONGITUDE"));
                p.altitude = c.getDouble(c.getColumnIndex("ALTIUDE"));
                p.speed = c.getDouble(c.getColumnIndex("SPEED"));
                p.distance = c.getDouble(c.getColumnIndex("DISTANCE"));
                return p;
            } else {
                CGPSPoint p = new CGPSPoint(context);
                return p;
            }
        }
    }

    /**
     * Read a NMEA sentence at current row of database
     *
     * @param c cursor
     * @return sentence
     */
    public String readSentence(Cursor c) {
        // Starts as empty, so both a null cursor and a null SENTENCE column produce "" and never
        // append the text "null".
        String sentence = "";
        if (c == null) {
            return sentence;
        } else {
            // Reads the current row only; the caller moves the cursor.
            sentence = c.getString(c.getColumnIndex("SENTENCE"));
            if (sentence == null) sentence = "";
            return sentence;
        }
    }

    //region write CSV file
    protected void writeCsv(String fname) {
        FileOutputStream fs_out;
        OutputStreamWriter out;
        File f;
        String filename = "";

        // Creates the share directory and any missing parents. The mkdirs result is not checked,
        // and it is also false when the directory already exists.
        File path = new File(app.getSharePath());
        path.mkdirs();

        // This first query exists only to read the first row, whose point supplies the unit labels
        // for the header.
        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        // On an empty result this is a default point, whose units still fill the header line.
        CGPSPoint dp_start = readPointAt(c, 0);
        SimpleDateFormat date_f = new SimpleDateFormat("yyyyMMddHHmmss");
        String s_startTime = date_f.format(summary.startTimeMs);


        String filename_no_ext = fname;
        filename = filename_no_ext + ".csv";
        try {
            f = new File(app.getSharePath() + "/" + filename);
            // createNewFile returns false when the file exists. FileOutputStream then truncates
            // it, so exporting again with the same name replaces the old file.
            f.createNewFile();
            fs_out = new FileOutputStream(f);

            // The two bytes FF FE are the UTF-16 little-endian byte order mark. They are written
            // straight to the stream so they come before any text.
            byte[] bom = new byte[]{(byte) 0xFF, (byte) 0xFE};
            fs_out.write(bom);

            // Java's UTF-16LE charset writes no byte order mark itself, which is why the mark
            // above is written by hand.
            out = new OutputStreamWriter(fs_out, "UTF-16LE");
            // Columns are separated by tabs and rows end with CRLF, and the header labels come
            // from localized resources.
            out.append(context.getString(R.string.TIME) + "\t");
            out.append(context.getString(R.string.LATITIUDE) + "\t");
            out.append(context.getString(R.string.LONGITUDE) + "\t");
            out.append(context.getString(R.string.ALTITUDE) + " (" + dp_start.getAltitudeUnit(context) + ")\t");
            out.append(context.getString(R.string.SPEED) + " (" + dp_start.getSpeedUnit(context) + ")\t");
            out.append(context.getString(R.string.TOT_DIST) + " (" + dp_start.getDistanceUnit(context) + ")");
            out.append("\r\n");

            // write data
            c.close();
            // Queries again so the loop starts from a fresh cursor, because readPointAt left the
            // first one positioned at row 0.
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                int i = 0;
                do {
                    // Reports rows 50, 100, 150 and so on, skipping row 0; onProgressUpdate
                    // advances the bar by 50 for each report.
                    if (i != 0 && i % 50 == 0) publishProgress(i);
                    CGPSPoint dp = readPoint(c);

                    String s_lat = dp.formatLatitudeDisplay();
                    String s_lng = dp.formatLongitudeDisplay();
                    String s_alt = dp.formatAltitude();
                    String s_speed, s_dist, s_data;
                    // Formats with the default locale and time zone, so the same recording can
                    // give different text on differently set devices.
                    String s_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dp.time);

                    // The first row always gets 0.0 speed and 0.000 distance, whatever values its
                    // row holds.
                    if (i == 0) {
                        s_data = s_time + "\t" + s_lat + "\t" + s_lng + "\t" + s_alt + "\t0.0\t0.000\r\n";
                    } else {
                        // Divides the stored speed by 3.6, the km/h to m/s factor, before
                        // formatSpeedMs; for example 36.0 becomes 10.0. Distance is passed as
                        // stored.
                        s_speed = dp.formatSpeedMs(dp.speed / 3.6);
                        s_dist = dp.formatDistance(dp.distance);
                        s_data = s_time + "\t" + s_lat + "\t" + s_lng + "\t" + s_alt + "\t" + s_speed + "\t" + s_dist + "\r\n";
                    }

                    out.append(s_data);

                    i++;
                } while (c.moveToNext());


            }

            // Closing the writer flushes its buffered text into fs_out. It must come before the
            // path is recorded, or the file could be cut short.
            out.close();
            fs_out.close();

            Log.v("AyncTask CSV", "write completed");
            // Reached only after the whole file is written; any exception above leaves csvPath
            // empty, so the file is not reported.
            csvPath = f.getAbsolutePath();

        } catch (Exception e) {

            Log.e("AyncTask Error", e.getMessage());
        }

        // Runs on both the success and the exception paths, so the second cursor is closed either
        // way.
        if (c != null) c.close();
    }
//endregion

    //region write fitlog file
    protected void writeFitlog(String fname) {
        FileOutputStream fs_out;
        OutputStreamWriter out;
        File f;
        String filename = "";
        // Saves the configured locale so the JVM default can be put back at the end of the method.
        Locale curr_locale = context.getResources().getConfiguration().locale;
        // The US default makes the String.format %f calls below use a dot as the decimal
        // separator, as XML numbers need.
        Locale.setDefault(Locale.US);


        File path = new File(app.getSharePath());
        path.mkdirs();

        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        CGPSPoint dp_start = readPointAt(c, 0);
        SimpleDateFormat date_f = new SimpleDateFormat("yyyyMMddHHmmss");
        String s_startTime = date_f.format(summary.startTimeMs);

        String filename_no_ext = fname;
        filename = filename_no_ext + ".fitlog";
        try {
            f = new File(app.getSharePath() + "/" + filename);
            f.createNewFile();
            fs_out = new FileOutputStream(f);
            // With no charset named this uses the platform default, which is UTF-8 on Android and
            // matches the declared utf-8 header.
            out = new OutputStreamWriter(fs_out);

            String s_header = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n";
            out.append(s_header);
            s_header = "<FitnessWorkbook xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n";
            out.append(s_header);
            s_header = "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\r\n";
            out.append(s_header);
            s_header = "xmlns=\"http://www.zonefivesoftware.com/xmlschemas/FitnessLogbook/v2\">\r\n";
            out.append(s_header);
            s_header = "<AthleteLog>\r\n";
            out.append(s_header);
            // Activity and Track start times come from the first row's timestamp, not from
            // summary.startTimeMs.
            s_header = "<Activity StartTime=\"" + TimeFormat.formatIsoTimestamp(dp_start.time) + "\">\r\n";
            out.append(s_header);
            s_header = "<Track StartTime=\"" + TimeFormat.formatIsoTimestamp(dp_start.time) + "\">\r\n";
            out.append(s_header);

            // write track
            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                int i = 0;

                do {
                    if (i != 0 && i % 50 == 0) publishProgress(i);
                    CGPSPoint dp = readPoint(c);
                    // tm is seconds since the first row, as a double. A point 90,500 ms after the
                    // start gives 90.500000, and %f prints six decimals for every field.
                    String s_data = String.format("\t<pt tm=\"%f\" lat=\"%f\" lon=\"%f\" ele=\"%f\" />\r\n", (double) (dp.time - dp_start.time) / 1000.0, dp.latitude, dp.longitude, dp.altitude);
                    out.append(s_data);
                    i++;
                } while (c.moveToNext());


            }
            // Closes the four elements opened in the header, in reverse order.
            s_header = "</Track>\r\n</Activity>\r\n</AthleteLog>\r\n</FitnessWorkbook>\r\n";
            out.append(s_header);

            out.close();
            fs_out.close();

            Log.v("AyncTask Fitlog", "write completed");
            fitlogPath = f.getAbsolutePath();

        } catch (Exception e) {

            Log.e("AyncTask Fitlog Error", e.getMessage());
        }

        if (c != null) c.close();
        // Restores the default locale, but only after the try block; an error thrown outside it
        // would leave Locale.US in place.
        Locale.setDefault(curr_locale);
    }
//endregion

    //region write gpx file
    protected void writeGpx(String fname) {

        FileOutputStream fs_out;
        OutputStreamWriter out;
        File f;
        String filename = "";
        Locale curr_locale = context.getResources().getConfiguration().locale;
        // Locale.US for the same reason as in writeFitlog: the %.6f and %.1f fields below need dot
        // decimals.
        Locale.setDefault(Locale.US);

        File path = new File(app.getSharePath());
        path.mkdirs();

        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        CGPSPoint dp_start = readPointAt(c, 0);
        SimpleDateFormat date_f = new SimpleDateFormat("yyyyMMddHHmmss");
        String s_startTime = date_f.format(summary.startTimeMs);

        String filename_no_ext = fname;
        filename = filename_no_ext + ".gpx";

        try {
            f = new File(app.getSharePath() + "/" + filename);
            f.createNewFile();
            fs_out = new FileOutputStream(f);
            out = new OutputStreamWriter(fs_out);

            String s_header = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\r\n";
            out.append(s_header);
            s_header = "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"GPSLog\" version=\"1.1\"\r\n";
            out.append(s_header);
            s_header = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n";
            out.append(s_header);
            s_header = "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\r\n";
            out.append(s_header);
            s_header = "xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\">\r\n";
            out.append(s_header);
            // The track name is 1 followed by the first row's local date and time in parentheses.
            s_header = String.format("<trk>\r\n<name>1 (%s)</name>\r\n<number>1</number>\r\n<trkseg>\r\n", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dp_start.time));
            out.append(s_header);

            // write track
            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                int i = 0;

                do {
                    if (i != 0 && i % 50 == 0) publishProgress(i);
                    CGPSPoint dp = readPoint(c);
                    // Latitude and longitude get six decimals and elevation one; the time is
                    // appended as an ISO timestamp on the next line.
                    String s_data = String.format("<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele>", dp.latitude, dp.longitude, dp.altitude);
                    s_data += String.format("<time>%s</time></trkpt>\r\n", TimeFormat.formatIsoTimestamp(dp.time));
                    out.append(s_data);
                    i++;
                } while (c.moveToNext());


            }
            // The empty extensions element comes after trk, and the root closes without a trailing
            // newline.
            s_header = "</trkseg>\r\n</trk>\r\n<extensions></extensions>\r\n</gpx>";
            out.append(s_header);


            out.close();
            fs_out.close();

            Log.v("AyncTask GPX", "write completed");
            gpxPath = f.getAbsolutePath();
        } catch (Exception e) {
            Log.e("AyncTask GPX Error", e.getMessage());
        }
        if (c != null) c.close();
        Locale.setDefault(curr_locale);
    }
//endregion

    //region write kml file
    protected void writeKml(String fname, boolean write_separate) {

        FileOutputStream fs_out;
        OutputStreamWriter out;
        File f;
        String filename = "";
        Locale curr_locale = context.getResources().getConfiguration().locale;
        // Locale.US so the %.6f and %.2f coordinates below use dot decimals.
        Locale.setDefault(Locale.US);

        File path = new File(app.getSharePath());
        path.mkdirs();

        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        CGPSPoint dp_start = readPointAt(c, 0);
        SimpleDateFormat date_f = new SimpleDateFormat("yyyyMMddHHmmss");
        String s_startTime = date_f.format(summary.startTimeMs);
        String filename_no_ext = fname;
        filename = filename_no_ext + ".kml";


        try {
            f = new File(app.getSharePath() + "/" + filename);
            f.createNewFile();

            fs_out = new FileOutputStream(f);
            out = new OutputStreamWriter(fs_out);


            String s_header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"\r\n  xmlns:gx=\"http://www.google.com/kml/ext/2.2\"\r\n  xmlns:kml=\"http://www.opengis.net/kml/2.2\"\r\n  xmlns:atom=\"http://www.w3.org/2005/Atom\">\r\n";
            out.append(s_header);
            // The line colour comes from settings with 0xc0 passed as its alpha argument. When
            // ground mode is off, altitudeMode absolute draws the track at recorded altitude;
            // otherwise KML's default clamps it to the ground.
            s_header = "<Document><name>" + filename_no_ext + "</name>\r\n<description></description>\r\n<Style id=\"lineStyle\"><LineStyle><color>" + settings.getLineColor(0xc0) + "</color><width>3</width></LineStyle></Style>\r\n<Placemark><name></name>\r\n<styleUrl>#lineStyle</styleUrl>\r\n<LineString><tessellate>1</tessellate>" + (settings.enable_ground_mode ? "" : "<altitudeMode>absolute</altitudeMode>") + "\r\n";
            out.append(s_header);

            // write track
            out.append("<coordinates>\r\n");
            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                do {
                    CGPSPoint dp = readPoint(c);
                    // KML coordinate tuples are in longitude, latitude, altitude order, not
                    // latitude first.
                    String s_data = String.format("\t\t\t%.6f,%.6f,%.2f\r\n", dp.longitude, dp.latitude, dp.altitude);
                    out.append(s_data);

                } while (c.moveToNext());


            }
            s_header = "</coordinates>\r\n</LineString>\r\n</Placemark>\r\n";
            out.append(s_header);


            // These style ids are referenced by the placemarks below: man_marker for the start,
            // flag_marker for the end, msn_placemark_circle for data points, Distance_mark for
            // distance markers and myplacemark for user placemarks.
            out.append("<Style id=\"flag_marker\">\r\n<IconStyle>\r\n\t<scale>1.2</scale>" +
                    "\t\t<Icon>\r\n\t\t\t<href>http://maps.google.com/mapfiles/kml/shapes/flag.png</href>\r\n\t\t</Icon>\r\n" +
                    "\t\t<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\r\n" +
                    "</IconStyle>\r\n<LabelStyle><color>ff00ffff</color></LabelStyle>\r\n" +
                    "<BalloonStyle><text>$[description]</text></BalloonStyle>\r\n<ListStyle></ListStyle>\r\n" +
                    "</Style>\r\n");
            out.append("<Style id=\"man_marker\">\r\n<IconStyle>\r\n\t<scale>1.2</scale>\r\n\t\t<Icon>\r\n" +
                    "\t\t\t<href>http://maps.google.com/mapfiles/kml/shapes/man.png</href>\r\n\t\t</Icon>\r\n" +
                    "\t\t<hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/>\r\n" +
                    "</IconStyle>\r\n<LabelStyle><color>ff00ffff</color></LabelStyle>\r\n" +
                    "<BalloonStyle><text>$[description]</text></BalloonStyle>\r\n" +
                    "<ListStyle></ListStyle>\r\n</Style>\r\n");

            // The StyleMap pairs the normal and highlight circle styles, so data points change
            // icon when highlighted.
            out.append("<Style id=\"sn_placemark_circle\">\r\n<IconStyle><color>99ffffff</color><scale>0.6</scale><Icon><href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle.png</href></Icon></IconStyle>\r\n<BalloonStyle><text>$[description]</text></BalloonStyle>\r\n<ListStyle></ListStyle>\r\n</Style>\r\n" +
                    "<Style id=\"sh_placemark_circle_highlight\">\r\n<IconStyle><color>99ffffff</color><scale>0.6</scale>\r\n\t<Icon><href>http://maps.google.com/mapfiles/kml/shapes/placemark_circle_highlight.png</href></Icon>\r\n</IconStyle>\r\n<BalloonStyle><text>$[description]</text></BalloonStyle>\r\n<ListStyle></ListStyle>\r\n</Style>\r\n" +
                    "<StyleMap id=\"msn_placemark_circle\">\r\n<Pair><key>normal</key><styleUrl>#sn_placemark_circle</styleUrl></Pair>\r\n<Pair><key>highlight</key><styleUrl>#sh_placemark_circle_highlight</styleUrl></Pair>\r\n</StyleMap>\r\n");
            out.append("<Style id=\"Distance_mark\"><IconStyle><scale>1.0</scale><Icon><href>http://maps.google.com/mapfiles/kml/paddle/pink-blank.png</href></Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\" /></IconStyle><LabelStyle><color>ff00ffff</color></LabelStyle><BalloonStyle><text>$[description]</text>\t\t</BalloonStyle></Style>");
            out.append("<Style id=\"myplacemark\">\n" +
                    "\t\t <IconStyle>\n" +
                    "                <scale>1.2</scale>\n" +
                    "                <Icon>\n" +
                    "                    <href>http://maps.google.com/mapfiles/kml/paddle/ylw-blank.png</href>\n" +
                    "                </Icon>\n" +
                    "                <hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\" />\n" +
                    "            </IconStyle>\n" +
                    "\t\t</Style>");

            // write point
            CGPSPoint dp = readPointAt(c, 0);
            // This leaves the cursor at the last row, and the data-point loop below restarts it
            // with moveToFirst.
            readPointAt(c, c.getCount() - 1);

            // The Data folder is always written; it stays empty when showDataPoints is off.
            out.append("<Folder><name>Data</name><open>0</open>\r\n");
            if (settings.showDataPoints) {
                if (c.moveToFirst()) {

                    // Running distance in km: each segment's dd is divided by 1000 before it is
                    // added.
                    double dist_sum = 0;
                    long prev_timestamp = 0;
                    double lat_prev = 0, lng_prev = 0;


                    int i = 0;
                    do {
                        if (i != 0 && i % 50 == 0) publishProgress(i);
                        dp = readPoint(c);

                        String s_spd, s_dist, s_alt;
                        // calculate distance and speed
                        if (i == 0) {      // first point
                            prev_timestamp = dp.time;
                            lat_prev = dp.latitude;
                            lng_prev = dp.longitude;
                            i++;
                            continue;
                        }

                        // last
                        if (i == c.getCount() - 1) {
                            i++;
                            continue;
                        }

                        // normal point
                        double dd = dp.distanceTo(lat_prev, lng_prev, dp.latitude, dp.longitude);

                        // in case 2 points are too close, then time lapse is 0
                        if (prev_timestamp == dp.time) {
                            s_spd = dp.formatSpeedMs(0);
                        } else {
                            s_spd = dp.formatSpeedMs(dd * 1000 / (dp.time - prev_timestamp));
                        }
                        dist_sum += dd / 1000.0;
                        s_dist = dp.formatDistance(dist_sum);

                        // The bold balloon heading is the time elapsed since the first row, not
                        // the clock time.
                        String s_localtime = TimeFormat.formatElapsed(dp.time, dp_start.time);

                        // The description is HTML inside CDATA, so the table markup reaches the
                        // balloon without being read as KML.
                        String s_desc = "<![CDATA[<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" +
                                s_localtime + "</b></td><td></td><td></td></tr><tr><td></td><td></td><td></td></tr>";

                        s_alt = dp.formatAltitude();


                        s_desc += "<tr><td>";
                        s_desc += context.getString(R.string.ALTITUDE) + " (" + dp.getAltitudeUnit(context) + ")";
                        s_desc += "</td><td>:</td><td>" + s_alt + "</td></tr>";

                        s_desc += "<tr><td>";
                        s_desc += context.getString(R.string.SPEED) + " (" + dp.getSpeedUnit(context) + ")";
                        s_desc += "</td><td>:</td><td>" + s_spd + "</td></tr>" +
                                "<tr><td>" + context.getString(R.string.DISTANCE) + " (" + dp.getDistanceUnit(context) + ")</td><td>:</td><td>" + s_dist + "</td></tr>" +
                                "<tr><td></td><td></td><td></td></tr>";

                        s_localtime = dp.formatTime();
                        s_desc += "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + s_localtime + "</td></tr>]]>";


                        // Updated only after this point is written, so each segment runs from the
                        // last point that produced a placemark.
                        lat_prev = dp.latitude;
                        lng_prev = dp.longitude;
                        prev_timestamp = dp.time;

                        // Each LookAt uses range 637 with no tilt, and the Point adds altitude 0
                        // to the pair from formatLatLng.
                        String s_data = "<Placemark><name></name>\r\n<description>" + s_desc + "</description>\r\n" +
                                "<LookAt><longitude>" + dp.formatLongitude() +
                                "</longitude><latitude>" + dp.formatLatitude() +
                                "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode><gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>" +
                                "<styleUrl>#msn_placemark_circle</styleUrl>" +
                                "<Point><coordinates>" + dp.formatLatLng() + ",0" + "</coordinates></Point></Placemark>\r\n";

                        out.append(s_data);
                        i++;

                    } while (c.moveToNext());


                }
            }
            out.append("</Folder>\r\n");

            // user placemarks
            out.append("<Folder><name>" + context.getString(R.string.placemark) + "</name><open>0</open>");

            // Loads the user placemarks linked to this summary; an empty list leaves the
            // Placemarks folder empty.
            ArrayList<PlacemarkData> markers = PlacemarkTable.queryPlacemarks(dbHelper, database, "where summary_id=" + summaryId, "", "", "");
            StringBuilder sb = new StringBuilder();
            for (int pmi = 0; pmi < markers.size(); pmi++) {
                PlacemarkData pd = markers.get(pmi);

                // Uses explicit Locale.US and HTML-escapes the name. Coordinates follow KML order,
                // lng then lat, in both LookAt and Point.
                sb.append(String.format(Locale.US,
                        " <Placemark>\n" +
                                "                <name>%s</name>\n" +
                                "                <description>%s</description>\n" +
                                "                <LookAt>\n" +
                                "                    <longitude>%f</longitude>\n" +
                                "                    <latitude>%f</latitude>\n" +
                                "                    <altitude>0</altitude>\n" +
                                "                    <range>637</range>\n" +
                                "                    <tilt>0</tilt>\n" +
                                "                    <heading>0</heading>\n" +
                                "                    <altitudeMode>relativeToGround</altitudeMode>\n" +
                                "                    <gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode>\n" +
                                "                </LookAt>\n" +
                                "                <styleUrl>#myplacemark</styleUrl>\n" +
                                "                <Point>\n" +
                                "                    <coordinates>%f,%f,0</coordinates>\n" +
                                "                </Point>\n" +
                                "            </Placemark>", TextUtils.htmlEncode(pd.name), pd.getLocationInfo(app), pd.lng, pd.lat, pd.lng, pd.lat));
            }

            out.append(sb.toString());
            out.append("</Folder>");

            // write distance marker if marking option checked
            if (settings.showDistanceMarkers) {

                // Chooses the marker unit: kilometers when metric, miles when isImperial, and
                // nautical miles otherwise.
                boolean is_metric = app.isMetric();
                // distance label waypoints (every whole distance unit)
                ArrayList<CGPSPoint> list_km = new ArrayList<>();

                out.append("<Folder><name>" + context.getString(R.string.DISTANCE_MARKER) + "</name><open>0</open>");

                // Built from the first row and then fed each following row, so it holds the
                // running distance along the track.
                CGPSPoint_cum dpc = null;
                int distNo = 1;

                if (c.moveToFirst()) {
                    int i = 0;
                    do {
                        if (i != 0 && i % 50 == 0) publishProgress(i);
                        dp = readPoint(c);
                        if (dpc == null)
                            dpc = new CGPSPoint_cum(context, dp);
                        else
                            dpc.addPoint(dp);

                        // A point is marked when the cumulative distance first reaches distNo,
                        // however far past it. For example, 1.03 or 1.4 marks 1, after which the
                        // next target is 2. distNo advances only when a point is marked.
                        if (is_metric) {
                            // A point can advance distNo by one at most. A jump in running
                            // distance from 0.9 to 2.1 marks 1 at that point, and 2 is marked at
                            // the next point, for example at 2.2.
                            if (dpc.getDistanceKmExact() >= distNo) {
                                list_km.add(dp);
                                distNo++;
                            }
                        } else if (app.isImperial()) {
                            if (dpc.getDistanceMiles() >= distNo) {
                                list_km.add(dp);
                                distNo++;
                            }
                        } else //nautical miles
                        {
                            if (dpc.getDistanceNauticalMiles() >= distNo) {
                                list_km.add(dp);
                                distNo++;
                            }
                        }
                        i++;
                    } while (c.moveToNext());
                }

                dpc.getDistanceKmExact();
                Log.v("gpslogger_app", "distance marker count=" + list_km.size());
                // Markers were collected in order, so list index j is the marker for j+1 whole
                // units; that number heads each balloon.
                for (int j = 0; j < list_km.size(); j++) {
                    dp = list_km.get(j);
                    String s_data;
                    String s_desc;
                    String s_ele = "";
                    String s_spd = "";
                    String s_dist = "";


                    s_ele = dp.formatAltitude();
                    // Speed and total distance come from the point's stored fields, not from the
                    // cumulative calculation used to choose the point.
                    s_spd = dp.formatSpeed();
                    s_dist = dp.formatTotalDistance();


                    s_desc = "<![CDATA[<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>";
                    s_desc += (j + 1) + " " + dp.getDistanceUnit(context) + "</b></td><td></td><td></td></tr>";
                    s_desc += "<tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + TimeFormat.formatElapsed(dp.time, dp_start.time) + "</b></td><td></td><td></td></tr>";
                    s_desc += "<tr><td></td><td></td><td></td></tr>" +
                            "<tr><td>" + context.getString(R.string.ALTITUDE) + " (" + dp.getAltitudeUnit(context) + ")</td><td>:</td><td>" + s_ele + "</td></tr>" +
                            "<tr><td>" + context.getString(R.string.SPEED) + " (" + dp.getSpeedUnit(context) + ")</td><td>:</td><td>" + s_spd + "</td></tr>" +
                            "<tr><td>" + context.getString(R.string.DISTANCE) + " (" + dp.getDistanceUnit(context) + ")</td><td>:</td><td>" + s_dist + "</td></tr>" +
                            "<tr><td></td><td></td><td></td></tr>" +
                            "<tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + dp.formatTime() + "</td></tr>";
                    s_desc += "]]>";
                    s_data = "<Placemark><name></name>\r\n<description>" + s_desc + "</description>\r\n";
                    s_data += "<LookAt><longitude>" + dp.formatLongitude() + "</longitude><latitude>" + dp.formatLatitude() + "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode><gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt>";
                    s_data += "<styleUrl>#Distance_mark</styleUrl>";
                    s_data += "<Point><coordinates>" + dp.formatLatLng() + ",0" + "</coordinates></Point></Placemark>\r\n";
                    out.append(s_data);
                }
                out.append("</Folder>");
            }

            // write start and end placemarks
            String s_desc;
            // The start and end placemarks below are written whatever the settings flags are.
            c.moveToFirst();
            dp_start = readPointAt(c, 0);
            int size = c.getCount();
            // For one row, start and end are the same point. For zero rows, size-1 is -1, and both
            // readPointAt calls return default points.
            dp = readPointAt(c, size - 1);
            s_desc = "";
            String s_speed = dp.formatSpeed();
            String s_distance = dp.formatTotalDistance();
            // If DISTANCE is in km, km*1000*1000 divided by milliseconds gives m/s: 5.0 over
            // 1,800,000 ms gives about 2.78. With equal times the stored speed from formatSpeed is
            // kept.
            if (dp.time != dp_start.time) {
                double dd = dp.distance * 1000 * 1000 / (double) (dp.time - dp_start.time);
                s_speed = dp.formatSpeedMs(dd);
            }

            // start placemark
            s_desc = "<Placemark><name>[" + dp_start.formatTime() + "]</name>\r\n" +
                    "<description><![CDATA[<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" +
                    "00:00:00</b></td><td></td><td></td></tr><tr><td></td><td></td><td></td></tr><tr><td>" +
                    context.getString(R.string.ALTITUDE) + " (" + dp_start.getAltitudeUnit(context) + ")</td><td>:</td><td>" +
                    dp_start.formatAltitude() + "</td></tr><tr><td></td><td></td><td></td></tr><tr><td>" +
                    context.getString(R.string.TIME) + "</td><td>:</td><td>" + dp_start.formatTime() + "</td></tr>" +
                    "]]></description>\r\n";
            s_desc += "<LookAt><longitude>" + dp_start.formatLongitude() + "</longitude><latitude>" + dp_start.formatLatitude() + "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode><gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt><styleUrl>#man_marker</styleUrl>";
            s_desc += "<Point><coordinates>" + dp_start.formatLatLng() + ",0" + "</coordinates></Point></Placemark>\r\n";
            out.append(s_desc);

            // end placemark
            String s_end_time = TimeFormat.formatElapsed(dp.time, dp_start.time);
            s_desc = "<Placemark><name>" + s_end_time + "</name>\r\n" +
                    "<description><![CDATA[<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" + s_end_time + "</b></td><td></td><td></td></tr><tr><td></td><td></td><td></td></tr><tr><td>" +
                    context.getString(R.string.ALTITUDE) + " (" + dp.getAltitudeUnit(context) + ")</td><td>:</td><td>" + dp.formatAltitude() + "</td></tr><tr><td>" +
                    context.getString(R.string.SPEED) + " (" + dp.getSpeedUnit(context) + ")</td><td>:</td><td>" + s_speed + "</td></tr><tr><td>" +
                    context.getString(R.string.DISTANCE) + " (" + dp.getDistanceUnit(context) + ")</td><td>:</td><td>" + s_distance + "</td></tr>" +
                    "<tr><td></td><td></td><td></td></tr><tr><td>" + context.getString(R.string.TIME) + "</td><td>:</td><td>" + dp.formatTime() + "</td></tr>" +
                    "]]></description>\r\n";
            s_desc += "<LookAt><longitude>" + dp.formatLongitude() + "</longitude><latitude>" + dp.formatLatitude() + "</latitude><altitude>0</altitude><range>637</range><tilt>0</tilt><heading>0</heading><altitudeMode>relativeToGround</altitudeMode><gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode></LookAt><styleUrl>#flag_marker</styleUrl>";
            s_desc += "<Point><coordinates>" + dp.formatLatLng() + ",0" + "</coordinates></Point></Placemark>\r\n";
            out.append(s_desc);


            // footer
            String s_footer = "</Document></kml>";
            out.append(s_footer);

            out.close();
            fs_out.close();

            Log.v("AyncTask KML", "write completed");
            // Set only after the footer is written and both streams close, so a failure at any
            // step leaves kmlPath empty.
            kmlPath = f.getAbsolutePath();

        } catch (Exception e) {
            Log.e("AyncTask KML Error", e.getMessage());
        }

        if (c != null) c.close();
        Locale.setDefault(curr_locale);
    }
//endregion

    protected void writeUnsupported(String fname) {

    }

    /**
     * Writes the stored NMEA sentences of this summary to a .txt file; unlike the other writers it
     * does not change the default locale.
     */
    protected void writeNmea(String fname) {
        File f;
        FileOutputStream fs_out;
        OutputStreamWriter out;
        String filename = "";
        Cursor c = null;

        File path = new File(app.getSharePath());
        path.mkdirs();

        String filename_no_ext = fname;
        filename = filename_no_ext + ".txt";

        try {
            f = new File(app.getSharePath() + "/" + filename);
            f.createNewFile();

            fs_out = new FileOutputStream(f);
            // Encodes as windows-1252. Characters that set cannot hold are replaced by the
            // encoder's substitute instead of failing the write.
            out = new OutputStreamWriter(fs_out, "windows-1252");

            // Reads the nmea table, not workout, so this file can have a different row count from
            // the track formats.
            c = database.rawQuery("SELECT * FROM nmea where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                int i = 0;
                do {
                    String sentence = readSentence(c);
                    // Sentences are appended exactly as stored with no separator, so line breaks
                    // appear only if the stored text contains them.
                    out.append(sentence);
                    // Progress is reported after each append, at the same 50-row steps as the
                    // other writers.
                    if (i != 0 && i % 50 == 0) publishProgress(i);
                    i++;
                } while (c.moveToNext());
            }

            out.close();
            fs_out.close();

            Log.v("AyncTask nmea", "write completed");
            nmeaPath = f.getAbsolutePath();

        } catch (Exception e) {
            Log.e("AyncTask nmea Error", e.getMessage());
        }

        if (c != null) c.close();
    }

    //region write tcx file
    protected void writeTcx(String fname) {

        FileOutputStream fs_out;
        OutputStreamWriter out;
        File f;
        String filename = "";
        Locale curr_locale = context.getResources().getConfiguration().locale;
        // Locale.US so the %f degree, altitude and distance values use dot decimals.
        Locale.setDefault(Locale.US);

        File path = new File(app.getSharePath());
        path.mkdirs();

        Cursor c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
        CGPSPoint dp_start = readPointAt(c, 0);
        SimpleDateFormat date_f = new SimpleDateFormat("yyyyMMddHHmmss");
        String s_startTime = date_f.format(summary.startTimeMs);

        String filename_no_ext = fname;
        filename = filename_no_ext + ".tcx";

        try {
            f = new File(app.getSharePath() + "/" + filename);
            f.createNewFile();
            fs_out = new FileOutputStream(f);
            out = new OutputStreamWriter(fs_out);

            String s_header = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>\r\n";
            out.append(s_header);
            s_header = "<TrainingCenterDatabase xmlns=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2\"\r\n";
            out.append(s_header);
            s_header = "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \r\n";
            out.append(s_header);
            s_header = "xsi:schemaLocation=\"http://www.garmin.com/xmlschemas/TrainingCenterDatabase/v2 \r\n";
            out.append(s_header);
            s_header = "http://www.garmin.com/xmlschemas/TrainingCenterDatabasev2.xsd\">\r\n";
            out.append(s_header);
            s_header = "<Activities>\r\n";
            out.append(s_header);
            s_header = "<Activity Sport=\"Other\">\r\n";
            out.append(s_header);

            // The same ISO timestamp of the first row serves as both the activity Id and the lap
            // start time.
            String s_time = TimeFormat.formatIsoTimestamp(dp_start.time);
            s_header = String.format("<Id>%s</Id>\r\n", s_time);
            out.append(s_header);
            s_header = String.format("<Lap StartTime=\"%s\">\r\n", s_time);
            out.append(s_header);

            //write tag
            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            // Count of the fresh cursor, used to choose the last row for the lap duration.
            int size = c.getCount();
            CGPSPoint dp;

            // Size 3 reads row 2; size 1 reads row 0. Size 0 asks for row -1, which readPointAt
            // turns into a default point.
            if (size != 1)
                dp = readPointAt(c, (int) (size - 1));
            else
                dp = readPointAt(c, 0);
            // Lap duration in seconds between the first and the chosen last row.
            s_time = TimeFormat.formatSeconds(dp.time, dp_start.time);
            s_header = "<TotalTimeSeconds>" + s_time + "</TotalTimeSeconds>\r\n";
            out.append(s_header);
            // The lap distance comes from the summary, while each trackpoint carries its own
            // running distance.
            s_header = "<DistanceMeters>" + summary.getDistanceMeters(context) + "</DistanceMeters>\r\n";
            out.append(s_header);
            // Calories are always written as 0.
            s_header = "<Calories>0</Calories>\r\n";
            out.append(s_header);
            s_header = "<Intensity>Active</Intensity>\r\n";
            out.append(s_header);
            s_header = "<TriggerMethod>Distance</TriggerMethod>\r\n";
            out.append(s_header);
            s_header = "\t<Track>\r\n";
            out.append(s_header);

            // write trackpoints
            RouteDistance rd = new RouteDistance();
            // Requeries because readPointAt above moved the previous cursor to its last row.
            c.close();
            c = database.rawQuery("SELECT * FROM workout where summary_id=" + summaryId, null);
            if (c.moveToFirst()) {
                int i = 0;
                do {
                    if (i != 0 && i % 50 == 0) publishProgress(i);
                    // readPointAt(c, i) moves to row i, which moveToNext has already reached, so
                    // the cursor and i stay in step.
                    dp = readPointAt(c, i);
                    // rd adds each point in turn and keeps the running route distance, which
                    // becomes this trackpoint's DistanceMeters.
                    rd.addPoint(dp, i);

                    double dist_m = rd.getDistance();
                    s_header = "\t\t<Trackpoint>\r\n";
                    out.append(s_header);
                    s_header = "\t\t\t<Time>" + TimeFormat.formatIsoTimestamp(dp.time) + "</Time>\r\n";
                    out.append(s_header);
                    s_header = "\t\t\t<Position>\r\n";
                    out.append(s_header);
                    s_header = String.format("\t\t\t\t<LatitudeDegrees>%f</LatitudeDegrees>\r\n", dp.latitude);
                    out.append(s_header);
                    s_header = String.format("\t\t\t\t<LongitudeDegrees>%f</LongitudeDegrees>\r\n", dp.longitude);
                    out.append(s_header);
                    s_header = "\t\t\t</Position>\r\n";
                    out.append(s_header);
                    s_header = String.format("\t\t\t<AltitudeMeters>%f</AltitudeMeters>\r\n", dp.altitude);
                    out.append(s_header);
                    s_header = String.format("\t\t\t<DistanceMeters>%f</DistanceMeters>\r\n", dist_m);
                    out.append(s_header);
                    s_header = "\t\t\t<SensorState>Present</SensorState>\r\n";
                    out.append(s_header);
                    s_header = "\t\t</Trackpoint>\r\n";
                    out.append(s_header);
                    i++;
                }
                while (c.moveToNext());
            }

            s_header = "</Track>\r\n";
            out.append(s_header);
            s_header = "</Lap>\r\n";
            out.append(s_header);
            s_header = "</Activity>\r\n";
            out.append(s_header);
            s_header = "</Activities>\r\n";
            out.append(s_header);
            s_header = "</TrainingCenterDatabase>";
            out.append(s_header);


            out.close();
            fs_out.close();

            Log.v("AyncTask TCX", "write completed");
            tcxPath = f.getAbsolutePath();
        } catch (Exception e) {
            Log.e("AyncTask TCX Error", e.getMessage());
        }

        if (c != null) c.close();
        Locale.setDefault(curr_locale);

    }
//endregion

    @Override
    protected Void doInBackground(String... params) {
        // Opens workout.db, version 1, on the worker thread, so the writers' queries never run on
        // the UI thread.
        dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        database = dbHelper.getWritableDatabase();

        if (dbHelper == null || database == null)
            return null;

        // One base name is shared by all formats; each writer adds its own extension, .txt for
        // NMEA, and writes into the same share directory.
        String fname = params[0];

        //CSV
        if ((exportFlags & 4) == 4) {
            writeCsv(fname);
        }

        //KML
        if ((exportFlags & 1) == 1) {
            writeKml(fname, true);
        }

        //GPX
        if ((exportFlags & 2) == 2) {
            writeGpx(fname);
        }

        //NMEA
        if ((exportFlags & 8) == 8) {
            writeNmea(fname);
        }

        // TCX
        if ((exportFlags & 0x10) == 16) {
            writeTcx(fname);
        }

        // FITLOG
        if ((exportFlags & 0x20) == 32) {
            writeFitlog(fname);
        }

        // OTHER
        if ((exportFlags & 0x40) == 64) {
            writeUnsupported(fname);
        }


        // Closed after the last writer, so no writer may be called after doInBackground returns.
        database.close();
        dbHelper.close();


        return null;
    }


    /**
     * Runs on the UI thread for each publishProgress call.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Ignores the value passed and adds 50 per call. Progress is not reset between formats,
        // and ProgressBar keeps the value within its maximum.
        ProgressBar progress = activity.findViewById(R.id.progressBar2);
        progress.setProgress(progress.getProgress() + 50);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after every selected writer has finished, and hides the progress
        // views before reporting.
        ProgressBar progress = activity.findViewById(R.id.progressBar2);
        progress.setVisibility(View.GONE);
        TextView tv = activity.findViewById(R.id.saving_file_tv);
        tv.setVisibility(View.GONE);

        // Paths are gathered in a fixed order, CSV, KML, GPX, NMEA, TCX, fitlog, other, which
        // differs from the order of writing.
        ArrayList<String> arraylist_path = new ArrayList<String>();
        if (csvPath.length() != 0) arraylist_path.add(csvPath);
        if (kmlPath.length() != 0) arraylist_path.add(kmlPath);
        if (gpxPath.length() != 0) arraylist_path.add(gpxPath);
        if (nmeaPath.length() != 0) arraylist_path.add(nmeaPath);
        if (tcxPath.length() != 0) arraylist_path.add(tcxPath);
        if (fitlogPath.length() != 0) arraylist_path.add(fitlogPath);
        if (otherPath.length() != 0) arraylist_path.add(otherPath);

        String[] a = new String[arraylist_path.size()];
        a = arraylist_path.toArray(a);

        // scan new files
        if (a.length != 1) {
            GeneralUtils.scanMediaFiles(context, a);
        } else   // pass the single path twice
        {
            GeneralUtils.scanMediaFiles(context, new String[]{a[0], a[0]});
        }

        // The code is always 123, and the array may be empty; the listener must be set, or this
        // line throws NullPointerException.
        this.listener.onFilesReady(a, 123);
    }

    /**
     * Receives the absolute paths of the files written in this run, along with a result code.
     */
    public static interface ExportCallback {
        public void onFilesReady(String[] paths, int code);
    }

    /**
     * Replaces any earlier listener; only the listener set when onPostExecute runs is called.
     */
    public void setListener(ExportCallback listener) {
        this.listener = listener;
    }
}
