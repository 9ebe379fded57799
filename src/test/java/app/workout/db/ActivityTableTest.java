/*
 * Runs add, rename, lookup and duplicate checks of activity types against a database built by
 * WorkoutDbFixture, through both the context and the open-connection entry points.
 */
package app.workout.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.data.ActivityTypeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTableTest {

    @Test
    public void sportTypeAddRenameAndDuplicate() {
        Activity ctx = WorkoutDbFixture.upgradedDb();
        // The upgrade seeds six types.
        assertEquals(6, ActivityTable.getActivityTypes(ctx).size());

        // The apostrophes check that names are quoted safely in SQL.
        ActivityTypeData rowing = new ActivityTypeData(-1, "Rock 'n' row");
        // The returned id is also written back into rowing.id.
        long id = ActivityTable.addActivityType(ctx, rowing);
        assertNotEquals(-1, id);
        assertEquals(id, rowing.id);
        // The same name again is refused with -1 and no row is added, so the count is 7.
        assertEquals(-1, ActivityTable.addActivityType(ctx, new ActivityTypeData(-1, "Rock 'n' row")));
        assertEquals(7, ActivityTable.getActivityTypes(ctx).size());

        rowing.name = "Rowing";
        ActivityTable.updateActivityType(ctx, rowing);
        // Rename keeps the id.
        assertEquals("Rowing", ActivityTable.getActivityType(ctx, (int) id));
        // An unknown id yields an empty string, not null.
        assertEquals("", ActivityTable.getActivityType(ctx, 999));

        // the save task finds an existing type by name, adds a new one, and stores nothing for ""
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        // getOrAddActivityType works on the caller's connection, which is closed once after all
        // three calls.
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(id, ActivityTable.getOrAddActivityType(ctx, db, "Rowing"));
        long sailing = ActivityTable.getOrAddActivityType(ctx, db, "Sailing");
        assertEquals(-1, ActivityTable.getOrAddActivityType(ctx, db, ""));
        db.close();
        assertEquals("Sailing", ActivityTable.getActivityType(ctx, (int) sailing));
        // Six seeded plus Rowing and Sailing gives 8; the empty name added nothing.
        assertEquals(8, ActivityTable.getActivityTypes(ctx).size());
    }
}
