/*
 * Tests the export screen against one seeded session. The session is seeded, the screen is opened
 * with its id, the format check boxes are set from a bit mask and Export is clicked. The files
 * written to the share folder are then parsed and their latitudes compared with SavedSession.LAT.
 * The static helpers open, row, export, out, xml, attrs and texts are also imported by
 * WorkoutExportTaskTest, so their signatures are shared. AsyncTasks run inline and the main looper
 * is idled after the click, so the files and the share chooser exist when the assertions run.
 */
package com.norritec.act_export;

import com.norritec.act_history.HistorySeed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The export screen as the session details screen opens it (int extra "SummaryID").
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityExportTest {
    Myapp app;
    /**
     * Summary id of the seeded session, passed as the SummaryID extra.
     */
    int id;

    @Before
    public void setUp() {
        app = (Myapp) RuntimeEnvironment.getApplication();
        HistorySeed.resetFileProvider();
        id = SavedSession.seed(app, SavedSession.T0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    ActivityController<Activity_export> open() {
        return open(app, id);
    }

    static ActivityController<Activity_export> open(Myapp app, int id) {
        Intent i = new Intent(app, Activity_export.class).putExtra("SummaryID", id);
        return Robolectric.buildActivity(Activity_export.class, i).setup();
    }

    static CheckBox row(Activity_export a, int i) {
        // Row i of the format list; getChildAt works because setup has laid the list out.
        return ((ListView) a.findViewById(R.id.lv)).getChildAt(i).findViewById(R.id.cb_export);
    }

    /** Ticks the formats of mask (row i = bit 1 << i), clicks Export and lets the task finish. */
    static void export(Activity_export a, int mask) {
        for (int i = 0; i < 6; i++) {
            // Clicks only the rows whose state differs from bit i, which overrides any remembered
            // ticks. For example, mask 0x12 has bits 1 and 4 set, so it ticks rows 1 and 4 and
            // unticks the rest.
            if (row(a, i).isChecked() != ((mask >> i & 1) == 1)) row(a, i).performClick();
        }
        a.findViewById(R.id.btn_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    File out(String ext) {
        return out(app, ext);
    }

    static File out(Myapp app, String ext) {
        // Each export file is named after the session's start time string plus the format's
        // extension, inside the share folder.
        return new File(app.getSharePath(), new SummaryData(SavedSession.T0).getStartTimeString() + ext);
    }

    static Document xml(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    static void assertLats(String what, double[] actual) {
        assertEquals(what, SavedSession.LAT.length, actual.length);
        // The 1e-6 tolerance absorbs the rounding of latitudes printed as decimal text.
        for (int i = 0; i < actual.length; i++) assertEquals(what + i, SavedSession.LAT[i], actual[i], 1e-6);
    }

    static double[] attrs(Document d, String tag, String attr) {
        NodeList n = d.getElementsByTagName(tag);
        double[] r = new double[n.getLength()];
        // Reads a numeric attribute from every element with the tag, in document order.
        for (int i = 0; i < r.length; i++) r[i] = Double.parseDouble(((Element) n.item(i)).getAttribute(attr));
        return r;
    }

    static double[] texts(Document d, String tag) {
        NodeList n = d.getElementsByTagName(tag);
        double[] r = new double[n.getLength()];
        for (int i = 0; i < r.length; i++) r[i] = Double.parseDouble(n.item(i).getTextContent().trim());
        return r;
    }

    @Test
    public void exportsEveryFormatInOrderAndOffersThemToShare() throws Exception {
        // 0x3f sets all six bits, so every format is ticked.
        export(open().get(), 0x3f);

        assertLats("gpx", attrs(xml(out(".gpx")), "trkpt", "lat"));
        assertLats("tcx", texts(xml(out(".tcx")), "LatitudeDegrees"));
        assertLats("fitlog", attrs(xml(out(".fitlog")), "pt", "lat"));
        Document kml = xml(out(".kml"));
        // KML holds the track in one LineString whose coordinates are whitespace-separated
        // lon,lat,alt triples; field 1 of each is the latitude.
        String[] line = ((Element) kml.getElementsByTagName("LineString").item(0)).getElementsByTagName("coordinates").item(0).getTextContent().trim().split("\\s+");
        double[] kmlLats = new double[line.length];
        for (int i = 0; i < line.length; i++) kmlLats[i] = Double.parseDouble(line[i].split(",")[1]);
        assertLats("kml", kmlLats);
        // More than one Placemark means points are marked beyond the line itself.
        assertTrue(kml.getElementsByTagName("Placemark").getLength() > 1);

        byte[] csv = Files.readAllBytes(out(".csv").toPath());
        // The CSV starts with the UTF-16LE byte order mark FF FE, so the text is decoded from byte
        // 2 onwards.
        assertEquals((byte) 0xFF, csv[0]);
        assertEquals((byte) 0xFE, csv[1]);
        String[] rows = new String(csv, 2, csv.length - 2, StandardCharsets.UTF_16LE).split("\r\n");
        // Row 0 is the header, so there is one latitude per following row, and each row must have
        // six tab-separated fields.
        double[] csvLats = new double[rows.length - 1];
        for (int i = 1; i < rows.length; i++) {
            assertEquals(6, rows[i].split("\t").length);
            csvLats[i - 1] = Double.parseDouble(rows[i].split("\t")[1]);
        }
        assertLats("csv", csvLats);
        // The NMEA text file holds the two sentences verbatim, each ending in its own CRLF.
        assertEquals(SavedSession.NMEA[0] + SavedSession.NMEA[1], new String(Files.readAllBytes(out(".txt").toPath()), "windows-1252"));

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // All files are offered at once through ACTION_SEND_MULTIPLE, with one URI per exported
        // format.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(6, uris.size());
    }

    @Test
    public void kmlSettingsChangeTheKml() throws Exception {
        Activity_export a = open().get();
        ListView lv = a.findViewById(R.id.lv);
        // Clicking row 0, the KML row, opens its settings dialog.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Each click toggles a default: afterwards data points and distance markers are left out,
        // and altitudes are absolute instead of clamped to the ground.
        d.findViewById(R.id.cb_data_points).performClick();
        d.findViewById(R.id.cb_distance_markers).performClick();
        d.findViewById(R.id.cb_ground_mode).performClick();
        ((Spinner) d.findViewById(R.id.spinner_line_color)).setSelection(2);    // blue
        // OK stores the settings before the export runs.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        export(a, 1);

        String kml = new String(Files.readAllBytes(out(".kml").toPath()), StandardCharsets.UTF_8);
        // Parsing shows the file is still well-formed XML under these settings.
        xml(out(".kml"));
        // KML colors are written as alpha, blue, green, red in hex, so c0 then ff0000 is blue.
        assertTrue(kml.contains("<color>c0ff0000</color>"));
        assertTrue(kml.contains("<altitudeMode>absolute</altitudeMode>"));
        assertFalse(kml.contains("#msn_placemark_circle</styleUrl><Point>"));
        assertFalse(kml.contains(a.getString(R.string.DISTANCE_MARKER) + "</name>"));
    }

    @Test
    public void exportWithNoFormatTickedSaysSo() {
        Activity_export a = open().get();
        export(a, 0);
        // No file is written and no chooser starts; only a toast explains why.
        assertEquals(a.getString(R.string.NO_ITEM_IS_SELECTED), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tickedFormatsAreRemembered() {
        ActivityController<Activity_export> c = open();
        export(c.get(), 0x12);       // GPX and TCX
        // The first screen is destroyed before reopening, so the ticks must come back from stored
        // preferences rather than from the old instance.
        c.pause().stop().destroy();

        Activity_export a = open().get();
        for (int i = 0; i < 6; i++) assertEquals("row " + i, i == 1 || i == 4, row(a, i).isChecked());
        // The mask is saved as an int under SaveFileType in the pref file.
        assertEquals(0x12, app.getSharedPreferences("pref", 0).getInt("SaveFileType", 0));
    }
}
