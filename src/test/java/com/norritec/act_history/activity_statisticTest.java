/*
 * Tests the monthly statistics screen, reached through the history screen's bar chart button. The
 * checks cover its twelve per-month values in values and the totals it shows. year comes from the
 * current calendar, so the seeded dates fall in the year the screen opens on. One test first saves
 * a sport filter through FilterData so the statistics follow it. The other saves no filter and
 * checks monthly sums, year bounds and the leaving out of sessions whose complete flag is false.
 */
package com.norritec.act_history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import app.workout.db.ActivityTable;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.DistanceFormat;
import com.norritec.data.FilterData;
import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class activity_statisticTest {
    Context ctx = RuntimeEnvironment.getApplication();
    int year = Calendar.getInstance().get(Calendar.YEAR);
    ActivityTypeData run = new ActivityTypeData(-1, "Run");

    @Before
    public void seed() {
        HistorySeed.createDb(ctx);
        ActivityTable.addActivityType(ctx, run);
    }

    /** The history screen's bar chart button opens the statistics with its filter. */
    activity_statistic openFromHistory() {
        activity_history h = Robolectric.buildActivity(activity_history.class, new Intent(ctx, activity_history.class)).setup().get();
        h.findViewById(R.id.btn_barchart).performClick();
        // The statistics screen is built from the intent the bar chart button started, so it gets
        // whatever filter the history screen passes on.
        return Robolectric.buildActivity(activity_statistic.class, shadowOf(h).getNextStartedActivity()).setup().get();
    }

    String text(activity_statistic a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void monthlyBarsForFilteredSessionsWithPreviousAndNextYear() {
        HistorySeed.save(ctx, HistorySeed.time(year, 1, 15), 3600, 5.0, (int) run.id, 3);
        HistorySeed.save(ctx, HistorySeed.time(year, 3, 10), 1800, 10.0, -1, 3);
        HistorySeed.save(ctx, HistorySeed.time(year - 1, 6, 1), 7200, 3.0, (int) run.id, 3);
        FilterData filter = new FilterData(ctx);
        filter.filterEnabled = true;
        // With date off and sport set to Run, the Run session of 15 January counts (values[0] =
        // 5.0), while the untyped 10 March session does not (values[2] = 0).
        filter.filterOn[FilterData.indexDate] = false;
        filter.filterOn[FilterData.indexSport] = true;
        filter.sportType = run.id;
        filter.save(ctx);

        activity_statistic a = openFromHistory();
        assertEquals(String.valueOf(year), text(a, R.id.tv_year));
        assertEquals(12, a.values.size());
        assertEquals(5.0f, a.values.get(0), 1e-4);
        assertEquals(0.0f, a.values.get(2), 1e-4);
        assertEquals(DistanceFormat.formatDistance(ctx, 5.0, true), text(a, R.id.tv_distance));

        // Switching to duration makes values hold hours: 3600 s gives 1.0 in January, and in the
        // previous year 7200 s gives 2.0 in June, at index 5.
        a.findViewById(R.id.ll_duration).performClick();
        assertEquals(1.0f, a.values.get(0), 1e-4);
        a.findViewById(R.id.btn_dec_year).performClick();
        assertEquals(String.valueOf(year - 1), text(a, R.id.tv_year));
        assertEquals(2.0f, a.values.get(5), 1e-4);
        assertEquals(DistanceFormat.formatDuration(7200), text(a, R.id.tv_duration_value));
        a.findViewById(R.id.btn_inc_year).performClick();
        assertEquals(String.valueOf(year), text(a, R.id.tv_year));
        assertEquals(1.0f, a.values.get(0), 1e-4);
    }

    @Test
    public void monthlyTotalsSumEachMonthOfTheYearAndLeaveOutUnfinishedSessions() {
        // February gets 1.5 + 2.5 = 4.0 and December gets 7.0. The next year's 9.0 and the
        // unfinished 4.0 stay out, so the total is 11.0.
        HistorySeed.save(ctx, HistorySeed.time(year, 2, 1), 600, 1.5, -1, 2);
        HistorySeed.save(ctx, HistorySeed.time(year, 2, 28), 600, 2.5, -1, 2);
        HistorySeed.save(ctx, HistorySeed.time(year, 12, 31), 600, 7.0, -1, 2);
        HistorySeed.save(ctx, HistorySeed.time(year + 1, 1, 1), 600, 9.0, -1, 2);
        SummaryData unfinished = HistorySeed.save(ctx, HistorySeed.time(year, 2, 10), 600, 4.0, -1, 2);
        // The cleared complete flag reaches the database only through updateSummary on a directly
        // opened database.
        unfinished.complete = false;
        android.database.sqlite.SQLiteDatabase db = new app.workout.db.WorkoutDbHelper(ctx, "workout.db", null, 1).getWritableDatabase();
        app.workout.db.SummaryDao.updateSummary(db, unfinished);
        db.close();

        activity_statistic a = openFromHistory();
        float[] expected = {0, 4.0f, 0, 0, 0, 0, 0, 0, 0, 0, 0, 7.0f};
        for (int m = 0; m < 12; m++)
            assertEquals("month " + (m + 1), expected[m], a.values.get(m), 1e-4);
        assertEquals(DistanceFormat.formatDistance(ctx, 11.0, true), text(a, R.id.tv_distance));
    }
}
