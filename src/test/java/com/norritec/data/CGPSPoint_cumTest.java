/*
 * Checks the running totals CGPSPoint_cum keeps as points are added. The points share a fixed
 * longitude, and only latitude, time and altitude vary. A second test checks that putting a point
 * into an Intent does not make the Intent carry file descriptors.
 */
package com.norritec.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CGPSPoint_cumTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private CGPSPoint point(long ms, double lat, double alt) {
        CGPSPoint p = new CGPSPoint(ctx);
        p.setValues(ms, lat, 114.0, alt);
        return p;
    }

    @Test
    public void totalsOverAFewPoints() {
        // 0.01 degree of latitude = 1111.95 m
        CGPSPoint_cum cum = new CGPSPoint_cum(ctx, point(1_000_000, 22.00, 100));
        cum.addPoint(point(1_100_000, 22.01, 110));      // 100 s, up 10 m
        cum.addPoint(point(1_300_000, 22.02, 95));       // 200 s, down 15 m

        // Two legs of 0.01 degree each give 2 × 1111.95 = 2223.9 m, which getDistanceKm reports as
        // 2.224.
        assertEquals(2223.9, cum.distance, 0.5);
        assertEquals(2.224, cum.getDistanceKm(), 0);
        assertEquals(300, cum.getDuration(), 0);
        // 1111.95 m / 200 s is 5.56 m/s, or 20.0 km/h rounded to one decimal. The average, 2223.9
        // m / 300 s, is 7.41 m/s, or 26.7 km/h.
        assertEquals(20.0, cum.getSpeed(), 0);           // last leg: 1111.95 m / 200 s
        assertEquals(26.7, cum.getAvgSpeed(), 0);        // 2223.9 m / 300 s
        assertEquals(10, cum.ascent, 1e-9);
        // Descent is kept as a negative sum.
        assertEquals(-15, cum.descent, 1e-9);

        // a fix with the same time and place adds nothing and divides by no zero;
        // an altitude below sea level counts as 0
        cum.addPoint(point(1_300_000, 22.02, -5));
        assertEquals(2223.9, cum.distance, 0.5);
        assertEquals(0.0, cum.getSpeed(), 0);
        assertEquals(300, cum.getDuration(), 0);
        // The fall from 95 m to 0 adds -95, taking descent from -15 to -110.
        assertEquals(-110, cum.descent, 1e-9);
        assertEquals(10, cum.ascent, 1e-9);
    }

    @Test
    public void aPointInAnIntentCarriesNoFileDescriptor() {
        CGPSPoint p;
        // Points are created until one has an odd hash code, which is the case the assertion
        // covers.
        do { p = new CGPSPoint(ctx); } while ((p.hashCode() & 1) == 0);     // an odd hash code
        assertFalse(new Intent().putExtra("pt", p).hasFileDescriptors());
    }
}
