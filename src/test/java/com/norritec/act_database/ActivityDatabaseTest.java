/*
 * Drives the database screen under Robolectric and checks backup, restore and clear on real data.
 * Each test seeds workout.db with saved sessions and a photo file, opens the screen, then presses
 * its controls through real buttons, menu items and dialog buttons. The helpers chain into each
 * test: open builds the activity, backup and clear press a control and confirm the latest
 * AlertDialog, pick answers the restore button's GET_CONTENT request with a URI, and rows counts
 * table rows straight from the database file. Every click is followed by idling the main looper,
 * because dialog listeners and result handling run there.
 */
package com.norritec.act_database;

import com.norritec.act_history.HistorySeed;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.norritec.act_export.SavedSession;
import com.norritec.act_history.activity_history;
import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.ZipUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.workout.db.DbUtils;

/**
 * The database screen as MainActivity's menu Database opens it (no extras).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDatabaseTest {
    /**
     * One day in milliseconds; the second seeded session starts one DAY after T0, so the info
     * range spans two different dates.
     */
    static final long DAY = 86400000L;
    Myapp app;
    /**
     * A photo in the app's files folder that backup must zip, restore must bring back and clear
     * must remove.
     */
    File photo;

    @Before
    public void setUp() throws Exception {
        app = (Myapp) RuntimeEnvironment.getApplication();
        // FileProvider keeps a static cache of roots; clearing it lets this test's own data folder
        // resolve.
        HistorySeed.resetFileProvider();
        // Runs AsyncTask work inline on the calling thread, so one idle of the main looper is
        // enough to see its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        photo = new File(app.getFilesDir(), "photo1.jpg");
        // Mounted external storage is needed for the Download folder that external creates for the
        // zips the tests pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Two sessions one day apart plus a three-byte photo; the first seed call creates workout.db
     * through HistorySeed.createDb.
     */
    void seedTwoWithPhoto() throws Exception {
        SavedSession.seed(app, SavedSession.T0);
        SavedSession.seed(app, SavedSession.T0 + DAY);
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
    }

    static Activity_database open() {
        // setup runs create, start and resume, so the info text is already filled when get
        // returns.
        return Robolectric.buildActivity(Activity_database.class).setup().get();
    }

    static void idle() {
        // Dialog listeners and onActivityResult handling are posted to the main looper, and idle
        // runs them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The most recently shown dialog; helpers read it right after the click that opens it.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog d) {
        // Message dialogs put their text in tv_msg rather than in the standard AlertDialog message
        // view.
        return ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    /**
     * Presses the positive button and runs what it posts, so the next dialog or info update is
     * visible.
     */
    static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String info(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_info)).getText().toString();
    }

    /**
     * Builds the exact info text the screen shows: the dates of the first and last sessions joined
     * by a tilde, then CRLF and the record count. For example, range(T0, T0 + DAY, 2) spans two
     * dates and ends in " : 2".
     */
    String range(long first, long last, int n) {
        return app.getString(R.string.DATE) + " : " + new SummaryData(first).getDateString(app) + " ~ "
                + new SummaryData(last).getDateString(app) + "\r\n" + app.getString(R.string.no_of_records) + " : " + n;
    }

    /** The restore button's picker answers with uri, as onActivityResult receives it. */
    static void pick(Activity_database a, Uri uri) {
        a.findViewById(R.id.btn_restore_db).performClick();
        // The restore click must have started an activity for result; taking that intent from the
        // shadow lets receiveResult match its request.
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Delivers RESULT_OK with the chosen uri as data, the way a file picker answers.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    File external(String name) {
        // Zips under external storage's Download folder stand for files the user picks from
        // outside the app.
        File f = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        // The parent folder is created because the Download folder may be absent in a fresh test
        // environment.
        f.getParentFile().mkdirs();
        return f;
    }

    Uri contentUri(File f) {
        // A content URI built through FileProvider, the form a real picker returns; the authority
        // must be one the app configures, or getUriForFile fails.
        return FileProvider.getUriForFile(app, "com.example.gpsloggerlite.myfileprovider", f);
    }

    int rows(String table) {
        // Counts every row, since "1=1" matches all of them, by reading workout.db directly rather
        // than through the screen.
        return DbUtils.countRows(app, "workout.db", table, "1=1");
    }

    /** Backup button, default name, OK: returns the zip written to the share folder. */
    File backup(Activity_database a) {
        a.findViewById(R.id.btn_backup_db).performClick();
        AlertDialog d = dialog();
        // The backup dialog proposes gps_records.zip; the returned path relies on that default
        // being kept.
        assertEquals("gps_records.zip", ((EditText) d.findViewById(R.id.et_input)).getText().toString());
        ok(d);
        return new File(app.getSharePath(), "gps_records.zip");
    }

    void clear(Activity_database a) {
        // Clear is a menu item rather than a button, and it asks for confirmation first.
        shadowOf(a).clickMenuItem(R.id.menu_del_db);
        assertEquals(app.getString(R.string.DB_CLEAR_ASK), message(dialog()));
        ok(dialog());
    }

    @Test
    public void showsTheRangeOfSavedSessions() throws Exception {
        seedTwoWithPhoto();
        // Both seeded sessions count: the range runs from T0 to T0 + DAY with 2 records.
        assertEquals(range(SavedSession.T0, SavedSession.T0 + DAY, 2), info(open()));
    }

    @Test
    public void backupZipsDatabaseAndPhotosIntoShareFolderAndOffersIt() throws Exception {
        seedTwoWithPhoto();
        Activity_database a = open();
        // the write-ahead log an open connection keeps beside the database goes along
        Files.write(new File(app.getDatabasePath("workout.db").getPath() + "-wal").toPath(), new byte[]{0});
        File zip = backup(a);
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) names.add(e.getName());
        }
        // containsAll rather than equals, so extra entries beside the database, its WAL file and
        // the photo do not fail the test.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("workout.db", "workout.db-wal", "photo1.jpg")));
        // After zipping, the screen offers the file through a chooser that wraps an ACTION_SEND
        // whose stream is the zip's content URI.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(contentUri(zip), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void restoreFromPickedZipReplacesDatabaseAndPhotos() throws Exception {
        seedTwoWithPhoto();
        File zip = external("tracks.zip");
        // The backup is made from the two-session database and the photo; both originals are then
        // removed, so restore must recreate them.
        ZipUtils.zipFiles(app, new ArrayList<>(Arrays.asList(app.getDatabasePath("workout.db").getPath(), photo.getPath())), zip.getPath());
        // Deleting workout.db makes the next seed call recreate it holding only the later session.
        app.deleteDatabase("workout.db");
        photo.delete();
        SavedSession.seed(app, SavedSession.T0 + 5 * DAY);     // the current database: one other session

        Activity_database a = open();
        pick(a, contentUri(zip));
        AlertDialog confirm = dialog();
        // The confirm dialog first describes the zip's database (2 sessions from T0), not the
        // current one with its single session at T0 + 5 DAY.
        assertTrue(message(confirm).startsWith(range(SavedSession.T0, SavedSession.T0 + DAY, 2)));
        assertTrue(message(confirm).contains(String.format(app.getString(R.string.DB_RESTORE_CONFIRM), "workout.db")));
        ok(confirm);

        // After OK, a completion message appears and the info line shows the restored range.
        assertEquals(app.getString(R.string.DATABASE_RESTORE_COMPLETE), message(dialog()));
        assertEquals(range(SavedSession.T0, SavedSession.T0 + DAY, 2), info(a));
        assertTrue(photo.exists());
        // A fresh history screen reads the restored database and lists both sessions.
        activity_history h = Robolectric.buildActivity(activity_history.class).setup().get();
        ListView lv = h.findViewById(R.id.listView1);
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void zipWithoutValidDatabaseIsRefused() throws Exception {
        // Two bad zips are built: one holds a SQLite file with no summary table, the other holds
        // only a photo.
        SavedSession.seed(app, SavedSession.T0);
        File other = new File(app.getCacheDir(), "other.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(other, null);
        db.execSQL("create table things(name text)");
        db.close();
        File noSummary = external("other.zip");
        ZipUtils.zipFiles(app, new ArrayList<>(Arrays.asList(other.getPath())), noSummary.getPath());
        File noDb = external("photos.zip");
        Files.write(photo.toPath(), new byte[]{1});
        ZipUtils.zipFiles(app, new ArrayList<>(Arrays.asList(photo.getPath())), noDb.getPath());

        Activity_database a = open();
        pick(a, contentUri(noSummary));
        // A database without the summary table is refused as not compatible.
        assertEquals(app.getString(R.string.DB_NOT_COMPATIBLE), message(dialog()));
        // A file URI is handled as well as a content URI; a zip with no database file gets its own
        // message.
        pick(a, Uri.fromFile(noDb));
        assertEquals(app.getString(R.string.NO_DB_FILE_FOUND), message(dialog()));
        // Neither refusal touches the current single-session database.
        assertEquals(range(SavedSession.T0, SavedSession.T0, 1), info(a));
        assertEquals(1, rows("summary"));
    }

    @Test
    public void clearEmptiesTheDatabaseAfterConfirmation() throws Exception {
        seedTwoWithPhoto();
        Activity_database a = open();
        clear(a);
        // With no sessions, both the date and the count show dashes.
        assertEquals(app.getString(R.string.DATE) + " : ---\r\n" + app.getString(R.string.no_of_records) + " : ---", info(a));
        assertEquals(0, rows("summary"));
        // Clearing the database also deletes the photo files.
        assertFalse(photo.exists());
    }

    @Test
    public void backupThenRestoreKeepsEveryRow() throws Exception {
        seedTwoWithPhoto();
        // Row counts of the four data tables before the round trip; restore must reproduce each
        // one exactly.
        int[] before = {rows("summary"), rows("workout"), rows("nmea"), rows("placemark")};
        Activity_database a = open();
        File copy = external("gps_records.zip");
        // Copied to external storage, so restore reads the zip from outside the app's folders, as
        // a user pick would.
        Files.copy(backup(a).toPath(), copy.toPath());
        clear(a);
        // Clear shows a further dialog after the confirmation, which is dismissed here.
        ok(dialog());
        pick(a, Uri.fromFile(copy));
        // Confirms the restore question.
        ok(dialog());
        assertArrayEquals(before, new int[]{rows("summary"), rows("workout"), rows("nmea"), rows("placemark")});
        assertTrue(photo.exists());
    }

    @Test
    public void restoreBringsBackRowsStillInTheWriteAheadLog() throws Exception {
        seedTwoWithPhoto();
        Activity_database a = open();
        // A second connection in WAL mode writes a row that stays in workout.db-wal until a
        // checkpoint.
        SQLiteDatabase open = SQLiteDatabase.openDatabase(app.getDatabasePath("workout.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
        open.execSQL("INSERT INTO summary(STARTTIME_MS, COMPLETE) VALUES(" + (SavedSession.T0 + 2 * DAY) + ", 1)");
        File copy = external("gps_records.zip");
        Files.copy(backup(a).toPath(), copy.toPath());     // the new row is only in workout.db-wal
        // The connection is closed only after the copy, so the zipped WAL file is the only place
        // the new row exists.
        open.close();
        clear(a);
        ok(dialog());
        pick(a, Uri.fromFile(copy));
        ok(dialog());
        // Three rows: the two seeded sessions plus the one that existed only in the zipped WAL
        // file.
        assertEquals(3, rows("summary"));
    }
}
