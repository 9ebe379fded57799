/*
 * Drives the cutting screen end to end under Robolectric. cutAndSave opens it with a stored
 * summary the way the details menu does, enters a point range through the range dialog, saves,
 * waits for the screen to finish and returns the summary from its result. The test checks that
 * saving rewrites the stored totals and workout rows from the points that remain, whatever totals
 * were seeded. It then checks that a second cut removing every point leaves zero totals and no
 * rows.
 */
package com.norritec.act_history_cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import app.workout.db.DbUtils;
import app.workout.db.SummaryDao;

import com.norritec.act_history.HistorySeed;
import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Activity_cutterTest {
    Context ctx = RuntimeEnvironment.getApplication();

    /** Opens the cutter as the details menu does, cuts the 1-based range and saves; returns the summary it hands back. */
    SummaryData cutAndSave(int id, String first, String last) {
        Intent intent = new Intent(ctx, Activity_cutter.class).putExtra("selectedSummary", SummaryDao.getSummaryById(ctx, id));
        Activity_cutter cutter = Robolectric.buildActivity(Activity_cutter.class, intent).setup().get();
        shadowOf(cutter).clickMenuItem(R.id.menu_cutter);
        AlertDialog range = HistorySeed.latestDialog();
        ((EditText) range.findViewById(R.id.et_start)).setText(first);
        ((EditText) range.findViewById(R.id.et_end)).setText("99");
        // An end of 99 is beyond the point count, so this first OK must be refused; only the
        // second OK, with the real end, takes effect.
        HistorySeed.ok(range);
        assertTrue(range.isShowing());    // out of range: the dialog stays
        ((EditText) range.findViewById(R.id.et_end)).setText(last);
        HistorySeed.ok(range);
        shadowOf(cutter).clickMenuItem(R.id.menu_save);
        // Saving finishes the screen asynchronously, so the looper runs until isFinishing is true
        // before the result intent is read.
        HistorySeed.idleUntil(cutter::isFinishing);
        return shadowOf(cutter).getResultIntent().getParcelableExtra("selectedSummary");
    }

    @Test
    public void savedCutRecomputesTotalsFromKeptPointsAndCuttingEveryPointRemovesRows() {
        HistorySeed.createDb(ctx);
        // 5 points a minute and 0.001 degree (111 m) apart, climbing 10 m each
        int id = HistorySeed.save(ctx, HistorySeed.time(2023, 4, 1), 999, 9.9, -1, 5).getId();

        // Points 2 and 3 go, keeping 1, 4 and 5. Duration runs from 0 to 240 s. Distance is three
        // legs of 111 m plus one, about 0.444 km. Gain is 30 + 10 = 40 m, and 0.445 km over 4
        // minutes is about 6.7 km/h.
        SummaryData cut = cutAndSave(id, "3", "2");     // reversed range: points 2..3 go
        SummaryData stored = SummaryDao.getSummaryById(ctx, id);
        assertEquals(240.0, stored.duration, 1e-6);
        assertEquals(0.445, stored.distance, 0.002);
        assertEquals(40.0, stored.elevationGain, 1e-6);
        assertEquals(6.7, stored.avgSpeed, 0.05);
        assertEquals(3, stored.workoutSize);
        // The summary handed back to the caller must carry the same recomputed distance as the
        // stored row.
        assertEquals(stored.distance, cut.distance, 1e-9);
        assertEquals(3, DbUtils.countRows(ctx, "workout.db", "workout", "summary_id=" + id));

        // Positions 1 to 3 now cover all three kept points.
        cutAndSave(id, "1", "3");
        stored = SummaryDao.getSummaryById(ctx, id);
        assertEquals(0.0, stored.duration + stored.distance + stored.elevationGain, 0);
        assertEquals(0, stored.workoutSize);
        assertEquals(0, DbUtils.countRows(ctx, "workout.db", "workout", "summary_id=" + id));
    }
}
