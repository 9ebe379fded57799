/*
 * Checks that PlacemarkTable adds placemarks once, updates only stored ones and reads them back
 * whole, with each query clause passed as a string.
 */
package app.workout.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.norritec.data.PlacemarkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlacemarkTableTest {

    @Test
    public void addThenRenameOnlyStoredPlacemarks() {
        Activity ctx = WorkoutDbFixture.upgradedDb();
        // The arguments are latitude, longitude and altitude, as the read-back below confirms.
        PlacemarkData pm = new PlacemarkData(22.28, 114.16, 35.5);
        pm.summaryId = 4;
        pm.name = "Peak";
        // Adding writes the new row id into pm.placemarkId.
        PlacemarkTable.addPlacemarkToFile(ctx, "workout.db", pm);
        assertNotEquals(-1, pm.placemarkId);
        // a stored placemark is not added twice
        assertFalse(PlacemarkTable.addPlacemarkToFile(ctx, "workout.db", pm));
        PlacemarkData other = new PlacemarkData(1, 2, 3);
        other.summaryId = 5;
        PlacemarkTable.addPlacemarkToFile(ctx, "workout.db", other);

        pm.name = "Victoria Peak";
        // Renames the stored row found by pm.placemarkId.
        PlacemarkTable.updatePlacemarkInFile(ctx, "workout.db", pm);
        // an unstored placemark cannot be updated
        assertFalse(PlacemarkTable.updatePlacemarkInFile(ctx, "workout.db", new PlacemarkData(0, 0, 0)));

        // The clause carries its own "where" keyword; the other three clauses are empty.
        ArrayList<PlacemarkData> list = PlacemarkTable.queryPlacemarksFromFile(ctx, "workout.db", "where summary_id=4", "", "", "");
        assertEquals(1, list.size());
        PlacemarkData read = list.get(0);
        assertEquals(pm.placemarkId, read.placemarkId);
        assertEquals(4, read.summaryId);
        assertEquals(22.28, read.lat, 0);
        assertEquals(114.16, read.lng, 0);
        assertEquals(35.5, read.alt, 0);
        assertEquals("Victoria Peak", read.name);
        // Empty clauses return both placemarks.
        assertEquals(2, PlacemarkTable.queryPlacemarksFromFile(ctx, "workout.db", "", "", "", "").size());
        // null clauses, as the javadoc allows, mean no clause
        assertEquals(2, PlacemarkTable.queryPlacemarksFromFile(ctx, "workout.db", null, null, null, null).size());
    }
}
