/*
 * Exercises the session-detail screen under Robolectric: its pager with details, map and chart
 * tabs, and the photo and cutter screens it starts. Before each test, the seed builds one
 * five-point session with a sport type, a note, start and finish places, a named placemark and a
 * photo, and open() then shows that session. The helpers mapTab and chartTab wait until each
 * fragment has built its map or chart before a test reads it, and several checks read private
 * state of the map, chart and pager through ReflectionHelpers. The controller field holds the
 * activity that open() built, so the cutter test can pause and resume that same screen around a
 * result.
 */
package com.norritec.act_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.workout.db.ActivityTable;
import app.workout.db.DbUtils;
import app.workout.db.PlaceTable;
import app.workout.db.PlacemarkTable;
import app.workout.db.SummaryDao;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norritec.data.ActivityTypeData;
import com.norritec.data.DistanceFormat;
import com.norritec.data.PlaceData;
import com.norritec.data.PlacemarkData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class activity_historyDetails_tabTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The same application object as ctx, cast to Myapp so tests can read the map lock, chart lock
     * and map-type index it holds.
     */
    Myapp app = (Myapp) RuntimeEnvironment.getApplication();
    SummaryData s;
    /**
     * Set by open() and kept so a test can drive the lifecycle of the screen it opened.
     */
    ActivityController<activity_historyDetails_tab> controller;

    /** A 5-point session with sport type, note, origin/destination, a placemark and a photo. */
    @Before
    public void seed() {
        HistorySeed.createDb(ctx);
        ActivityTypeData run = new ActivityTypeData(-1, "Run");
        ActivityTable.addActivityType(ctx, run);
        PlaceData home = new PlaceData(-1, "Home"), office = new PlaceData(-1, "Office");
        PlaceTable.savePlace(ctx, home);
        PlaceTable.savePlace(ctx, office);
        // The asserts treat this session as 240 s long with five track points: the chart test
        // expects a 240000 ms x span and the map test a five-point route.
        s = HistorySeed.save(ctx, HistorySeed.time(2023, 4, 1), 240, 0.445, (int) run.id, 5);
        s.note = "windy";
        s.placeIdStart = home.id;
        s.placeIdEnd = office.id;
        s.elevationGain = 40;
        s.elevationLoss = -5;
        // The fields set after the save reach the database only through this update, and the
        // screen reads from the database.
        HistorySeed.update(ctx, s);
        PlacemarkData pm = new PlacemarkData(47.002, 8.5, 420);
        pm.setName("Summit");
        pm.setSummaryId(s.getId());
        // The placemark's summary id ties it to this session, so the map tab shows "Summit" among
        // its markers.
        PlacemarkTable.addPlacemarkToFile(ctx, "workout.db", pm);
        HistorySeed.addPhoto(ctx, s.getId());
    }

    activity_historyDetails_tab open() {
        // setup() takes the activity through create, start and resume; the controller is kept for
        // the cutter test.
        controller = Robolectric.buildActivity(activity_historyDetails_tab.class, HistorySeed.detailsIntent(ctx, 0)).setup();
        HistorySeed.idleUntil(() -> true);
        return controller.get();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    HistoryMapFragment mapTab(activity_historyDetails_tab d) {
        // Item 1 of the pager adapter is the map tab, and its googleMap is set only later, so the
        // helper waits until it is non-null.
        HistoryMapFragment m = (HistoryMapFragment) d.adapter.getItem(1);
        HistorySeed.idleUntil(() -> m.googleMap != null);
        return m;
    }

    HistoryChartFragment chartTab(activity_historyDetails_tab d) {
        // Page 2 is selected first so the chart fragment builds its chart, and the helper then
        // waits until chartBuilder is set.
        d.pagerView.setCurrentItem(2);
        HistoryChartFragment c = (HistoryChartFragment) d.adapter.getItem(2);
        HistorySeed.idleUntil(() -> c.chartBuilder != null);
        return c;
    }

    /** Presses the map tab's snapshot button; returns the thumbnail and large image the summary then names. */
    File[] snapshot(HistoryMapFragment m) {
        m.getView().findViewById(R.id.ibtn_mapCapture).performClick();
        // The capture counts as finished once the progress bar is hidden again.
        HistorySeed.idleUntil(() -> m.progressBar.getVisibility() == View.GONE);
        // The summary is read back from the database because the names of the saved image files
        // are available only there, in gmap and gmapL.
        SummaryData saved = SummaryDao.getSummaryById(ctx, s.getId());
        return new File[]{new File(app.getAppFilesPath(ctx), saved.gmap), new File(app.getAppFilesPath(ctx), saved.gmapL)};
    }

    @Test
    public void detailsTabShowsSessionValuesAndPhoto() {
        activity_historyDetails_tab d = open();
        HistoryDetailsFragment f = (HistoryDetailsFragment) d.adapter.getItem(0);
        // The photo arrives after the view exists, so the test waits for a drawable before reading
        // anything.
        HistorySeed.idleUntil(() -> f.photoView.getDrawable() != null);
        View v = f.getView();
        // Expected strings come from the same SummaryData formatters, so these asserts check that
        // each value reaches the right view, not how it is formatted.
        assertEquals(s.getDateTimeString(), text(v, R.id.tv_datetime));
        assertEquals(s.getDistanceString(ctx, true), text(v, R.id.tv_distance_value));
        assertEquals(s.getDurationString(), text(v, R.id.tv_duration_value));
        assertEquals(s.getSpeedString(ctx, true), text(v, R.id.tv_speed_value));
        assertEquals(s.getPaceString(ctx, true), text(v, R.id.tv_pace_value));
        assertEquals(s.getElevationGainString(ctx, true), text(v, R.id.tv_elevation_gain_value));
        assertEquals(s.getElevationLossString(ctx, true), text(v, R.id.tv_elevation_loss_value));
        assertEquals("windy", text(v, R.id.tv_note));
        assertEquals("Run", text(v, R.id.tv_activity_type));
        assertEquals("Home", text(v, R.id.tv_loc_start));
        assertEquals("Office", text(v, R.id.tv_loc_finish));
        assertNotNull(f.photoView.getDrawable());
    }

    @Test
    public void mapTabDrawsRouteAndPlacemarksSwitchesTypeAndLockRenamesAndSnapshots() {
        activity_historyDetails_tab d = open();
        HistoryMapFragment m = mapTab(d);
        // The five seed points give a five-point route, and the last marker must sit at latitude
        // 47.004.
        assertEquals(5, m.routePolyline.getPoints().size());
        assertEquals(47.004, m.lastMarker.getPosition().latitude, 1e-9);
        // Markers are found by scanning the map's private "items" list for one titled "Summit".
        List<Object> items = ReflectionHelpers.getField(m.googleMap, "items");
        Marker summit = null;
        for (Object o : items)
            if (o instanceof Marker && "Summit".equals(((Marker) o).getTitle())) summit = (Marker) o;
        assertNotNull(summit);

        ((Spinner) m.getView().findViewById(R.id.spinner_map_type)).setSelection(2);
        HistorySeed.idleUntil(() -> true);
        // Spinner index 2 must switch the map to satellite and also be stored as the app's
        // map-type index.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, (int) ReflectionHelpers.getField(m.googleMap, "mapType"));
        assertEquals(2, app.getMapTypeIndex());

        boolean locked = app.googleMapLock;
        m.getView().findViewById(R.id.ibtn_lock).performClick();
        assertEquals(!locked, app.googleMapLock);
        // Gestures are expected to equal the old lock value, so gestures end up on exactly when
        // the map is now unlocked.
        assertEquals(locked, (boolean) ReflectionHelpers.getField(m.googleMap.getUiSettings(), "gestures"));

        // tapping the placemark's info window renames it
        GoogleMap.OnInfoWindowClickListener infoWindow = ReflectionHelpers.getField(m.googleMap, "infoWindowClickListener");
        // The stored listener is called directly, just as a tap on Summit's info window would call
        // it.
        infoWindow.onInfoWindowClick(summit);
        AlertDialog rename = HistorySeed.latestDialog();
        ((EditText) rename.findViewById(R.id.et_input)).setText("Peak");
        HistorySeed.ok(rename);
        // The query returns this session's placemarks; index 0 is Summit, the only one seeded.
        assertEquals("Peak", PlacemarkTable.queryPlacemarksFromFile(ctx, "workout.db", "where summary_id=" + s.getId(), "", "", "").get(0).name);

        // a snapshot stores new map images; the next one replaces them
        File[] first = snapshot(m), second = snapshot(m);
        assertTrue(second[0].length() > 0 && second[1].length() > 0);
        assertFalse(first[0].exists() || first[1].exists());
    }

    @Test
    public void chartTabShowsSpeedAndAltitudeZoomsLocksAndTogglesSeries() {
        activity_historyDetails_tab d = open();
        HistoryChartFragment c = chartTab(d);
        View v = c.getView();
        // The chart view is the first child of ll_chart; its dataset and renderer are private
        // fields.
        View chartView = ((LinearLayout) v.findViewById(R.id.ll_chart)).getChildAt(0);
        org.achartengine.model.XYMultipleSeriesDataset dataset = ReflectionHelpers.getField(chartView, "dataset");
        org.achartengine.renderer.XYMultipleSeriesRenderer renderer = ReflectionHelpers.getField(chartView, "renderer");
        // Series 0 is speed and series 1 is altitude, each with one point per track point.
        assertEquals(2, dataset.series.size());
        assertEquals(5, dataset.series.get(0).points.size());
        assertEquals(440.0, dataset.series.get(1).getMaxY(), 1e-9);   // highest altitude

        v.findViewById(R.id.ibtn_zoom_first).performClick();
        // Zoom-first narrows the x range to 240000 / 5 = 48000 ms, one fifth of the session;
        // zoom-all restores the full 240000 ms.
        assertEquals(240000 / 5.0, renderer.xMax - renderer.xMin, 1);
        v.findViewById(R.id.ibtn_zoom_all).performClick();
        assertEquals(240000, renderer.xMax - renderer.xMin, 1);

        boolean locked = app.chartLock;
        v.findViewById(R.id.ibtn_lock).performClick();
        assertEquals(!locked, app.chartLock);
        // The pager's mSwipeable is expected to equal the new chartLock, so locking the chart
        // gives swipes back to the pager.
        assertEquals(!locked, (boolean) ReflectionHelpers.getField(d.pagerView, "mSwipeable"));

        v.findViewById(R.id.tv_speed).performClick();
        // Tapping a label or a unit hides its series by making it transparent; tapping the speed
        // unit after the label shows speed again in speedColor.
        assertEquals(Color.TRANSPARENT, renderer.getSeriesRendererAt(0).color);
        v.findViewById(R.id.tv_altitude_unit).performClick();
        assertEquals(Color.TRANSPARENT, renderer.getSeriesRendererAt(1).color);
        v.findViewById(R.id.tv_speed_unit).performClick();
        assertEquals(HistoryChartFragment.speedColor, renderer.getSeriesRendererAt(0).color);
    }

    @Test
    public void chartSmoothsOverSixteenSamples() {
        // Seventeen samples one second apart; going by the asserts, sample i holds 10*i as
        // altitude and i as speed.
        ArrayList<WorkoutData> ws = new java.util.ArrayList<>();
        for (int i = 0; i < 17; i++) {
            WorkoutData w = new WorkoutData();
            w.setFull(i * 1000L, 47.0, 8.5, 10 * i, 0, i, 0);
            ws.add(w);
        }
        WorkoutChart chart = new WorkoutChart(ctx, ws, 0, 0, true);
        // With a 16-sample window, point 15 averages samples 0..15: 120/16 = 7.5; point 16 drops
        // sample 0: 136/16 = 8.5; altitude at point 16 is 1360/16 = 85.
        chart.buildChart();
        List<double[]> speed = chart.dataset.series.get(0).points, alt = chart.dataset.series.get(1).points;
        assertEquals(7.5, speed.get(15)[1], 1e-9);      // mean of 0..15
        assertEquals(8.5, speed.get(16)[1], 1e-9);      // mean of 1..16
        assertEquals(85.0, alt.get(16)[1], 1e-9);
    }

    @Test
    public void shareMenuSendsSessionTextThroughChooser() {
        activity_historyDetails_tab d = open();
        shadowOf(d).clickMenuItem(R.id.menu_share);
        // The share dialog shows editable text containing the distance, and after OK that same
        // text must be the EXTRA_TEXT of a text/plain intent wrapped in a chooser.
        AlertDialog share = HistorySeed.latestDialog();
        String shown = ((EditText) share.findViewById(R.id.editText1)).getText().toString();
        assertTrue(shown.contains(s.getDistanceString(ctx, true)));
        HistorySeed.ok(share);
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Matches the capture action with the default category, which the platform adds to implicit
     * intents passed to startActivity.
     */
    static IntentFilter captureFilter() {
        IntentFilter f = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        return f;
    }

    @Test
    public void photoScreenShowsSessionPhotoAndStoresAddedOne() throws Exception {
        activity_historyDetails_tab d = open();
        ((HistoryDetailsFragment) d.adapter.getItem(0)).getView().findViewById(R.id.ibtn_add_pic).performClick();
        // The photo screen is built from the intent the add-picture button started, and it first
        // shows the seed photo as its only child.
        activity_history_photo p = Robolectric.buildActivity(activity_history_photo.class, shadowOf(d).getNextStartedActivity()).setup().get();
        LinearLayout photos = p.findViewById(R.id.ll_photos);
        assertEquals(1, photos.getChildCount());

        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registers a capture activity with the shadow package manager so that a query for
        // ACTION_IMAGE_CAPTURE finds a handler.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(camera, captureFilter());
        p.findViewById(R.id.btn_add_photo).performClick();
        Intent capture = shadowOf(p).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 64x48 JPEG is written to the screen's tempPhotoPath before RESULT_OK arrives, so an
        // image is present where the screen expects the capture.
        try (FileOutputStream out = new FileOutputStream(p.tempPhotoPath)) {
            out.write(HistorySeed.jpeg(64, 48));
        }
        shadowOf(p).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(2, photos.getChildCount());
        // Accepting the capture adds both a second view on screen and a second photo row for the
        // session.
        assertEquals(2, DbUtils.countRows(ctx, "workout.db", "photo", "summary_id=" + s.getId()));
    }

    @Test
    public void cutterKeepsChosenPointsAndMapAndChartShowCutTrack() {
        activity_historyDetails_tab d = open();
        HistoryMapFragment m = mapTab(d);
        HistoryChartFragment c = chartTab(d);
        shadowOf(d).clickMenuItem(R.id.menu_cutter);
        Intent toCutter = shadowOf(d).getNextStartedActivity();
        com.norritec.act_history_cutter.Activity_cutter cutter = Robolectric.buildActivity(com.norritec.act_history_cutter.Activity_cutter.class, toCutter).setup().get();

        shadowOf(cutter).clickMenuItem(R.id.menu_cutter);
        AlertDialog range = HistorySeed.latestDialog();
        ((EditText) range.findViewById(R.id.et_start)).setText("4");
        ((EditText) range.findViewById(R.id.et_end)).setText("5");
        HistorySeed.ok(range);
        shadowOf(cutter).clickMenuItem(R.id.menu_save);
        // The cutter finishes once the save is done, so its result code and intent are read only
        // after that.
        HistorySeed.idleUntil(cutter::isFinishing);
        assertEquals(3, DbUtils.countRows(ctx, "workout.db", "workout", "summary_id=" + s.getId()));

        // back on the tab screen: the result arrives, then it resumes
        controller.pause();
        shadowOf(d).receiveResult(toCutter, shadowOf(cutter).getResultCode(), shadowOf(cutter).getResultIntent());
        controller.resume();
        HistorySeed.idleUntil(() -> true);
        assertEquals(3, m.routePolyline.getPoints().size());
        // The decor-view lookup finds the details tab's duration view, which must now show the cut
        // session's 120 s.
        assertEquals(DistanceFormat.formatDuration(120), text(d.getWindow().getDecorView(), R.id.tv_duration_value));
        // The chart page is shown again before reading, so its dataset reflects the three
        // remaining points.
        d.pagerView.setCurrentItem(2);
        HistorySeed.idleUntil(() -> true);
        View chartView = ((LinearLayout) c.getView().findViewById(R.id.ll_chart)).getChildAt(0);
        org.achartengine.model.XYMultipleSeriesDataset dataset = ReflectionHelpers.getField(chartView, "dataset");
        assertEquals(3, dataset.series.get(0).points.size());
    }
}
