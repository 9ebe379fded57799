/*
 * Tests Activity_developer, opened the way a user reaches it, through the About screen's
 * current-HHMM password. Its buttons back up, delete and restore workout.db through file-manager
 * requests. Others copy photos and session_tmp.db to the share path and generate sample records.
 * pick() checks the request code and TYPE extra the screen sends, then feeds back a RESULT_OK with
 * a FILENAME as the file manager would. createDb builds the migrated and seeded database that the
 * record generators need.
 */
package com.norritec.act_about;

import com.norritec.act_history.HistorySeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.CheckBox;

import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.workout.db.DbMigrations;
import app.workout.db.DbUtils;
import app.workout.db.WorkoutDbHelper;

@RunWith(RobolectricTestRunner.class)
public class Activity_developerTest {
    Activity_developer dev;
    Myapp app;

    @Before
    public void openThroughAbout() {
        // External storage is reported as mounted before any screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity_about about = Robolectric.buildActivity(Activity_about.class, new Intent()).setup().get();
        Intent it = Activity_aboutTest.enterCurrentPassword(about, "");
        dev = Robolectric.buildActivity(Activity_developer.class, it).setup().get();
        app = (Myapp) dev.getApplication();
    }

    // workout.db as MainActivity's DbMigrationTask and DbOptimizeTask leave it
    static void createDb(Context ctx) {
        // Migrations run first and HistorySeed then adds its data to the migrated schema.
        DbMigrations.runAllMigrations(ctx, false);
        HistorySeed.createDb(ctx);
    }

    private boolean dbHasMarker() {
        return DbUtils.listTables(dev, "workout.db").contains("saved");
    }

    // clicks the button, checks the file manager is asked as expected and answers it with path
    private void pick(int button, int requestCode, int type, String path) {
        dev.findViewById(button).performClick();
        ShadowActivity.IntentForResult r = shadowOf(dev).getNextStartedActivityForResult();
        assertEquals(fileManager_activity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        assertEquals(type, r.intent.getIntExtra("TYPE", -1));
        // Delivers the chosen path as the file manager's result, reaching the screen's result
        // handling directly.
        shadowOf(dev).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("FILENAME", path));
    }

    @Test
    public void backupDeleteAndRestoreTheDatabaseThroughTheFileManager() {
        WorkoutDbHelper h = new WorkoutDbHelper(dev, "workout.db", null, 1);
        h.getWritableDatabase().execSQL("CREATE TABLE saved(x)");
        h.close();
        String backup = app.getSharePath() + "/backup.db";

        // Backup asks with request code 1002 and TYPE 1, restore with 1000 and TYPE 2; both reuse
        // the same file.
        pick(R.id.btn_backup_db, 1002, 1, backup);
        assertTrue(new File(backup).length() > 0);

        dev.findViewById(R.id.btn_delete_db).performClick();
        // Delete needs no picker, and the marker table is gone afterwards.
        assertFalse(dbHasMarker());

        pick(R.id.btn_restore_db, 1000, 2, backup);
        // Restoring the backup brings the marker table back.
        assertTrue(dbHasMarker());
    }

    @Test
    public void photosSessionTmpCopyAndSampleRecords() throws Exception {
        File photo = new File(dev.getFilesDir(), "p.jpg");
        assertTrue(photo.createNewFile());
        File shared = new File(app.getSharePath(), "p.jpg");

        // Copy to the share path, delete the local photo, then copy it back from the picked file.
        dev.findViewById(R.id.btn_copy_temp_photo).performClick();
        assertTrue(shared.exists());
        dev.findViewById(R.id.btn_del_photo).performClick();
        assertFalse(photo.exists());
        pick(R.id.btn_copy_SD_photo, 1001, 2, shared.getAbsolutePath());
        assertTrue(photo.exists());

        SQLiteDatabase.openOrCreateDatabase(dev.getDatabasePath("session_tmp.db"), null).close();
        dev.findViewById(R.id.btn_copy_tmp_db).performClick();
        assertTrue(new File(app.getSharePath(), "session_tmp.db").exists());

        createDb(dev);
        dev.findViewById(R.id.btn_gen_record).performClick();
        // The second click replaces the incomplete record, so there is still one incomplete
        // summary holding 150 points.
        dev.findViewById(R.id.btn_gen_record).performClick();     // replaces the incomplete one
        assertEquals(1, DbUtils.countRows(dev, "workout.db", "summary", "COMPLETE=0"));
        assertEquals(150, DbUtils.countRows(dev, "workout.db", "workout", "summary_id IN (SELECT ID FROM summary WHERE COMPLETE=0)"));
        ((CheckBox) dev.findViewById(R.id.cb_complete_rec)).setChecked(true);
        dev.findViewById(R.id.btn_gen_record).performClick();
        // With the checkbox on, a completed summary is written with 150 points and a positive
        // distance, along with two placemarks.
        assertEquals(1, DbUtils.countRows(dev, "workout.db", "summary", "COMPLETE=1 AND WORKOUT_SIZE=150 AND DISTANCE>0"));
        assertEquals(2, DbUtils.countRows(dev, "workout.db", "placemark", "summary_id IN (SELECT ID FROM summary WHERE COMPLETE=1)"));
    }

    @Test
    public void record9000StoresAllItsPoints() {
        createDb(dev);
        dev.findViewById(R.id.btn_gen_record9000).performClick();
        // All 9000 generated points are stored under the incomplete summary.
        assertEquals(9000, DbUtils.countRows(dev, "workout.db", "workout", "summary_id IN (SELECT ID FROM summary WHERE COMPLETE=0)"));
    }
}
