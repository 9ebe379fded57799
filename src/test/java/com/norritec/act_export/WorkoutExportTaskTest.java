/*
 * Checks the content of each export format in detail. setUp seeds SavedSession at T0 and a second
 * session a day later, and each test exports only the first session by its id, so any extra points
 * or sentences would mean the second session leaked in. export reuses ActivityExportTest's helpers
 * with one format bit set and returns the file for that extension. attr, text and iso read
 * elements and build the expected UTC timestamps.
 */
package com.norritec.act_export;

import com.norritec.act_history.HistorySeed;
import static com.norritec.act_export.ActivityExportTest.*;
import static org.junit.Assert.*;

import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

/**
 * Each format writer on a known session (SavedSession), with a second session in the database
 * whose rows must stay out of the file.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkoutExportTaskTest {
    Myapp app;
    int id;

    @Before
    public void setUp() {
        app = (Myapp) RuntimeEnvironment.getApplication();
        HistorySeed.resetFileProvider();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        id = SavedSession.seed(app, SavedSession.T0);
        // The second session's rows must stay out of every file.
        SavedSession.seed(app, SavedSession.T0 + 86400000L);
    }

    File export(int flag, String ext) {
        // A fresh screen for each export; flag is the bit mask of formats to tick.
        ActivityExportTest.export(open(app, id).get(), flag);
        return out(app, ext);
    }

    static String attr(NodeList n, int i, String name) {
        return ((Element) n.item(i)).getAttribute(name);
    }

    static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    static String iso(int i) {
        // Expected UTC time of point i, 10 s apart: i = 0 gives :00 and i = 3 gives :30.
        return "2024-05-01T09:30:" + (i * 10 == 0 ? "00" : i * 10) + "Z";
    }

    @Test
    public void gpxIsVersion11WithTimedTrackPoints() throws Exception {
        // Flag 2 ticks only GPX.
        Document d = xml(export(2, ".gpx"));
        Element gpx = d.getDocumentElement();
        assertEquals("1.1", gpx.getAttribute("version"));
        assertEquals("http://www.topografix.com/GPX/1/1", gpx.getAttribute("xmlns"));
        NodeList pts = d.getElementsByTagName("trkpt");
        // Five trkpt elements, which are only this session's points.
        assertEquals(5, pts.getLength());
        for (int i = 0; i < 5; i++) {
            Element p = (Element) pts.item(i);
            // Longitude is printed with six decimals.
            assertEquals("8.500000", p.getAttribute("lon"));
            assertEquals(400.0 + 10 * i, Double.parseDouble(text(p, "ele")), 1e-9);
            assertEquals(iso(i), text(p, "time"));
        }
    }

    @Test
    public void kmlHasLineDataPointsPlacemarkMarkersAndEnds() throws Exception {
        // Flag 1 ticks only KML, left at its default settings.
        String raw = new String(Files.readAllBytes(export(1, ".kml").toPath()), StandardCharsets.UTF_8);
        assertTrue(raw.contains("<color>c00000ff</color>"));              // default red, alpha c0
        assertFalse(raw.contains("<altitudeMode>absolute</altitudeMode>"));   // ground mode
        Document d = xml(out(app, ".kml"));
        // Three folders in order: data points, user placemarks and distance markers.
        NodeList folders = d.getElementsByTagName("Folder");
        assertEquals(3, folders.getLength());
        // Data: every point but the first and last, which get the start and end placemarks
        NodeList data = ((Element) folders.item(0)).getElementsByTagName("Placemark");
        assertEquals(3, data.getLength());
        // The first data point is point 1 at 47.0045; coordinates are lon,lat,alt with the
        // altitude written as 0.
        assertEquals("8.500000,47.004500,0", text((Element) data.item(0), "coordinates"));
        Element user = (Element) ((Element) folders.item(1)).getElementsByTagName("Placemark").item(0);
        assertEquals(SavedSession.PLACEMARK, text(user, "name"));
        assertEquals("8.501000,47.005000,0", text(user, "coordinates"));
        Element markers = (Element) folders.item(2);
        assertEquals(app.getString(R.string.DISTANCE_MARKER), text(markers, "name"));
        NodeList km = markers.getElementsByTagName("coordinates");
        assertEquals(2, km.getLength());                                      // at 1 and 2 km
        // With 500 m steps, 1 km falls on point 2 (47.009) and 2 km on point 4 (47.018).
        assertEquals("8.500000,47.009000,0", km.item(0).getTextContent());
        assertEquals("8.500000,47.018000,0", km.item(1).getTextContent());
        NodeList all = d.getElementsByTagName("Placemark");
        // The start and end placemarks are the last two in document order.
        Element start = (Element) all.item(all.getLength() - 2), end = (Element) all.item(all.getLength() - 1);
        assertEquals("#man_marker", text(start, "styleUrl"));
        assertEquals("8.500000,47.000000,0", text(start, "coordinates"));
        // The end placemark is named by the session's 40 s duration.
        assertEquals("00:00:40", text(end, "name"));
        assertEquals("8.500000,47.018000,0", text(end, "coordinates"));
    }

    @Test
    public void kmlMarksAWholeMilePassedBetweenSparsePoints() throws Exception {
        app.setUnitFormat(Myapp.UnitFormat.IMPERIAL);         // points 0.31 mi apart: 0.93, then 1.24
        Element markers = (Element) xml(export(1, ".kml")).getElementsByTagName("Folder").item(2);
        NodeList mi = markers.getElementsByTagName("coordinates");
        // The marker sits at the first point past the mile and is not interpolated between points.
        assertEquals(1, mi.getLength());
        assertEquals("8.500000,47.018000,0", mi.item(0).getTextContent());
    }

    @Test
    public void csvRowsCarryTimesUnitsSpeedAndDistance() throws Exception {
        byte[] b = Files.readAllBytes(export(4, ".csv").toPath());
        String[] rows = new String(b, 2, b.length - 2, StandardCharsets.UTF_16LE).split("\r\n");
        // A header plus five data rows.
        assertEquals(6, rows.length);
        assertEquals("Time\tLatitude\tLongitude\tAltitude (m)\tSpeed (km/h)\tDistance (km)", rows[0]);
        // Times are local, so the expected strings are formatted in the default time zone.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The first row's values are exactly as formatted: six-decimal coordinates, one-decimal
        // altitude and speed, and a three-decimal distance.
        assertArrayEquals(new String[]{local.format(SavedSession.T0), "47.000000", "8.500000", "400.0", "0.0", "0.000"}, rows[1].split("\t"));
        String[] last = rows[5].split("\t");
        assertEquals(local.format(SavedSession.T0 + 40000), last[0]);
        assertEquals(180.0, Double.parseDouble(last[4]), 1e-9);      // stored km/h comes out as km/h
        assertEquals(2.0, Double.parseDouble(last[5].trim()), 1e-9);
    }

    @Test
    public void nmeaHoldsOnlyThisSessionsSentences() throws Exception {
        // Flag 8 ticks only NMEA; the text is decoded as windows-1252.
        String txt = new String(Files.readAllBytes(export(8, ".txt").toPath()), "windows-1252");
        assertEquals(SavedSession.NMEA[0] + SavedSession.NMEA[1], txt);
    }

    @Test
    public void tcxLapHasTotalsAndTrackpointsWithRunningDistance() throws Exception {
        // Flag 0x10 ticks only TCX.
        Document d = xml(export(0x10, ".tcx"));
        Element lap = (Element) d.getElementsByTagName("Lap").item(0);
        assertEquals(iso(0), lap.getAttribute("StartTime"));
        assertEquals("40", text(lap, "TotalTimeSeconds"));
        // DistanceMeters is the summary's 2.0 km expressed in metres.
        assertEquals("2000.0", text(lap, "DistanceMeters"));
        NodeList tps = lap.getElementsByTagName("Trackpoint");
        assertEquals(5, tps.getLength());
        for (int i = 0; i < 5; i++) {
            Element tp = (Element) tps.item(i);
            assertEquals(iso(i), text(tp, "Time"));
            assertEquals(400.0 + 10 * i, Double.parseDouble(text(tp, "AltitudeMeters")), 1e-6);
            // The running distance grows by about 500.4 m per step, the length of 0.0045 degrees
            // of latitude, checked to within 1 m.
            assertEquals(500.4 * i, Double.parseDouble(text(tp, "DistanceMeters")), 1.0);
        }
    }

    @Test
    public void fitlogPointsCarrySecondsFromStart() throws Exception {
        // Flag 0x20 ticks only fitlog.
        Document d = xml(export(0x20, ".fitlog"));
        assertEquals(iso(0), ((Element) d.getElementsByTagName("Activity").item(0)).getAttribute("StartTime"));
        NodeList pts = d.getElementsByTagName("pt");
        assertEquals(5, pts.getLength());
        for (int i = 0; i < 5; i++) {
            // tm is seconds from the start: 0, 10, 20, 30 and 40.
            assertEquals(10.0 * i, Double.parseDouble(attr(pts, i, "tm")), 1e-9);
            assertEquals(8.5, Double.parseDouble(attr(pts, i, "lon")), 1e-9);
            assertEquals(400.0 + 10 * i, Double.parseDouble(attr(pts, i, "ele")), 1e-9);
        }
    }
}
