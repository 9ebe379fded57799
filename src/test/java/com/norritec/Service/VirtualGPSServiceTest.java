/*
 * Tests VirtualGPSService, whose start intent sets an interval, an NMEA flag and a path index and
 * which broadcasts simulated points on a Timer. A standalone check covers RouteSimulator's speed
 * outside its waypoints. Each start uses a 60 s interval, so only the first tick can fire during a
 * test, and @After cancels the timer so it does not keep running afterwards.
 */
package com.norritec.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class VirtualGPSServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<VirtualGPSService> sc;

    /** Random walk, one tick a minute, so only the first tick runs during a test. */
    ServiceController<VirtualGPSService> start(boolean logNmea) {
        Intent intent = new Intent(app, VirtualGPSService.class)
                .putExtra("IntervalInSec", 60).putExtra("bLogNMEA", logNmea).putExtra("PathIndex", 0);
        // Keeps the controller in sc so stopTimer can reach the timer.
        return sc = Robolectric.buildService(VirtualGPSService.class, intent).create().startCommand(0, 1);
    }

    @After
    public void stopTimer() {
        // Cancels the service's Timer; skipped when no service was started or the timer field is
        // null.
        if (sc != null && sc.get().timer != null) sc.get().timer.cancel();
    }

    long count(String action) {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
    }

    @Test
    public void routeReadsZeroSpeedOutsideItsWaypoints() {
        RouteSimulator route = new RouteSimulator();
        // Index -1 and index 17 must both read a speed of 0, as for positions outside the
        // waypoints.
        route.setIndex(-1);
        assertEquals(0, route.getSpeed(), 0);
        route.setIndex(17);
        assertEquals(0, route.getSpeed(), 0);
    }

    @Test
    public void withNmeaLoggingOffATickSendsThePointButNoNmea() throws InterruptedException {
        start(false);
        // Waits up to 100 × 20 ms for the first point, then 300 ms more so an NMEA broadcast from
        // the same tick would also have arrived.
        for (int k = 0; k < 100 && count("ACTION_GPS_gpslogger_virtual") == 0; k++) Thread.sleep(20);
        Thread.sleep(300);
        assertEquals(1, count("ACTION_GPS_gpslogger_virtual"));
        assertEquals(0, count("ACTION_NMEA_gpslogger_virtual"));
    }

    @Test
    public void aSecondStartReplacesTheRunningTimer() {
        Timer first = start(true).get().timer;
        // A second start with startId 2 on the same service instance.
        sc.startCommand(0, 2);
        assertTrue(first != sc.get().timer);
        // the first timer was cancelled
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
