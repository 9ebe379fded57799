/*
 * Tests the history list screen under Robolectric, against a database that the seed fills with two
 * finished three-point sessions a month apart. Each test opens the screen with the plain intent
 * the main menu uses. It then drives the list, the long-press delete, the filter dialog, the share
 * button and the options menu, and checks views, started intents and database row counts. Filter
 * tests save their extra sessions before open(), so those sessions are already in the first list.
 * filterIconRes reads the private OptionsMenu field to learn which filter icon is showing.
 */
package com.norritec.act_history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.ListView;
import android.widget.TextView;

import app.workout.db.ActivityTable;
import app.workout.db.DbUtils;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbHelper;

import com.norritec.act_setting.Activity_setting;
import com.norritec.data.ActivityTypeData;
import com.norritec.data.DistanceFormat;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class activity_historyTest {
    Context ctx = RuntimeEnvironment.getApplication();
    SummaryData older, newer;

    @Before
    public void seed() {
        HistorySeed.createDb(ctx);
        // older is 1 March, 1800 s and 5.0; newer is 1 April, 3600 s and 10.0. Together they give
        // the 5400 s and 15.0 totals checked below.
        older = HistorySeed.save(ctx, HistorySeed.time(2023, 3, 1), 1800, 5.0, -1, 3);
        newer = HistorySeed.save(ctx, HistorySeed.time(2023, 4, 1), 3600, 10.0, -1, 3);
    }

    /** MainActivity's menu History starts the screen with a plain intent. */
    activity_history open() {
        return Robolectric.buildActivity(activity_history.class, new Intent(ctx, activity_history.class)).setup().get();
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsSessionsNewestFirstWithCountAndTotals() {
        activity_history a = open();
        ListView lv = a.findViewById(R.id.listView1);
        assertEquals(2, lv.getAdapter().getCount());
        // The newest session comes first, so row 0 is newer and row 1 is older.
        assertEquals(newer.getDateTimeString(), text(lv.getAdapter().getView(0, null, lv), R.id.tv_datetime));
        assertEquals(older.getDateTimeString(), text(lv.getAdapter().getView(1, null, lv), R.id.tv_datetime));
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.tv_session_value));
        assertEquals(DistanceFormat.formatDuration(5400), text(a.getWindow().getDecorView(), R.id.tv_duration_value));
        assertEquals(DistanceFormat.formatDistance(ctx, 15.0, true), text(a.getWindow().getDecorView(), R.id.tv_totalDist));
    }

    @Test
    public void tappingRowOpensItsDetails() {
        activity_history a = open();
        ListView lv = a.findViewById(R.id.listView1);
        shadowOf(lv).performItemClick(1);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(activity_historyDetails_tab.class.getName(), started.getComponent().getClassName());
        // Row 1 is the older session, and its SummaryData travels as the parcelable extra
        // "SelectedSummary".
        SummaryData s = started.getExtras().getParcelable("SelectedSummary");
        assertEquals(older.getId(), s.getId());
    }

    @Test
    public void longPressAsksThenDeletesSessionWithPointsNmeaPhotosAndMapImages() throws Exception {
        // the newer session has NMEA, a photo and map images
        File gmap = new File(ctx.getFilesDir(), "g.jpg"), gmapL = new File(ctx.getFilesDir(), "gl.jpg");
        gmap.createNewFile();
        gmapL.createNewFile();
        newer.gmap = "g.jpg";
        newer.gmapL = "gl.jpg";
        HistorySeed.update(ctx, newer);
        ArrayList<NMEAData> nmea = new ArrayList<>();
        nmea.add(new NMEAData(newer.startTimeMs, "$GPGGA"));
        // The NMEA row is written directly through a version-1 helper on workout.db, and the
        // database is closed before the screen opens.
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        SummaryDao.insertNmeaData(ctx, db, nmea, newer.getId());
        db.close();
        HistorySeed.addPhoto(ctx, newer.getId());

        activity_history a = open();
        ListView lv = a.findViewById(R.id.listView1);
        // The long-click listener is called directly on row 0, the newer session, and the confirm
        // dialog is accepted.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        HistorySeed.ok(HistorySeed.latestDialog());

        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.tv_session_value));
        String mine = "summary_id=" + newer.getId();
        assertEquals(0, DbUtils.countRows(ctx, "workout.db", "summary", "id=" + newer.getId()));
        assertEquals(0, DbUtils.countRows(ctx, "workout.db", "workout", mine));
        assertEquals(0, DbUtils.countRows(ctx, "workout.db", "nmea", mine));
        assertEquals(0, DbUtils.countRows(ctx, "workout.db", "photo", mine));
        // The older session keeps its three points, so the delete reaches only the one summary id.
        assertEquals(3, DbUtils.countRows(ctx, "workout.db", "workout", "summary_id=" + older.getId()));
        assertFalse(gmap.exists() || gmapL.exists());
    }

    void pickDate(AlertDialog filterDialog, int buttonId, int year, int month, int day) {
        filterDialog.findViewById(buttonId).performClick();
        DatePickerDialog picker = (DatePickerDialog) HistorySeed.latestDialog();
        // DatePickerDialog months are zero-based, so a calendar month of 4 becomes 3 here.
        picker.updateDate(year, month - 1, day);
        HistorySeed.ok(picker);
    }


    int filterIconRes(activity_history a) {
        // Item 0 of the options menu is the filter item, whose icon shows whether filtering is on.
        Menu menu = ReflectionHelpers.getField(a, "OptionsMenu");
        return shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId();
    }

    @Test
    public void filterByDateRangeAndSportTypeNarrowsListAndTotalsThenClears() {
        ActivityTypeData run = new ActivityTypeData(-1, "Run");
        ActivityTable.addActivityType(ctx, run);
        // With the seed there are four sessions: 1 March and 1 April without a type, 10 April and
        // 10 May as Run. April plus Run leaves only 10 April, at 4.0.
        HistorySeed.save(ctx, HistorySeed.time(2023, 4, 10), 1200, 4.0, (int) run.id, 3);
        HistorySeed.save(ctx, HistorySeed.time(2023, 5, 10), 600, 2.0, (int) run.id, 3);
        activity_history a = open();
        assertEquals(R.drawable.icon_filteroff, filterIconRes(a));

        shadowOf(a).clickMenuItem(R.id.menu_filter);
        AlertDialog filter = HistorySeed.latestDialog();
        ((CheckBox) filter.findViewById(R.id.cb_filter_on)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.cb_date)).setChecked(true);
        pickDate(filter, R.id.btn_start_date, 2023, 4, 1);
        pickDate(filter, R.id.btn_end_date, 2023, 4, 30);
        HistorySeed.select((Spinner) filter.findViewById(R.id.spinner_sporttype), "Run");
        HistorySeed.ok(filter);

        View root = a.getWindow().getDecorView();
        assertEquals("1", text(root, R.id.tv_session_value));
        assertEquals(DistanceFormat.formatDistance(ctx, 4.0, true), text(root, R.id.tv_totalDist));
        assertEquals(R.drawable.icon_filteron_yellow, filterIconRes(a));

        shadowOf(a).clickMenuItem(R.id.menu_filter);
        filter = HistorySeed.latestDialog();
        ((CheckBox) filter.findViewById(R.id.cb_filter_on)).setChecked(false);
        HistorySeed.ok(filter);
        assertEquals("4", text(root, R.id.tv_session_value));
        assertEquals(R.drawable.icon_filteroff, filterIconRes(a));
    }

    @Test
    public void filterSwapsReversedDatesAndSportTypeAllKeepsEveryType() {
        ActivityTypeData run = new ActivityTypeData(-1, "Run");
        ActivityTable.addActivityType(ctx, run);
        // Sessions are 1 March and 1 April untyped, plus 30 April as Run. The dates are entered as
        // 30 April to 1 April, and one match means they are swapped into an April range that
        // includes its end day.
        HistorySeed.save(ctx, HistorySeed.time(2023, 4, 30), 1200, 4.0, (int) run.id, 3);
        activity_history a = open();
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        AlertDialog filter = HistorySeed.latestDialog();
        ((CheckBox) filter.findViewById(R.id.cb_filter_on)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.cb_date)).setChecked(true);
        pickDate(filter, R.id.btn_start_date, 2023, 4, 30);
        pickDate(filter, R.id.btn_end_date, 2023, 4, 1);
        HistorySeed.select((Spinner) filter.findViewById(R.id.spinner_sporttype), "Run");
        HistorySeed.ok(filter);
        View root = a.getWindow().getDecorView();
        assertEquals("1", text(root, R.id.tv_session_value));
        // "All" drops the sport condition: April 1 (no sport type) and April 30 (Run), not March 1
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        // The reopened dialog keeps the filter and date range on, so only the sport condition
        // changes here.
        filter = HistorySeed.latestDialog();
        HistorySeed.select((Spinner) filter.findViewById(R.id.spinner_sporttype), ctx.getString(R.string.ALL));
        HistorySeed.ok(filter);
        assertEquals("2", text(root, R.id.tv_session_value));
    }

    @Test
    public void shareSendsFilesPickedInFileManagerThroughChooser() throws Exception {
        activity_history a = open();
        a.findViewById(R.id.btn_share).performClick();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(fileManager_activity.class.getName(), picker.getComponent().getClassName());
        // The file manager is started with TYPE 2 for this share flow.
        assertEquals(2, picker.getIntExtra("TYPE", 0));

        Myapp app = (Myapp) a.getApplication();
        ArrayList<String> picked = new ArrayList<>();
        for (String name : new String[]{"a.gpx", "b.kml"}) {
            // The files are created under the share path, with its parent made first, and their
            // full paths are returned as FILENAME_SEL.
            File f = new File(app.getSharePath(), name);
            f.getParentFile().mkdirs();
            f.createNewFile();
            picked.add(f.getPath());
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("FILENAME_SEL", picked));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Each picked file becomes one stream in the multiple-send intent inside the chooser.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void menuOpensFileManagerAndSettings() {
        activity_history a = open();
        shadowOf(a).clickMenuItem(R.id.menu_filemanager);
        assertEquals(fileManager_activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.menu_setting);
        assertEquals(Activity_setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
