/*
 * Exercises the places list reached from the summary editor's places button. A fresh database and
 * one summary are seeded before each test. open follows the editor's button to get the intent the
 * app really uses, enter answers the name dialog, and names reads the stored places back. The
 * tests add, rename and delete a place. They also check that a duplicate name, a rename onto an
 * existing name, and deleting a place a summary refers to are each refused with their message.
 */
package com.norritec.act_location_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.workout.db.PlaceTable;

import com.norritec.act_history.HistorySeed;
import com.norritec.act_history_edit.Activity_history_edit;
import com.norritec.data.PlaceData;
import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Activity_location_editTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The seeded summary; one test points its destination at a place to make that place in use.
     */
    SummaryData s;

    @Before
    public void seed() {
        HistorySeed.createDb(ctx);
        s = HistorySeed.save(ctx, HistorySeed.time(2023, 4, 1), 240, 0.4, -1, 3);
    }

    /** The editor's places button opens the screen. */
    Activity_location_edit open() {
        Intent toEditor = new Intent(ctx, Activity_history_edit.class).putExtra("Summary", s);
        Activity_history_edit e = Robolectric.buildActivity(Activity_history_edit.class, toEditor).setup().get();
        e.findViewById(R.id.btn_location_modify).performClick();
        return Robolectric.buildActivity(Activity_location_edit.class, shadowOf(e).getNextStartedActivity()).setup().get();
    }

    void enter(String name) {
        AlertDialog d = HistorySeed.latestDialog();
        ((EditText) d.findViewById(R.id.et_place)).setText(name);
        HistorySeed.ok(d);
    }

    String names() {
        StringBuilder sb = new StringBuilder();
        // Each name is followed by a semicolon, so an empty table gives an empty string and two
        // places give "Home;Pool;".
        for (PlaceData p : PlaceTable.getAllPlaces(ctx)) sb.append(p.name).append(';');
        return sb.toString();
    }

    @Test
    public void addRenameAndDeletePlace() {
        Activity_location_edit a = open();
        ListView lv = a.findViewById(R.id.lv);
        shadowOf(a).clickMenuItem(R.id.menu_add);
        enter("Gym");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Gym;", names());

        // A tap on a row opens the same name dialog, this time renaming that place.
        shadowOf(lv).performItemClick(0);
        enter("Pool");
        assertEquals("Pool;", names());

        // The long-click listener is called directly; the delete only happens once the
        // confirmation dialog is OK'd on the next line.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        HistorySeed.ok(HistorySeed.latestDialog());
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals("", names());
    }

    @Test
    public void duplicateNameAndPlaceInUseAreRefused() {
        PlaceData home = new PlaceData(-1, "Home");
        PlaceTable.savePlace(ctx, home);
        // Pointing the summary's destination at Home is what makes Home in use.
        s.placeIdEnd = home.id;
        HistorySeed.update(ctx, s);
        Activity_location_edit a = open();
        ListView lv = a.findViewById(R.id.lv);

        shadowOf(a).clickMenuItem(R.id.menu_add);
        enter("Home");
        assertEquals(ctx.getString(R.string.ITEM_EXIST), HistorySeed.latestMessage());
        // The refused add leaves both the list and the table holding only Home.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Home;", names());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        // Only the prefix is compared because more text follows the in-use message; after OK the
        // place is still stored.
        assertTrue(HistorySeed.latestMessage().startsWith(ctx.getString(R.string.ITEM_IN_USE)));
        HistorySeed.ok(HistorySeed.latestDialog());
        assertEquals("Home;", names());
    }

    @Test
    public void renameToAnExistingNameIsRefused() {
        PlaceTable.savePlace(ctx, new PlaceData(-1, "Home"));
        PlaceTable.savePlace(ctx, new PlaceData(-1, "Pool"));
        Activity_location_edit a = open();
        ListView lv = a.findViewById(R.id.lv);
        // Row 1 is Pool, as the later check on item 1 confirms. The rename onto Home is refused
        // and the row keeps its name.
        shadowOf(lv).performItemClick(1);
        enter("Home");
        assertEquals(ctx.getString(R.string.ITEM_EXIST), HistorySeed.latestMessage());
        assertEquals("Pool", ((PlaceData) lv.getAdapter().getItem(1)).name);
        assertEquals("Home;Pool;", names());
    }
}
