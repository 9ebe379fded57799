/*
 * Covers the summary editor in both ways it is reached. The first test goes from the details
 * screen's edit button to the editor and sets note, sport type, origin and destination. It then
 * presses done, feeds the editor's result back to the details screen, and checks both the
 * displayed labels and the stored summary. The second test checks that values typed or chosen in
 * the editor survive the editor being stopped and restarted around a visit to the places screen.
 */
package com.norritec.act_history_edit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.workout.db.ActivityTable;
import app.workout.db.PlaceTable;
import app.workout.db.SummaryDao;

import com.norritec.act_history.HistorySeed;
import com.norritec.act_history.activity_historyDetails_tab;
import com.norritec.data.ActivityTypeData;
import com.norritec.data.PlaceData;
import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Activity_history_editTest {
    Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Reads a details label as plain text for comparison.
     */
    String text(activity_historyDetails_tab d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void doneSavesNoteSportTypeOriginAndDestinationAndDetailsShowThem() {
        HistorySeed.createDb(ctx);
        ActivityTypeData run = new ActivityTypeData(-1, "Run");
        // The test later compares run.id, home.id and office.id with the stored fields, so it
        // relies on these calls filling in the ids of the objects passed in.
        ActivityTable.addActivityType(ctx, run);
        PlaceData home = new PlaceData(-1, "Home"), office = new PlaceData(-1, "Office");
        PlaceTable.savePlace(ctx, home);
        PlaceTable.savePlace(ctx, office);
        int id = HistorySeed.save(ctx, HistorySeed.time(2023, 4, 1), 240, 0.4, -1, 3).getId();

        // Position 0 of the history list is the only summary saved above.
        activity_historyDetails_tab d = Robolectric.buildActivity(activity_historyDetails_tab.class, HistorySeed.detailsIntent(ctx, 0)).setup().get();
        // Idling with an always-true condition just drains pending main-looper work, so the
        // details views are filled before the button is clicked.
        HistorySeed.idleUntil(() -> true);
        d.findViewById(R.id.ibtn_history_eidt).performClick();
        // The editor is built from the exact intent the details screen started, so it receives
        // whatever extras the app passes.
        Intent toEditor = shadowOf(d).getNextStartedActivity();
        Activity_history_edit e = Robolectric.buildActivity(Activity_history_edit.class, toEditor).setup().get();
        ((EditText) e.findViewById(R.id.et_note)).setText("hilly");
        HistorySeed.select((Spinner) e.findViewById(R.id.spinner_activity), "Run");
        HistorySeed.select((Spinner) e.findViewById(R.id.spinnner_origin), "Home");
        HistorySeed.select((Spinner) e.findViewById(R.id.spinnner_dest), "Office");
        shadowOf(e).clickMenuItem(R.id.menu_done);
        // The editor's result code and intent are delivered to the details screen as if the editor
        // had returned, and the idle after it lets the labels redraw.
        shadowOf(d).receiveResult(toEditor, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        HistorySeed.idleUntil(() -> true);

        assertEquals("hilly", text(d, R.id.tv_note));
        assertEquals("Run", text(d, R.id.tv_activity_type));
        assertEquals("Home", text(d, R.id.tv_loc_start));
        assertEquals("Office", text(d, R.id.tv_loc_finish));
        SummaryData stored = SummaryDao.getSummaryById(ctx, id);
        assertEquals("hilly", stored.note);
        assertEquals(run.id, stored.sportType);
        assertEquals(home.id, stored.placeIdStart);
        assertEquals(office.id, stored.placeIdEnd);
    }

    @Test
    public void choicesSurviveAVisitToThePlacesScreen() {
        HistorySeed.createDb(ctx);
        ActivityTable.addActivityType(ctx, new ActivityTypeData(-1, "Run"));
        PlaceTable.savePlace(ctx, new PlaceData(-1, "Home"));
        SummaryData s = HistorySeed.save(ctx, HistorySeed.time(2023, 4, 1), 240, 0.4, -1, 3);
        // Here the editor is opened directly, with the summary under the same "Summary" extra the
        // other screen tests use.
        ActivityController<Activity_history_edit> c = Robolectric.buildActivity(Activity_history_edit.class, new Intent(ctx, Activity_history_edit.class).putExtra("Summary", s)).setup();
        Activity_history_edit e = c.get();
        ((EditText) e.findViewById(R.id.et_note)).setText("hilly");
        HistorySeed.select((Spinner) e.findViewById(R.id.spinner_activity), "Run");
        HistorySeed.select((Spinner) e.findViewById(R.id.spinnner_origin), "Home");
        // The places button starts another activity; the lifecycle calls below take the editor
        // through being hidden and shown again.
        e.findViewById(R.id.btn_location_modify).performClick();
        // Restart, start and resume is the path an activity takes when the user comes back to it;
        // the assertions check that this return does not reset the note or the selections.
        c.pause().stop().restart().start().resume();
        assertEquals("hilly", ((EditText) e.findViewById(R.id.et_note)).getText().toString());
        assertEquals("Run", ((Spinner) e.findViewById(R.id.spinner_activity)).getSelectedItem());
        assertEquals("Home", ((Spinner) e.findViewById(R.id.spinnner_origin)).getSelectedItem());
    }
}
