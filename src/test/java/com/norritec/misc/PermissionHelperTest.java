/*
 * Checks PermissionHelper against a bare Activity under Robolectric. requestPermissionGroup turns
 * a group code into the permissions it asks for and passes the request code through unchanged.
 * showSettingsDialog shows the given message, and its buttons either just close the dialog or open
 * the app's system details page. ShadowActivity records each requestPermissions call instead of
 * showing a system prompt, so the last request can be read back and compared. Started activities
 * are read from the shadow's queue after idling the main looper.
 */
package com.norritec.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.norritec.gpsloggerlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void eachGroupAsksForItsOwnPermissionsAndAnUnknownGroupAsksForNothing() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity sa = shadowOf(act);
        // The activity serves as both context and activity; 1002 picks the group and 2002 is the
        // request code expected back.
        PermissionHelper.requestPermissionGroup(act, act, 1002, 2002);
        ShadowActivity.PermissionsRequest r = sa.getLastRequestedPermission();
        assertEquals(2002, r.requestCode);
        // assertArrayEquals compares order too, so fine location must be asked for before coarse.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, r.requestedPermissions);
        PermissionHelper.requestPermissionGroup(act, act, 1003, 2003);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, sa.getLastRequestedPermission().requestedPermissions);
        PermissionHelper.requestPermissionGroup(act, act, 1004, 2004);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, sa.getLastRequestedPermission().requestedPermissions);

        // An unknown group code makes no request, so the last recorded request is still the 2004
        // one, and a toast is the only reaction.
        PermissionHelper.requestPermissionGroup(act, act, 1234, 2005);
        assertEquals(2004, sa.getLastRequestedPermission().requestCode);
        // The toast text is compared exactly, so any change to that string must change here as
        // well.
        assertEquals("other permissions not yet implement", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsDialogOpensTheAppDetailsPage() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionHelper.showSettingsDialog(act, act, R.string.PERMISSION_LOCATION_POST_SETTING_BG);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(act.getString(R.string.PERMISSION_LOCATION_POST_SETTING_BG), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The click may post its work to the main looper; idling runs it before the check that no
        // activity was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(act).getNextStartedActivity());

        // A fresh dialog is shown, so getLatestDialog returns this one rather than the one already
        // dismissed.
        PermissionHelper.showSettingsDialog(act, act, R.string.PERMISSION_LOCATION_POST_SETTING_BG);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        // The data URI names this app's own package, so the settings page opens on this app.
        assertEquals("package:" + act.getPackageName(), i.getDataString());
    }
}
