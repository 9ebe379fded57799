/*
 * Drives the main screen of the logger through Robolectric the way a user would. Each test
 * prepares the device and activity with the MainScreen helpers, taps views or menu items, and
 * answers dialogs and permission requests. It then checks what the activity shows, what it starts
 * and what ends up in workout.db. Tests that log go through logging(), which keeps the running
 * service controller in svc so that stop() can end it later, so stop() needs an earlier logging()
 * call on the same instance. The static helpers here are also imported by MainRulesTest.
 */
package com.norritec.gpsloggerlite;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.norritec.gpsloggerlite.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.webkit.WebView;
import android.widget.TextView;

import app.workout.db.ActivityTable;
import app.workout.db.DatabaseVersion;
import app.workout.db.DbUtils;
import app.workout.db.PhotoNameTable;
import app.workout.db.PlaceTable;
import app.workout.db.PlacemarkTable;
import app.workout.db.SummaryDao;
import com.google.android.gms.maps.model.Marker;
import com.norritec.Service.LogServiceLite_api24;
import com.norritec.act_about.Activity_about;
import com.norritec.act_database.Activity_database;
import com.norritec.act_faq.Activity_faq;
import com.norritec.act_history.activity_history;
import com.norritec.act_setting.Activity_setting;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.PlaceData;
import com.norritec.data.SummaryData;
import com.norritec.misc.PrivacyPolicyPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

