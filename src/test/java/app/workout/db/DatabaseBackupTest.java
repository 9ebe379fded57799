/*
 * Runs restore, delete and backup in DatabaseBackup against a real workout.db file and checks the
 * rows left behind and the dialog shown.
 */
package app.workout.db;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.TextView;

import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.GeneralUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseBackupTest {

    /**
     * On a device workout.db runs in write-ahead-log mode; a connection still open (a leaked one, or
     * another screen's) keeps newer rows in workout.db-wal. Restoring or clearing must not bring
     * those rows back.
     */
    @Test
    public void restoreAndDeleteIgnoreTheOldWriteAheadLog() {
        // DatabaseBackup runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity ctx = WorkoutDbFixture.upgradedDb();
        File db = ctx.getDatabasePath("workout.db");
        SummaryDao.insertSummary(ctx, new SummaryData(1000L));
        File backup = new File(ctx.getFilesDir(), "backup.db");
        // The backup holds exactly one summary row.
        GeneralUtils.copyFile(db, backup);

        // Step 0 checks restore, step 1 checks delete; each opens its own WAL connection first.
        for (int step = 0; step < 2; step++) {
            SQLiteDatabase open = SQLiteDatabase.openDatabase(db.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            // This row reaches only workout.db-wal, so the open connection sees 2 rows.
            open.execSQL("INSERT INTO summary(STARTTIME_MS, COMPLETE) VALUES(2000, 1)");
            try {
                if (step == 0) {
                    // Restore returns 0 on success; a count of 1 means only the backup's row is
                    // back and the WAL row was not replayed.
                    assertEquals(0, DatabaseBackup.restoreDatabase(ctx, backup.getPath(), false));
                    assertEquals(1, DbUtils.countRows(ctx, "workout.db", "summary", "id>0"));
                } else {
                    // After delete, no summary row may remain, the WAL row included.
                    DatabaseBackup.deleteDatabase(ctx, true);
                    assertEquals(0, DbUtils.countRows(ctx, "workout.db", "summary", "id>0"));
                }
            } finally {
                // Closed in finally so a failed assertion still releases the connection before the
                // next step.
                open.close();
            }
        }
    }

    /**
     * A copy that fails keeps the current database on restore, and a backup of several databases
     * where only the first copy fails is reported as failed.
     */
    @Test
    public void failedCopiesKeepTheDatabaseAndAreReported() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity ctx = WorkoutDbFixture.upgradedDb();
        SummaryDao.insertSummary(ctx, new SummaryData(1000L));
        File unreadable = new File(ctx.getFilesDir(), "folder.db");
        // A folder named like a database file cannot be copied as one.
        unreadable.mkdirs();
        // Restore reports -1 and the current database keeps its single row.
        assertEquals(-1, DatabaseBackup.restoreDatabase(ctx, unreadable.getPath(), false));
        assertEquals(1, DbUtils.countRows(ctx, "workout.db", "summary", "id>0"));

        // missing.db does not exist, so the first of the two copies fails while the second
        // succeeds.
        DatabaseBackup.backupDatabase(ctx, ctx, new String[]{"missing.db", "workout.db"},
                new String[]{new File(ctx.getFilesDir(), "a.db").getPath(), new File(ctx.getFilesDir(), "b.db").getPath()});
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // One failed copy is enough for the failure message.
        assertEquals(ctx.getString(R.string.FAIL_TO_BACKUP), ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
    }
}
