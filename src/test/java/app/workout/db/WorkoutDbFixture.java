/*
 * Builds workout.db at version 7 inside a bare Robolectric activity by creating the extra tables
 * and running both upgrade tasks inline, then returns that activity as the context for database
 * calls.
 */
package app.workout.db;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import app.dialog2.DbMigrationTask;
import app.dialog2.DbOptimizeTask;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * workout.db at version 7, made by the same calls MainActivity makes on resume (tasks run inline).
 */
public final class WorkoutDbFixture {
    public static Activity upgradedDb() {
        // Background work runs inline; posted results wait for the idle() below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog pd = new ProgressDialog(a);
        // The extra tables are created before the migration runs.
        DbMigrations.ensureExtraTables(a);
        PhotoNameTable.createTable(a);
        DbMigrationTask migration = new DbMigrationTask(a, a, pd);
        // An empty listener; here the optimize task is started directly, not from this listener.
        migration.setOnCompleteListener((r, c) -> { });
        migration.execute("");
        DbOptimizeTask optimize = new DbOptimizeTask(a, a, pd, false, false, false);
        optimize.setOnCompleteListener((r, c) -> { });
        optimize.execute("");
        // Delivers both tasks' posted results before the database is used.
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the executor override so it does not outlive the fixture.
        ShadowPausedAsyncTask.reset();
        return a;
    }
}
