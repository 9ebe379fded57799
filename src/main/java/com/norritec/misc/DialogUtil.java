/*
 * Shows a message dialog with one OK button, built by MessageDialog; the two methods differ only
 * in the icon.
 */
package com.norritec.misc;

import android.app.Activity;
import android.content.Context;

import com.norritec.gpsloggerlite.R;

import app.dialog.MessageDialog;

/**
 * Message dialogs with a single OK button and no result.
 */
public class DialogUtil {
    public static void showMessage(Context ctx, Activity a, String title, String msg) {
        MessageDialog dialog = new MessageDialog();
        // showSimple gets the localized OK label and the launcher icon, and display() is called
        // only after that setup.
        dialog.showSimple(ctx, a, title, msg, ctx.getString(R.string.OK), R.drawable.ic_launcher);
        dialog.display();
    }

    // the same message dialog with the alert icon
    public static void showAlert(Context ctx, Activity a, String title, String msg) {
        MessageDialog dialog = new MessageDialog();
        dialog.showSimple(ctx, a, title, msg, ctx.getString(R.string.OK), android.R.drawable.ic_dialog_alert);
        dialog.display();
    }
}
