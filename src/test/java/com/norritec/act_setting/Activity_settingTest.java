/*
 * Checks the settings screen as the app opens it, after preferences are loaded. Every change is
 * expected to reach the application object and the "pref" shared preferences once the screen is
 * left with back, which must finish it with RESULT_OK. The free edition accepts only some interval
 * positions and shows its limit message otherwise; markInitialized lifts those limits. The theme
 * spinner previews preset colours, and its custom entry starts the theme screen for a result whose
 * colours are then kept. The helpers share the controller and activity fields that open sets.
 */
package com.norritec.act_setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritec.act_theme.Activity_theme;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Activity_settingTest {
    /**
     * Kept so tests can drive the lifecycle, such as pausing and resuming after the theme screen
     * returns.
     */
    ActivityController<Activity_setting> controller;
    Activity_setting s;

    // as MainActivity's menu Settings opens it, once MainActivity has loaded the preferences
    private Activity_setting open() {
        ((Myapp) RuntimeEnvironment.getApplication()).loadPreferences();
        controller = Robolectric.buildActivity(Activity_setting.class, new Intent()).setup();
        // Spinner and checkbox listeners post work to the main looper, so it is drained before the
        // test touches the views.
        idle();
        s = controller.get();
        return s;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown since the last reset; otherwise the text of the app's
        // own message view in that dialog.
        return d == null ? null : ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
    }

    private void back() {
        // Back is how every test leaves the screen, and stored values are only checked after it.
        s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
    }

    private int select(int spinner, int position) {
        Spinner sp = s.findViewById(spinner);
        sp.setSelection(position);
        idle();
        // Returns the position the spinner ended on. This differs from the one asked for when the
        // screen refuses the choice and resets it.
        return sp.getSelectedItemPosition();
    }

    private void check(int id, boolean on) {
        ((CheckBox) s.findViewById(id)).setChecked(on);
    }

    @Test
    public void changedSettingsAreSavedOnBack() {
        open();
        ((RadioGroup) s.findViewById(R.id.radioGroup_unit)).check(R.id.rad_imperial);
        ((RadioGroup) s.findViewById(R.id.radioGroup_latlng)).check(R.id.rad_sec);
        ((RadioGroup) s.findViewById(R.id.radioGroup_maptype)).check(R.id.radio_satellite);
        check(R.id.cb_logNMEA, true);
        check(R.id.cb_gmap_snapshot, false);
        check(R.id.cb_removeEXIF, true);
        check(R.id.cb_accuracy, false);
        check(R.id.cb_screenon, false);
        back();

        Myapp app = (Myapp) s.getApplication();
        assertEquals(Myapp.UnitFormat.IMPERIAL, app.getUnitFormat());
        assertEquals(Myapp.LatLngFormat.FORMAT_SEC, app.getLatLngFormat());
        // Satellite is the third radio button and is stored as index 2.
        assertEquals(2, app.getMapTypeIndex());
        assertTrue(app.isLogNmea() && app.removeExif);
        assertFalse(app.createThumbnailOnSaving || app.showAccuracy || app.onScreenLogging);

        SharedPreferences p = s.getSharedPreferences("pref", 0);
        assertEquals("IMPERIAL", p.getString("unitFormat", ""));
        assertEquals("FORMAT_SEC", p.getString("LatLngFormat", ""));
        assertEquals(2, p.getInt("MapType", -1));
        // The NMEA flag is read through AppPreferences rather than through a raw key.
        assertTrue(AppPreferences.isLogNmeaEnabled(s));
        assertFalse(p.getBoolean("bCreateThumbnailOnSaving", true));
        assertTrue(p.getBoolean("b_removeEXIF", false));
        assertFalse(p.getBoolean("b_showAccuracy", true));
        assertFalse(p.getBoolean("bOnScreenLogging", true));
    }

    @Test
    public void freeEditionRefusesOtherIntervalsWithItsMessage() {
        open();
        // Interval position 5 is refused and the spinner falls back to position 3; for distance,
        // position 2 falls back to 0.
        assertEquals(3, select(R.id.spinner_interval, 5));
        assertEquals(s.getString(R.string.LITE_INTERVAL_LIMIT), lastMessage());
        assertEquals(0, select(R.id.spinner_distance_interval, 2));
        assertEquals(s.getString(R.string.LITE_DISTANCE_LIMIT), lastMessage());
        back();
        // What gets saved is the fallback: the app reports 4 for interval position 3, and a
        // distance index of 0.
        assertEquals(4, ((Myapp) s.getApplication()).getTimeInterval());
        assertEquals(0, ((Myapp) s.getApplication()).distanceIntervalIndex);
    }

    @Test
    public void liteLimitsAllowOnlyTheirPositions_unlockedAllowsAll() {
        open();
        for (int p = 0; p < 18; p++) {
            // Clearing the recorded dialogs lets lastMessage return null exactly when a position
            // is accepted.
            ShadowAlertDialog.reset();
            boolean allowed = p == 0 || p == 3;
            // Only positions 0 and 3 stick. Every refused position lands on 3, not on the
            // previously accepted value: choosing 1 right after 0 still gives 3.
            assertEquals("interval " + p, allowed ? p : 3, select(R.id.spinner_interval, p));
            assertEquals(allowed, lastMessage() == null);
        }
        for (int p = 0; p < 8; p++) {
            ShadowAlertDialog.reset();
            // Every distance position other than 0 is refused.
            assertEquals("distance " + p, 0, select(R.id.spinner_distance_interval, p));
            assertEquals(p == 0, lastMessage() == null);
        }

        ((Myapp) RuntimeEnvironment.getApplication()).markInitialized();
        ShadowAlertDialog.reset();
        // The screen is reopened after markInitialized so it reads the unlocked state.
        open();
        assertEquals(5, select(R.id.spinner_interval, 5));
        assertEquals(2, select(R.id.spinner_distance_interval, 2));
        assertNull(lastMessage());
        back();
        // With the limits lifted, interval position 5 is reported as 10, and the distance index is
        // written under its own key.
        assertEquals(10, ((Myapp) s.getApplication()).getTimeInterval());
        assertEquals(2, s.getSharedPreferences("pref", 0).getInt("m_distance_interval_index", -1));
    }

    private static int background(View v) {
        // Relies on the preview layout's background being a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void themePresetPreviews_customSetOpensThemeScreen_coloursKept() {
        open();
        // Preset 1 previews white text on black and hides the custom set button.
        select(R.id.spinner_theme, 1);
        assertEquals(Color.WHITE, ((TextView) s.findViewById(R.id.tv_text)).getCurrentTextColor());
        assertEquals(Color.BLACK, background(s.findViewById(R.id.ll_demo)));
        assertEquals(View.GONE, s.findViewById(R.id.btn_set).getVisibility());

        select(R.id.spinner_theme, 3);
        View set = s.findViewById(R.id.btn_set);
        assertEquals(View.VISIBLE, set.getVisibility());
        set.performClick();
        ShadowActivity.IntentForResult r = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Activity_theme.class.getName(), r.intent.getComponent().getClassName());
        // Request code 1000 is the one the settings screen uses when it starts the theme screen.
        assertEquals(1000, r.requestCode);

        Activity_theme t = Robolectric.buildActivity(Activity_theme.class, r.intent).setup().get();
        ((Spinner) t.findViewById(R.id.spinner_text_color)).setSelection(4);     // red
        ((Spinner) t.findViewById(R.id.spinner_bg_color)).setSelection(8);       // navy
        idle();
        t.findViewById(R.id.btn_ok).performClick();
        assertTrue(t.isFinishing());
        // The theme screen returns no intent, so the new colours appear in the preview only after
        // the pause and resume that follow.
        shadowOf(s).receiveResult(r.intent, shadowOf(t).getResultCode(), null);
        controller.pause().resume();
        assertEquals(Color.RED, ((TextView) s.findViewById(R.id.tv_text)).getCurrentTextColor());
        assertEquals(Color.parseColor("#000080"), background(s.findViewById(R.id.ll_demo)));
        back();

        SharedPreferences p = s.getSharedPreferences("pref", 0);
        assertEquals(3, p.getInt("ThemeIndex", -1));
        // Colours are stored as upper-case hex strings.
        assertEquals("#FF0000", p.getString("TextColor", ""));
        assertEquals("#000080", p.getString("BackgroundColor", ""));
        // Reopening the theme screen with the same intent must preselect the saved red and navy
        // positions.
        Activity_theme again = Robolectric.buildActivity(Activity_theme.class, r.intent).setup().get();
        assertEquals(4, ((Spinner) again.findViewById(R.id.spinner_text_color)).getSelectedItemPosition());
        assertEquals(8, ((Spinner) again.findViewById(R.id.spinner_bg_color)).getSelectedItemPosition());
    }

    @Test
    public void untickingKeepScreenOnShowsItsWarning() {
        open();
        CheckBox screenOn = s.findViewById(R.id.cb_screenon);
        // Keep screen on starts ticked with the preferences that open loads.
        assertTrue(screenOn.isChecked());
        screenOn.performClick();
        assertEquals(s.getString(R.string.SCREENOFF_WARN), lastMessage());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        screenOn.performClick();
        // Ticking it again shows no new dialog, so the latest dialog is still the warning.
        assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
    }
}
