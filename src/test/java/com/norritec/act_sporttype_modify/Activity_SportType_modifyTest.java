/*
 * Exercises the sport type list reached from the summary editor's sport type button. Each test
 * seeds a fresh database and a summary. open follows the editor's button, builds the list screen
 * from the started intent, and stores its ListView in lv for the pos helper. The tests add, rename
 * and delete a type. They also check that a duplicate name, and deleting a type a summary uses,
 * are refused, judging both list positions and the stored table.
 */
package com.norritec.act_sporttype_modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.workout.db.ActivityTable;

import com.norritec.act_history.HistorySeed;
import com.norritec.act_history_edit.Activity_history_edit;
import com.norritec.data.ActivityTypeData;
import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Activity_SportType_modifyTest {
    Context ctx = RuntimeEnvironment.getApplication();
    SummaryData s;
    /**
     * Set by open and read by pos, so open must run before pos is used.
     */
    ListView lv;

    @Before
    public void seed() {
        HistorySeed.createDb(ctx);
        s = HistorySeed.save(ctx, HistorySeed.time(2023, 4, 1), 240, 0.4, -1, 3);
    }

    /** The editor's sport type button opens the screen. */
    Activity_SportType_modify open() {
        Intent toEditor = new Intent(ctx, Activity_history_edit.class).putExtra("Summary", s);
        Activity_history_edit e = Robolectric.buildActivity(Activity_history_edit.class, toEditor).setup().get();
        e.findViewById(R.id.btn_activity_modify).performClick();
        Activity_SportType_modify a = Robolectric.buildActivity(Activity_SportType_modify.class, shadowOf(e).getNextStartedActivity()).setup().get();
        lv = a.findViewById(R.id.lv);
        return a;
    }

    void enter(String name) {
        AlertDialog d = HistorySeed.latestDialog();
        ((EditText) d.findViewById(R.id.et_sporttype)).setText(name);
        HistorySeed.ok(d);
    }

    /** List position of the type shown as name, -1 if none. */
    int pos(String name) {
        // Positions are looked up by name, so the tests assume nothing about other entries in the
        // list.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((ActivityTypeData) lv.getAdapter().getItem(i)).name.equals(name)) return i;
        return -1;
    }

    /**
     * Counts stored types with the given name: a duplicate would show as 2, and a rename as 0 for
     * the old name.
     */
    int stored(String name) {
        int n = 0;
        for (ActivityTypeData t : ActivityTable.getActivityTypes(ctx)) if (t.name.equals(name)) n++;
        return n;
    }

    @Test
    public void addRenameAndDeleteSportType() {
        Activity_SportType_modify a = open();
        shadowOf(a).clickMenuItem(R.id.menu_add);
        // Adding Yoga must put it in the list and store it exactly once.
        enter("Yoga");
        assertTrue(pos("Yoga") >= 0);
        assertEquals(1, stored("Yoga"));

        // Tapping the row opens the rename dialog; afterwards only Pilates exists, in the list and
        // in the table.
        shadowOf(lv).performItemClick(pos("Yoga"));
        enter("Pilates");
        assertEquals(-1, pos("Yoga"));
        assertEquals(0, stored("Yoga"));
        assertEquals(1, stored("Pilates"));

        // A long click asks for confirmation, and OK removes the type from both the list and the
        // table.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos("Pilates"), 0);
        HistorySeed.ok(HistorySeed.latestDialog());
        assertEquals(-1, pos("Pilates"));
        assertEquals(0, stored("Pilates"));
    }

    @Test
    public void duplicateAndTypeInUseAreRefused() {
        ActivityTypeData yoga = new ActivityTypeData(-1, "Yoga");
        ActivityTable.addActivityType(ctx, yoga);
        // The summary's sportType is an int, so the type's id is cast before saving; this makes
        // Yoga in use.
        s.sportType = (int) yoga.id;
        HistorySeed.update(ctx, s);
        Activity_SportType_modify a = open();
        // The count before the refused add, compared again after it.
        int count = lv.getAdapter().getCount();

        shadowOf(a).clickMenuItem(R.id.menu_add);
        enter("Yoga");
        assertEquals(ctx.getString(R.string.ITEM_EXIST), HistorySeed.latestMessage());
        assertEquals(count, lv.getAdapter().getCount());
        assertEquals(1, stored("Yoga"));

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos("Yoga"), 0);
        assertTrue(HistorySeed.latestMessage().startsWith(ctx.getString(R.string.ITEM_IN_USE)));
        HistorySeed.ok(HistorySeed.latestDialog());
        assertEquals(1, stored("Yoga"));
    }
}
