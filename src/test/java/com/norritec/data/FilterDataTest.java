/*
 * Checks the SQL condition FilterData builds, run against real rows. Sessions are inserted on days
 * in March 2024, each with its day of month as its distance. listed runs the history query with
 * the clause including its "where" keyword and returns the days in the order the query yields. The
 * date, sport and note filters are switched on in turn, and the same clause without "where" is
 * passed to the monthly totals query.
 */
package com.norritec.data;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.workout.db.PlaceTable;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FilterDataTest {
    private Activity ctx;

    private static long time(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Clearing first zeroes seconds and milliseconds, so each time is exact to the minute in
        // the default time zone.
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    private void session(long start, int sport, String note, boolean complete) {
        SummaryData s = new SummaryData(start);
        s.sportType = sport;
        s.note = note;
        // Using the day as distance lets the monthly total show which sessions were counted.
        s.distance = day(start);
        s.complete = complete;
        SummaryDao.insertSummary(ctx, s);
    }

    private static int day(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** days of the sessions the history list shows for this filter, newest first */
    private String listed(FilterData f) {
        StringBuilder b = new StringBuilder();
        ArrayList<SummaryData> list = SummaryDao.querySummaries(ctx, f.buildWhereClause(true), "", "", "");
        for (SummaryData s : list) b.append(day(s.startTimeMs)).append(' ');
        return b.toString().trim();
    }

    @Test
    public void whereClauseSelectsTheFilteredCompleteSessions() {
        ctx = WorkoutDbFixture.upgradedDb();
        session(time(10, 10, 0), 2, "Morning run", true);
        session(time(11, 0, 0), -1, "", true);
        session(time(12, 23, 30), -1, "O'Brien's loop", true);
        session(time(12, 12, 0), 2, "", false);         // still being logged: never listed
        session(time(15, 8, 0), 2, "", true);

        FilterData f = new FilterData(ctx);
        assertEquals("15 12 11 10", listed(f));          // filter off

        f.filterEnabled = true;
        f.startTime = time(12, 18, 0);                   // whole days from start to end
        f.endTime = time(11, 6, 0);
        // The end was set before the start; ensureOrder puts them in order. Whole days 11 to 12
        // then include both the 23:30 session and the one at midnight.
        f.ensureOrder();
        assertEquals("12 11", listed(f));

        f.filterOn[FilterData.indexDate] = false;
        f.filterOn[FilterData.indexSport] = true;
        f.sportType = 2;
        // The incomplete sport-2 session on day 12 stays out, leaving days 15 and 10.
        assertEquals("15 10", listed(f));
        f.sportType = -1;                                // "all"
        assertEquals("15 12 11 10", listed(f));

        f.filterOn[FilterData.indexNote] = true;
        // The apostrophe in the note must not break the clause.
        f.note = "O'Brien";
        assertEquals("12", listed(f));

        // the statistics screen adds the clause without "where" to its month query
        f.filterOn[FilterData.indexNote] = false;
        f.sportType = 2;
        ArrayList<Coordinate> months = PlaceTable.getMonthlyTotals(ctx, 2024, f.buildWhereClause(false));
        assertEquals(12, months.size());
        // Index 2 is March. Complete sport-2 sessions on days 10 and 15 give 10 + 15 = 25, so the
        // incomplete day-12 session is left out here too.
        assertEquals(25, months.get(2).longitude, 1e-9);
    }
}
