/*
 * Drives MainActivity through Robolectric as a user and the system would: launch, tapping Log, GPS
 * fixes, dialogs and seeded history. Call device() before start(), because it sets the
 * permissions, the location provider and the privacy flag on the shadows, and the activity is
 * created against whatever they hold at that moment. Nearly every helper ends with idle(), so work
 * posted to the main looper has run before the caller asserts. dialog(), press() and shown() all
 * read Robolectric's record of shown dialogs, and texts() turns a view tree into the strings that
 * tests compare.
 */
package com.norritec.gpsloggerlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import app.workout.db.SummaryDao;
import com.norritec.act_history.HistorySeed;
import com.norritec.Service.LogServiceLite_api24;
import com.norritec.data.SummaryData;
import com.norritec.misc.PrivacyPolicyPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity the way the launcher does, on a device that has GPS (main-screen tests and StartApp). */
public class MainScreen {
    /** A device with the location feature and the gps provider on; agreed skips the privacy dialog. */
    public static Application device(boolean agreed, String... granted) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.location", true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", true);
        if (agreed) PrivacyPolicyPrefs.disablePrivacyPolicy(app);
        // With no names given nothing is granted, so the app's runtime permission checks see every
        // permission as denied.
        shadowOf(app).grantPermissions(granted);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);   // AsyncTasks run their background at once
        HistorySeed.resetFileProvider();
        return app;
    }

    /** The MAIN/LAUNCHER intent the manifest declares. */
    public static Intent launcher() {
        Context c = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity.
        return c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
    }

    /**
     * Builds MainActivity from the launcher intent and takes it to resumed with setup(); the
     * idle() afterwards runs what the activity posted, so any dialog shown on start is already on
     * screen when this returns.
     */
    public static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        idle();
        return c;
    }

    /** Taps Log and runs the service it starts as the system would (null when none was started). */
    public static ServiceController<LogServiceLite_api24> log(MainActivity a) {
        // performClick runs the click listener at once; idle() then runs anything that listener
        // posted.
        a.findViewById(R.id.btn_log).performClick();
        idle();
        // getNextStartedService removes the intent it returns, so the service is built only once
        // even if log() is called again.
        Intent started = shadowOf(a).getNextStartedService();
        if (started == null) return null;
        // startCommand(0, 1) delivers the intent with no flags and start id 1, the way a first
        // start would arrive.
        ServiceController<LogServiceLite_api24> s = Robolectric.buildService(LogServiceLite_api24.class, started).create().startCommand(0, 1);
        idle();
        return s;
    }

    /** A fix from the gps provider, at second t. */
    public static void fix(int t, double lat, double lng, double alt, float acc) {
        // The provider name must be "gps", the provider that device() enables, or listeners
        // registered for gps would not receive the fix.
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(alt);
        l.setAccuracy(acc);
        // t is widened to long before multiplying, so there is no int overflow: t = 5 gives wall
        // time 1_700_000_005_000 ms and elapsed time 5_000_000_000 ns, so fixes one second apart
        // differ by 1000 ms and 1e9 ns.
        l.setTime(1_700_000_000_000L + t * 1000L);
        l.setElapsedRealtimeNanos(t * 1_000_000_000L);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    /** The newest dialog on screen, null when none shows. */
    public static AlertDialog dialog() {
        AlertDialog top = null;
        // Shown dialogs are listed in the order they appeared, so keeping the last one still
        // showing gives the newest; dialogs that are not AlertDialogs are passed over.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d instanceof AlertDialog) top = (AlertDialog) d;
        return top;
    }

    /** Taps a button (AlertDialog.BUTTON_*) of the newest dialog. */
    public static void press(int which) {
        // Needs an AlertDialog on screen: when none shows, dialog() is null and this throws
        // NullPointerException.
        dialog().getButton(which).performClick();
        idle();
    }

    /** n sessions saved earlier (complete summaries). */
    public static void saved(Context c, int n) {
        for (int i = 0; i < n; i++) {
            // Session i starts i hours after the base time: n = 3 gives 1_600_000_000_000,
            // 1_600_003_600_000 and 1_600_007_200_000; n of 0 or less inserts nothing.
            SummaryData s = new SummaryData(1_600_000_000_000L + i * 3_600_000L);
            s.complete = true;
            SummaryDao.insertSummary(c, s);
        }
    }

    /** The texts on screen under v (visible TextViews, depth first). */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE hides its whole subtree, even children that are
        // themselves VISIBLE.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out, so the result has no blank entries.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once; a
        // parent's own text comes before its children's, which follow in child order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Whether some dialog shown so far carried this text. */
    public static boolean shown(String text) {
        // Matches whole texts exactly, not substrings, and also looks at dialogs that have since
        // been dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    public static void idle() {
        // Runs every task that is due now; the looper clock is not advanced, so delayed posts stay
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
