/*
 * Checks the rules behind the main screen's jobs with the same MainScreen and MainActivityTest
 * helpers. These cover the ten-session history limit and how a purchase lifts it, and the slot
 * item codes 0 to 7. They also cover each way a permission request can be denied, a missing or
 * disabled GPS, and the English fallback of dialog pages. The only state shared between tests is
 * the purchase recorded through BillingClient, which forgetPurchases clears after each test.
 */
package com.norritec.gpsloggerlite;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.norritec.gpsloggerlite.MainActivityTest.*;
import static com.norritec.gpsloggerlite.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.billingclient.api.BillingClient;
import com.norritec.Service.LogServiceLite_api24;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The rules the main screen's jobs rest on: the history limit, the slot item codes, the permission and device branches. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

    @Test
    public void historyLimitCountsSavedSessionsAndResumesAndLiftsWhenUnlocked() {
        Application app = device(true, FINE, COARSE, BG, NOTI);
        MainActivity a = start().get();
        // Nine saved sessions leave room for one more, so log returns a running service.
        saved(app, 9);
        ServiceController<LogServiceLite_api24> svc = log(a);
        assertNotNull(svc);                                           // 9 saved: a 10th may be logged
        fix(1, 48.0, 11.0, 500, 5f);
        svc.destroy();                                                // closed while logging it
        ActivityController<MainActivity> c = start();
        MainActivity b = c.get();
        assertNotNull(shadowOf(b).getNextStartedService());          // the unfinished 10th is resumed, not refused
        button(b, R.id.ibtn_lock).performClick();
        button(b, R.id.btn_stop).performClick();
        idle();
        press(BUTTON_NEGATIVE);                                       // discard it
        // One more saved session brings the count to 10, at the limit; only the recorded unlock
        // purchase, read again on resume, lets logging start.
        saved(app, 1);
        BillingClient.recordPurchaseForTest("sku_gpslogger_unlock");
        c.pause().resume();
        idle();
        assertNotNull(log(b));                                        // 10 saved, unlock bought
    }

    @After
    public void forgetPurchases() {
        // Clears the unlock purchase after every test so that no other test starts with logging
        // unlocked.
        BillingClient.clearPurchasesForTest();
    }

    @Test
    public void slotItemCodesZeroToSevenPickTheirReadout() {
        device(true);
        MainActivity a = start().get();
        String[] titles = {"Duration", "Satellites", "Lat / Lng", "Altitude (m)", "Accuracy (m)", "Speed (km/h)", "Distance (km)", "Max speed (km/h)"};
        int[] radios = {R.id.radio0, R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5, R.id.radio6, R.id.radio7};
        // current trails k: the first pass expects slot 2's starting code 1 (Satellites), and each
        // later pass expects the code chosen in the pass before, e.g. k=3 expects radio2 checked.
        for (int k = 0, current = 1; k < 8; current = k++) {
            a.findViewById(R.id.ll_item2).performClick();
            idle();
            assertTrue(((RadioButton) dialog().findViewById(radios[current])).isChecked());   // the slot's code is checked
            ((RadioButton) dialog().findViewById(radios[k])).setChecked(true);
            press(BUTTON_POSITIVE);
            assertEquals(titles[k], text(a, R.id.tv2_top));
        }
        a.findViewById(R.id.ll_item2).performClick();
        idle();
        ((RadioGroup) dialog().findViewById(R.id.radioGroup1)).clearCheck();
        press(BUTTON_POSITIVE);
        assertEquals("Duration", text(a, R.id.tv2_top));                // nothing checked: duration
    }

    @Test
    public void notificationDenialStillLeadsToLocationAndCancelAsksNothing() {
        device(true);
        MainActivity a = start().get();
        a.findViewById(R.id.btn_log).performClick();
        idle();
        press(BUTTON_POSITIVE);
        // Denying notifications shows the settings hint and still moves on to the location page.
        deny(a, 2004);
        assertTrue(shown(a.getString(R.string.PERMISSION_NOTI_FIRST_SETTING)));
        assertEquals("file:///android_asset/location_permission_en.htm", shadowOf((WebView) dialog().findViewById(R.id.web)).getLastLoadedUrl());
        // Cancelling the location page asks for nothing new: the last request is still the
        // notification one, and no service starts.
        press(BUTTON_NEGATIVE);
        assertEquals(NOTI, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(a).getNextStartedService());
    }

    @Test
    public void locationDenialsExplainOrPointToSettingsAndBackgroundIsRequired() {
        device(true, NOTI);
        MainActivity a = start().get();
        // When a rationale is due, a location denial shows the first-time explanation; without
        // one, it points to settings with the allow-all-the-time text.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        a.findViewById(R.id.btn_log).performClick();
        idle();
        press(BUTTON_POSITIVE);
        deny(a, 2002);
        assertTrue(shown(a.getString(R.string.PERMISSION_LOCATION_FIRST)));
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        a.findViewById(R.id.btn_log).performClick();
        idle();
        press(BUTTON_POSITIVE);
        deny(a, 2002);
        assertTrue(shown(a.getString(R.string.PERMISSION_BG_ALLOW_ALL_THE_TIME)));
        shadowOf(a.getApplication()).grantPermissions(FINE, COARSE);
        a.findViewById(R.id.btn_log).performClick();                 // fine granted, background not: asked for
        idle();
        press(BUTTON_POSITIVE);
        // With foreground location granted, Log asks for background location alone; denying it
        // shows the post-settings message and logging never starts.
        assertEquals(BG, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        deny(a, 2003);
        assertTrue(shown(a.getString(R.string.PERMISSION_LOCATION_POST_SETTING_BG)));
        assertNull(shadowOf(a).getNextStartedService());
    }

    @Test
    public void noGpsSensorClosesTheAppAndGpsOffAsksToTurnItOn() {
        Application app = device(true, FINE, COARSE, BG, NOTI);
        // Without the location feature the activity finishes at once and shows the no-sensor
        // notice.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.location", false);
        MainActivity a = start().get();
        assertTrue(a.isFinishing());
        assertTrue(shown(a.getString(R.string.NO_GPS_SENSOR)));
        device(true, FINE, COARSE, BG, NOTI);
        // On a fresh device with the GPS provider off, Log is refused, the GPS-off dialog leads to
        // location settings, and Log stays available.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setProviderEnabled("gps", false);
        MainActivity b = start().get();
        assertNull(log(b));
        assertTrue(shown(b.getString(R.string.GPS_OFF)));
        press(BUTTON_POSITIVE);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(b).getNextStartedActivity().getAction());
        assertEquals(View.VISIBLE, b.findViewById(R.id.btn_log).getVisibility());
    }

    @Test
    @Config(qualifiers = "de")
    public void dialogPagesFallBackToEnglishWhereTheLanguageHasNone() {
        // Under the German locale, the privacy and location pages still load their English files.
        device(false, NOTI);
        MainActivity a = start().get();
        assertEquals("file:///android_asset/privacy_policy_en.htm", shadowOf((WebView) dialog().findViewById(R.id.web)).getLastLoadedUrl());
        press(BUTTON_POSITIVE);
        a.findViewById(R.id.btn_log).performClick();
        idle();
        assertEquals("file:///android_asset/location_permission_en.htm", shadowOf((WebView) dialog().findViewById(R.id.web)).getLastLoadedUrl());
    }
}
