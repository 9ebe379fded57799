/*
 * Checks that SummaryDao keeps every summary field through insert, update and read back by id, by
 * the incomplete lookup and by a raw cursor. Place names are resolved from the place table.
 */
package app.workout.db;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norritec.data.PlaceData;
import com.norritec.data.SummaryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SummaryDaoTest {

    /**
     * Compares every stored field except complete, which is checked apart; doubles use delta 0, so
     * any rounding fails.
     */
    private static void assertFields(SummaryData e, SummaryData a) {
        assertEquals(e.id, a.id);
        assertEquals(e.startTimeMs, a.startTimeMs);
        assertEquals(e.duration, a.duration, 0);
        assertEquals(e.distance, a.distance, 0);
        assertEquals(e.avgSpeed, a.avgSpeed, 0);
        assertEquals(e.elevationGain, a.elevationGain, 0);
        assertEquals(e.elevationLoss, a.elevationLoss, 0);
        assertEquals(e.calorie, a.calorie, 0);
        assertEquals(e.sportType, a.sportType);
        assertEquals(e.gmap, a.gmap);
        assertEquals(e.note, a.note);
        assertEquals(e.gmapL, a.gmapL);
        assertEquals(e.hasNmea, a.hasNmea);
        assertEquals(e.workoutSize, a.workoutSize);
        assertEquals(e.nmeaSize, a.nmeaSize);
        assertEquals(e.placeIdStart, a.placeIdStart);
        assertEquals(e.placeIdEnd, a.placeIdEnd);
    }

    @Test
    public void insertUpdateReadKeepEveryField() {
        Activity ctx = WorkoutDbFixture.upgradedDb();
        PlaceData from = new PlaceData(-1, "Home");
        PlaceData to = new PlaceData(-1, "Office");
        // Saved first so the summary points at real place ids.
        PlaceTable.savePlace(ctx, from);
        PlaceTable.savePlace(ctx, to);

        // a session as the logging service starts it: not complete
        SummaryData s = new SummaryData(1710064800123L);
        // Fractional values and a negative elevation loss catch truncation or sign loss.
        s.duration = 3723.5;
        s.distance = 12.345;
        s.avgSpeed = 11.9;
        s.elevationGain = 120.5;
        s.elevationLoss = -98.25;
        s.calorie = 456.7;
        s.sportType = 3;
        s.gmap = "a.jpg";
        s.note = "It's a note";
        s.gmapL = "a_l.jpg";
        s.hasNmea = true;
        s.workoutSize = 3600;
        s.nmeaSize = 42;
        s.placeIdStart = from.id;
        s.placeIdEnd = to.id;
        // The row id read back is compared with s.id, so the insert must fill it in.
        SummaryDao.insertSummary(ctx, s);

        // The one row not yet complete is returned here.
        SummaryData incomplete = SummaryDao.getIncompleteSummary(ctx);
        assertFields(s, incomplete);
        assertEquals(false, incomplete.complete);

        // update every field and complete it, as WorkoutWriteTask does
        s.startTimeMs = 1710151200456L;
        s.duration = 10.25;
        s.distance = 0.5;
        s.avgSpeed = 180;
        s.elevationGain = 1;
        s.elevationLoss = -2;
        s.calorie = 3;
        s.sportType = 5;
        s.gmap = "b.jpg";
        s.note = "";
        s.gmapL = "b_l.jpg";
        s.hasNmea = false;
        s.workoutSize = 7;
        s.nmeaSize = 0;
        s.placeIdStart = to.id;
        s.placeIdEnd = from.id;
        s.complete = true;
        // Opened the same way as in ActivityTableTest; updateSummary writes through the caller's
        // connection.
        WorkoutDbHelper helper = new WorkoutDbHelper(ctx, "workout.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        SummaryDao.updateSummary(db, s);
        db.close();

        // With no incomplete row left, an object with id -1 comes back.
        assertEquals(-1, SummaryDao.getIncompleteSummary(ctx).id);
        SummaryData byId = SummaryDao.getSummaryById(ctx, s.id);
        assertFields(s, byId);
        assertEquals(true, byId.complete);

        // the history list reads rows through readSummary, which also resolves the place names
        db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM summary", null);
        assertEquals(1, c.getCount());
        // readSummary reads the row at the given cursor position, here 0.
        SummaryData row = SummaryDao.readSummary(ctx, c, 0);
        // STARTTIME has to match the text made from the updated start time.
        assertEquals(s.getStartTimeString(), c.getString(c.getColumnIndex("STARTTIME")));
        c.close();
        db.close();
        assertFields(s, row);
        // The update swapped the places, so start is Office and end Home.
        assertEquals("Office", row.startPlaceName);
        assertEquals("Home", row.endPlaceName);
    }
}
