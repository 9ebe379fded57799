/*
 * Checks that PlaceTable stores, lists, renames and looks up places by name and refuses empty or
 * duplicate names.
 */
package app.workout.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.norritec.data.PlaceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaceTableTest {

    /**
     * Joins names with ';' in list order, e.g. "Airport;Park;".
     */
    private static String names(ArrayList<PlaceData> list) {
        StringBuilder b = new StringBuilder();
        for (PlaceData p : list) b.append(p.name).append(';');
        return b.toString();
    }

    @Test
    public void addRenameAndDuplicate() {
        Activity ctx = WorkoutDbFixture.upgradedDb();
        PlaceData park = new PlaceData(-1, "Park");
        // A new place gets its id both as the return value and in park.id.
        long id = PlaceTable.savePlace(ctx, park);
        assertNotEquals(-1, id);
        assertEquals(id, park.id);
        PlaceTable.savePlace(ctx, new PlaceData(-1, "Airport"));

        // duplicate: -1 (the editor shows ITEM_EXIST), the existing id is handed back for the save task
        PlaceData again = new PlaceData(-1, "Park");
        assertEquals(-1, PlaceTable.savePlace(ctx, again));
        assertEquals(id, again.id);
        // empty name: nothing stored
        assertEquals(-1, PlaceTable.savePlace(ctx, new PlaceData(-1, "")));
        // Airport is listed first though saved second, so the list is not in insert order.
        assertEquals("Airport;Park;", names(PlaceTable.getAllPlaces(ctx)));

        // rename keeps the id
        park.name = "O'Hare park";
        // Saving a place that already has an id renames it and returns the same id.
        assertEquals(id, PlaceTable.savePlace(ctx, park));
        assertEquals("O'Hare park", PlaceTable.getPlaceName(ctx, id));
        assertEquals(id, PlaceTable.findPlaceId(ctx, "O'Hare park"));
        // The old name no longer matches anything.
        assertEquals(-1, PlaceTable.findPlaceId(ctx, "Park"));
        assertEquals("Airport;O'Hare park;", names(PlaceTable.getAllPlaces(ctx)));
    }
}