/** The jobs of the main screen, each driven through MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Permission names shared with MainRulesTest, listed in device() calls where the user is meant
     * to have granted them already.
     */
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION, COARSE = Manifest.permission.ACCESS_COARSE_LOCATION,
            BG = Manifest.permission.ACCESS_BACKGROUND_LOCATION, NOTI = Manifest.permission.POST_NOTIFICATIONS;

    /**
     * Reads the current text of any TextView by id; the readout slots keep their titles in tv*_top
     * and their values in tv*_btm.
     */
    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The system's answer to the last permission request: granted as asked. */
    static void grant(MainActivity a, int requestCode) {
        // Grants exactly what the activity last asked for, both in the shadow application and in
        // the result array, whose zeros equal PackageManager.PERMISSION_GRANTED; idle() then lets
        // the activity's next step run.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        shadowOf(a.getApplication()).grantPermissions(asked);
        a.onRequestPermissionsResult(requestCode, asked, new int[asked.length]);
        idle();
    }

    static void deny(MainActivity a, int requestCode) {
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        // Each entry is -1, PackageManager.PERMISSION_DENIED; unlike grant, the shadow
        // application's permissions stay as they were.
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, -1);
        a.onRequestPermissionsResult(requestCode, asked, denied);
        idle();
    }

    @Test
    public void firstStartShowsPrivacyPolicyDisagreeClosesAgreeKeepsScreen() throws Exception {
        // device(false) leaves the privacy policy not yet agreed, so this first start shows it.
        Application app = device(false);
        MainActivity a = start().get();
        assertEquals(DatabaseVersion.versionCurrent, DatabaseVersion.detectVersion(app));   // upgraded on resume
        press(BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());

        // A second launch after disagreeing shows the policy again, loaded from the English asset
        // page.
        MainActivity b = start().get();
        AlertDialog privacy = dialog();
        assertEquals("file:///android_asset/privacy_policy_en.htm", shadowOf((WebView) privacy.findViewById(R.id.web)).getLastLoadedUrl());
        // Opening the asset shows that the page the WebView was pointed at really exists in the
        // app's assets.
        app.getAssets().open("privacy_policy_en.htm").close();
        press(BUTTON_POSITIVE);
        // Agreeing keeps the activity open, closes the dialog and clears the flag in
        // PrivacyPolicyPrefs, all checked in one assertion.
        assertFalse(b.isFinishing() || privacy.isShowing() || PrivacyPolicyPrefs.shouldShowPrivacyPolicy(app));
        start();
        // Shown dialogs add up over the test: one web dialog for each of the first two starts, so
        // a count of 2 means the third start showed none.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.web) != null).count());  // not asked again
    }

    @Test
    public void logAsksPermissionsStartsServiceAndFixesUpdateReadoutsAndMap() {
        // Agreed but with nothing granted, so tapping Log walks the whole chain: notifications,
        // then location, then background location, each after its explanation dialog.
        device(true);
        MainActivity a = start().get();
        a.findViewById(R.id.btn_log).performClick();
        idle();
        press(BUTTON_POSITIVE);                       // why notifications are needed
        grant(a, 2004);
        assertEquals("file:///android_asset/location_permission_en.htm", shadowOf((WebView) dialog().findViewById(R.id.web)).getLastLoadedUrl());
        press(BUTTON_POSITIVE);                       // the location page
        grant(a, 2002);
        press(BUTTON_POSITIVE);                       // "allow all the time"
        grant(a, 2003);
        // The service starts only after the last grant, with an IntervalInSec extra of 1.
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(LogServiceLite_api24.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("IntervalInSec", 0));
        // The service is built from the exact intent the activity sent, so the fixes below reach
        // the screen through it.
        Robolectric.buildService(LogServiceLite_api24.class, started).create().startCommand(0, 1);

        // Arguments as the readouts below bear out: seconds, latitude, longitude, altitude,
        // accuracy; the second fix's 510 and 3 are what the screen shows.
        fix(1, 48.0, 11.0, 500, 5f);
        fix(11, 48.001, 11.0, 510, 3f);
        // The status broadcast carries 7 satellites in the fix out of 12 seen, shown as "7  / 12
        // ".
        a.sendBroadcast(new Intent("ACTION_STATUS_gpsloggerlite").putExtra("SatInFix", 7).putExtra("NoOfSat", 12));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));   // a clock tick
        // The duration text ends with the number of points, here 2 for two fixes; the seconds are
        // left open because the clock is not pinned.
        assertTrue(text(a, R.id.tv1_btm).matches("00:00:\\d\\d \\(2\\)"));
        // 40.0 follows from the two fixes: 0.001° of latitude is about 111 m, covered in the 10 s
        // between them, about 11.1 m/s or 40.0 km/h; the accuracy of 3 shows without decimals.
        String[] shown = {"7  / 12 ", "48.001000", "11.000000", "510.0", "3", "40.0"};
        int[] views = {R.id.tv2_btm, R.id.tv3_top, R.id.tv3_btm, R.id.tv4_btm, R.id.tv5_btm, R.id.tv6_btm};
        for (int i = 0; i < views.length; i++) assertEquals(shown[i], text(a, views[i]));
        // The map follows the newest fix: the marker sits on it, the accuracy circle's radius
        // equals its 3 m accuracy, and the route line holds both points.
        assertEquals(48.001, a.positionMarker.getPosition().latitude, 1e-9);
        assertEquals(3.0, a.accuracyCircle.getRadius(), 1e-9);
        assertEquals(2, a.routePolyline.getPoints().size());
    }

    /**
     * Set by logging() and destroyed by stop(); it stays null in tests that never log.
     */
    ServiceController<LogServiceLite_api24> svc;

    /** A user who has agreed and granted everything taps Log; the service runs. */
    MainActivity logging() {
        device(true, FINE, COARSE, BG, NOTI);
        MainActivity a = start().get();
        // log returns null when logging is refused, as in the history-limit tests, so svc can be
        // null too.
        svc = log(a);
        return a;
    }

    static ImageButton button(MainActivity a, int id) {
        return a.findViewById(id);
    }

    static int icon(MainActivity a, int id) {
        // Identifies an icon by the drawable resource it was created from, so lock/unlock and
        // pause/play states compare directly with R.drawable ids.
        return shadowOf(button(a, id).getDrawable()).getCreatedFromResId();
    }

    /** Unlock, Stop (the system then ends the service, which writes its last points). */
    void stop(MainActivity a) {
        // Unlocking comes first because Stop does nothing while the screen is locked.
        button(a, R.id.ibtn_lock).performClick();
        button(a, R.id.btn_stop).performClick();
        idle();
        svc.destroy();
    }

    @Test
    public void lockGuardsPauseAndStopAndPausedTrackTakesNoFixes() {
        MainActivity a = logging();
        assertEquals(R.drawable.vector_lock, icon(a, R.id.ibtn_lock));
        // Both taps happen while locked, so the pause icon stays the same and no stop dialog
        // opens.
        button(a, R.id.btn_pauseResume).performClick();
        button(a, R.id.btn_stop).performClick();
        idle();
        assertEquals(R.drawable.vector_pause, icon(a, R.id.btn_pauseResume));
        assertNull(dialog());                         // no stop dialog
        button(a, R.id.ibtn_lock).performClick();
        assertEquals(R.drawable.vector_unlock, icon(a, R.id.ibtn_lock));
        // Pausing through the unlocked button shows the play icon and locks the screen again.
        button(a, R.id.btn_pauseResume).performClick();
        assertEquals(R.drawable.vector_play, icon(a, R.id.btn_pauseResume));
        assertEquals(R.drawable.vector_lock, icon(a, R.id.ibtn_lock));        // locks again
        // No fix had reached the map before the pause, so a null marker after this fix shows that
        // the paused track ignored it.
        fix(1, 48.0, 11.0, 500, 5f);
        assertNull(a.positionMarker);
        button(a, R.id.ibtn_lock).performClick();
        // Unlocking and resuming lets the next fix through again.
        button(a, R.id.btn_pauseResume).performClick();
        fix(2, 48.0, 11.0, 500, 5f);
        assertNotNull(a.positionMarker);
    }

    @Test
    public void stopSaveCompletesSummaryWithTotalsSportPlacesNoteAndMapImages() throws Exception {
        MainActivity a = logging();
        // Places saved before stopping give the stop dialog's origin and destination choices.
        PlaceTable.savePlace(a, new PlaceData(-1, "Home"));
        PlaceTable.savePlace(a, new PlaceData(-1, "Work"));
        // The incomplete summary row is the running session; its id is kept so the row can be read
        // back after saving.
        int id = SummaryDao.getIncompleteSummary(a).id;
        fix(1, 48.0, 11.0, 500, 5f);
        fix(11, 48.001, 11.0, 520, 5f);
        fix(21, 48.002, 11.0, 510, 5f);
        stop(a);
        AlertDialog d = dialog();
        ((EditText) d.findViewById(R.id.et_note)).setText("morning run");
        ((EditText) d.findViewById(R.id.et_sporttype)).setText("Running");
        ((Spinner) d.findViewById(R.id.spinner_dest)).setSelection(1);   // "Work" from the places list
        idle();
        ((EditText) d.findViewById(R.id.et_origin)).setText("Home");
        press(BUTTON_POSITIVE);
        // Polls at most 100 times 100 ms, about 10 s, for the summary to be marked complete,
        // running the main looper each time.
        for (int i = 0; i < 100 && !SummaryDao.getSummaryById(a, id).complete; i++) {
            Thread.sleep(100);                        // the map is framed, then a 3 s timer saves
            idle();
        }
        SummaryData s = SummaryDao.getSummaryById(a, id);
        assertTrue(s.complete);
        // Worked totals: two steps of 0.001° latitude, about 0.111 km each, give 0.222 km; fixes
        // at 1 s and 21 s give 20 s; three fixes give 3 points.
        assertEquals(0.222, s.distance, 0.01);
        assertEquals(20, s.duration, 0.5);
        assertEquals(3, s.workoutSize);
        assertEquals("morning run", s.note);
        assertEquals("Running", ActivityTable.getActivityType(a, s.sportType));
        // The typed origin matches the saved place Home and the spinner pick is Work; both come
        // back as place ids on the summary.
        assertEquals("Home", PlaceTable.getPlaceName(a, s.placeIdStart));
        assertEquals("Work", PlaceTable.getPlaceName(a, s.placeIdEnd));
        // Both map images named on the summary exist as non-empty files in the app's files
        // directory.
        for (String f : new String[]{s.gmap, s.gmapL}) assertTrue(f, new File(a.getFilesDir(), f).length() > 0);
        press(BUTTON_POSITIVE);                       // "save completed"
        // After the last dialog the screen is idle again, with Log visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_log).getVisibility());
    }

    @Test
    public void stopDiscardDeletesTheUnfinishedSession() {
        MainActivity a = logging();
        fix(1, 48.0, 11.0, 500, 5f);
        stop(a);
        press(BUTTON_NEGATIVE);
        // Discarding removes every summary row and every logged point row from workout.db.
        assertEquals(0, DbUtils.countRows(a, "workout.db", "summary", "id>0"));
        assertEquals(0, DbUtils.countRows(a, "workout.db", "workout", "id>0"));
    }

    @Test
    public void stopDialogKeepsTheSessionAddressesWhenPlacesAreSaved() {
        MainActivity a = logging();
        PlaceTable.savePlace(a, new PlaceData(-1, "Home"));
        fix(1, 48.0, 11.0, 500, 5f);
        stop(a);
        // Only a place was saved, and with no address found and no choice made, the origin and
        // destination fields start empty.
        assertEquals("", ((EditText) dialog().findViewById(R.id.et_origin)).getText().toString());   // no address found, no place picked
        assertEquals("", ((EditText) dialog().findViewById(R.id.et_dest)).getText().toString());
    }

    @Test
    public void saveCompletesWhenATakenPhotoWasDeletedMeanwhile() {
        MainActivity a = logging();
        a.app.createThumbnailOnSaving = false;
        int id = SummaryDao.getIncompleteSummary(a).id;
        fix(1, 48.0, 11.0, 500, 5f);
        // The photo name is registered for a file that was never written, so saving meets a
        // missing photo and must still finish.
        PhotoNameTable.addPhotoName(a, new File(a.app.getShareTempPath(), "gone.jpg").getPath());
        stop(a);
        press(BUTTON_POSITIVE);
        assertTrue(SummaryDao.getSummaryById(a, id).complete);
    }

    @Test
    public void cameraCapturesIntoSharedTempAndSavedPhotoIsStoredWithSession() throws Exception {
        MainActivity a = logging();
        a.app.createThumbnailOnSaving = false;
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers a camera app for ACTION_IMAGE_CAPTURE so that the capture intent resolves.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        int id = SummaryDao.getIncompleteSummary(a).id;
        fix(1, 48.0, 11.0, 500, 5f);
        a.findViewById(R.id.ibtn_camera).performClick();
        idle();
        dialog().findViewById(R.id.btn_takephoto).performClick();
        idle();
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, cam.requestCode);
        // The output Uri comes from the app's FileProvider authority, and the file behind it,
        // tempPhotoPath, sits in the shared temp directory.
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.gpsloggerlite.myfileprovider", out.getAuthority());
        File photo = new File(a.tempPhotoPath);
        assertEquals(a.app.getShareTempPath(), photo.getParent());
        // A readable 64x48 JPEG is written to the path the camera was given, so the result handler
        // finds a real image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);   // the camera app's picture
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        idle();
        // A successful result is confirmed by a toast naming the photo file.
        assertEquals(photo.getName(), ShadowToast.getTextOfLatestToast());
        stop(a);
        press(BUTTON_POSITIVE);
        // After saving, the photo is stored as one row linked to the session's summary id.
        assertEquals(1, DbUtils.countRows(a, "workout.db", "photo", "SUMMARY_ID=" + id));
    }

    @Test
    public void placemarkAfterFirstFixIsAddedAndRenamedFromItsInfoWindow() {
        MainActivity a = logging();
        int id = SummaryDao.getIncompleteSummary(a).id;
        // The placemark button stays hidden until a first fix gives a position.
        assertEquals(View.GONE, a.findViewById(R.id.ibtn_placemark).getVisibility());
        fix(1, 48.0, 11.0, 500, 5f);
        a.findViewById(R.id.ibtn_placemark).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.et_placemark_name)).setText("Bridge");
        press(BUTTON_POSITIVE);
        // The marker lands on the latest fix, and the name is also written to the placemark table
        // under this summary.
        Marker m = a.placemarkMarkers.get(0);
        assertEquals("Bridge", m.getTitle());
        assertEquals(48.0, m.getPosition().latitude, 1e-9);
        assertEquals("Bridge", PlacemarkTable.queryPlacemarksFromFile(a, "workout.db", "where summary_id=" + id, "", "", "").get(0).name);
        // Renaming goes through a second dialog with its own input field and changes both the
        // marker title and the stored row.
        a.onInfoWindowClick(m);                       // the map reports the tap on the info window
        idle();
        ((EditText) dialog().findViewById(R.id.et_input)).setText("Old bridge");
        press(BUTTON_POSITIVE);
        assertEquals("Old bridge", m.getTitle());
        assertEquals("Old bridge", PlacemarkTable.queryPlacemarksFromFile(a, "workout.db", "where summary_id=" + id, "", "", "").get(0).name);
    }

    @Test
    public void followPathKeepsNewestPointCentredUntilToggledOff() {
        MainActivity a = logging();
        fix(1, 48.0, 11.0, 500, 5f);
        // Following is on at the start, so the camera centres on the first fix.
        assertEquals(48.0, a.googleMap.getCameraPosition().target.latitude, 1e-9);
        // Once toggled off, the not-follow icon shows and the camera stays at 48.0 while the next
        // fix lands at 49.0.
        button(a, R.id.ibtn_follow_path).performClick();
        assertEquals(R.drawable.icon_not_follow_path, icon(a, R.id.ibtn_follow_path));
        fix(2, 49.0, 12.0, 500, 5f);
        assertEquals(48.0, a.googleMap.getCameraPosition().target.latitude, 1e-9);
        button(a, R.id.ibtn_follow_path).performClick();
        // Toggled back on, the next fix centres the map again.
        fix(3, 49.5, 12.0, 500, 5f);
        assertEquals(49.5, a.googleMap.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void slotPicksItsReadoutKeptAcrossRestartsDeleteHidesRowMenuAddShowsIt() {
        Application app = device(true);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // Tapping a slot opens the item picker; radio5 picks speed for the first slot.
        a.findViewById(R.id.ll_item1).performClick();
        idle();
        ((RadioButton) dialog().findViewById(R.id.radio5)).setChecked(true);
        press(BUTTON_POSITIVE);
        assertEquals("Speed (km/h)", text(a, R.id.tv1_top));
        // A full teardown keeps the choice; reading GPSShowItemsData back shows code 5 stored at
        // slot index 0.
        c.pause().stop().destroy();
        GPSShowItemsData saved = new GPSShowItemsData(app);
        saved.loadFromPreferences(app);
        assertEquals(5, saved.gpsItems[0]);
        MainActivity b = start().get();
        assertEquals("Speed (km/h)", text(b, R.id.tv1_top));
        // The negative button in slot 4's dialog deletes and hides row ll_line1; the Add menu item
        // brings it back.
        b.findViewById(R.id.ll_item4).performClick();
        idle();
        press(BUTTON_NEGATIVE);
        assertEquals(View.GONE, b.findViewById(R.id.ll_line1).getVisibility());
        shadowOf(b).clickMenuItem(R.id.menu_add);
        assertEquals(View.VISIBLE, b.findViewById(R.id.ll_line1).getVisibility());
    }

    @Test
    public void menuOpensScreensAndReturnFromSettingsRefreshesReadoutsAndColours() {
        device(true, FINE, COARSE, BG, NOTI);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // Menu items and the activities they should start, paired by index.
        int[] items = {R.id.menu_about, R.id.menu_database, R.id.menu_faq, R.id.menu_history, R.id.menu_setting};
        Class<?>[] screens = {Activity_about.class, Activity_database.class, Activity_faq.class, activity_history.class, Activity_setting.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(a).clickMenuItem(items[i]);
            idle();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // The GPS item opens the system location settings by action rather than by class.
        shadowOf(a).clickMenuItem(R.id.menu_gps);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());

        // The settings change while the activity is stopped; then the settings result is delivered
        // and the activity comes back.
        c.pause().stop();
        a.app.setUnitFormat(Myapp.UnitFormat.IMPERIAL);   // what Settings changed
        a.app.theme.setThemeIndex(1);
        shadowOf(a).receiveResult(new Intent(a, Activity_setting.class), Activity.RESULT_OK, null);
        c.restart().resume();
        idle();
        // The imperial unit shows altitude in feet, and theme index 1 shows readout titles in
        // white.
        assertEquals("Altitude (ft)", text(a, R.id.tv4_top));
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.tv4_top)).getCurrentTextColor());
    }

    @Test
    public void backKeyAsksToExitCancelStaysMoreAppsOpensStoreOkCloses() {
        device(true);
        MainActivity a = start().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Each back press opens the exit dialog: negative stays, neutral opens the store page for
        // this package, positive finishes.
        a.dispatchKeyEvent(back);
        press(BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(back);
        press(BUTTON_NEUTRAL);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=com.norritec.gpsloggerlite"));
        a.dispatchKeyEvent(back);
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void ratingDialogOnTheThirdLaunchOkOpensStoreAndLaterLaunchesDoNotAsk() {
        device(true);
        // Two plain starts come first, then the third shows the rating message.
        start();
        start();
        MainActivity a = start().get();
        assertEquals(a.getString(R.string.RATE_DESC), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(BUTTON_POSITIVE);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("id=com.norritec.gpsloggerlite"));
        // Once the rating is answered, three more launches show no dialog at all.
        for (int i = 0; i < 3; i++) {
            start();
            assertNull(dialog());
        }
    }

    @Test
    public void historyLimitWithTenSavedSessionsShowsDialogThatOpensAbout() {
        Application app = device(true, FINE, COARSE, BG, NOTI);
        MainActivity a = start().get();
        // Ten saved sessions reach the limit, so log(a) is refused and returns no service
        // controller.
        saved(app, 10);                               // sessions saved since the first start
        assertNull(log(a));
        press(BUTTON_NEGATIVE);                       // "Go pro"
        assertEquals(Activity_about.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unfinishedSessionIsRestoredOnTheMapAndLoggingGoesOn() {
        MainActivity a = logging();
        fix(1, 48.0, 11.0, 500, 5f);
        fix(2, 48.001, 11.0, 500, 5f);
        // Adds a placemark with its default name before the app closes.
        a.findViewById(R.id.ibtn_placemark).performClick();
        idle();
        press(BUTTON_POSITIVE);
        svc.destroy();                                 // the app is closed while logging
        ActivityController<MainActivity> c = start();
        MainActivity b = c.get();
        // The new activity picks up the unfinished session: Stop shows, the service starts again
        // and the point count reads 2.
        assertEquals(View.VISIBLE, b.findViewById(R.id.btn_stop).getVisibility());
        assertEquals(LogServiceLite_api24.class.getName(), shadowOf(b).getNextStartedService().getComponent().getClassName());
        assertTrue(text(b, R.id.tv1_btm), text(b, R.id.tv1_btm).endsWith("(2)"));
        // A pause and resume redraws the restored route, which ends at the second fix, along with
        // its placemark.
        c.pause().resume();                            // e.g. back from the camera
        idle();
        assertEquals(48.001, b.routePolyline.getPoints().get(b.routePolyline.getPoints().size() - 1).latitude, 1e-9);
        assertEquals(1, b.placemarkMarkers.size());
    }
}
