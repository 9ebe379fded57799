/*
 * Supports Android runtime permissions in two ways. showSettingsDialog sends the user to the app's
 * system settings page. requestPermissionGroup turns a numeric group code into a set of
 * permissions and asks the activity to request them; the result arrives in the activity's
 * onRequestPermissionsResult with the given requestID.
 */
package com.norritec.misc;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.norritec.gpsloggerlite.R;

public class PermissionHelper {

    /*
    Show dialog to allow user go to setting page to allow application permission
     */
    static public void showSettingsDialog(final Context ctx, final Activity act, int ResIdMsg) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
        b.setIcon(R.mipmap.ic_launcher);
        b.setMessage(ctx.getString(ResIdMsg));

        b.setPositiveButton(ctx.getString(R.string.SETTING), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Opens the application details settings for act's package; the NEW_TASK flag lets
                // the settings screen start in its own task.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", act.getPackageName(), null));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                act.startActivity(i);
            }
        });

        b.setNegativeButton(ctx.getResources().getString(R.string.NOT_NOW), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The dialog is not cancelable, so back or an outside tap does not dismiss it; only the
        // two buttons close it.
        b.setCancelable(false);
        b.create().show();
    }

    /**
     * Request permission for a group of permissions
     *
     * @param ctx       context
     * @param act       activity is required to call requestPermissions()
     * @param whichGrp   : permission group code
     * @param requestID :permission request code
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionGroup(Context ctx, Activity act, int whichGrp, int requestID) {
        String[] grp = null;

        // Code 1000 asks for storage, 1002 for fine and coarse location, 1003 for background
        // location alone, and 1004 for posting notifications. Any other code, 1001 included,
        // leaves grp null.
        switch (whichGrp) {
            case 1000:
                grp = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
                break;

            case 1002:
                grp = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                break;

            case 1003:
                grp = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                break;

            case 1004:
                grp = new String[]{
                        Manifest.permission.POST_NOTIFICATIONS
                };
                break;

        }

        // An unknown code shows a toast and requests nothing.
        if (null == grp) {
            Toast.makeText(ctx, "other permissions not yet implement", Toast.LENGTH_LONG).show();
            return;
        }


        // The request is made only when SdkVersionCheck.isRuntimePermissionSupported() returns
        // true; otherwise the call does nothing.
        if (SdkVersionCheck.isRuntimePermissionSupported()) {
            act.requestPermissions(grp, requestID);
        }
    }
}
