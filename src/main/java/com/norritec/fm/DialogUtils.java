/*
 * Static helpers that show simple modal dialogs from a given Context; neither returns a result to
 * the caller.
 */
package com.norritec.fm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class DialogUtils {

    //***************************************************************
    //*
    //* showMessageDialog
    //*
    //***************************************************************
    public static void showMessageDialog(Context ctx, String title, String msg, int icon_id) {
        // Shows a titled message with one button labelled from R.string.fm_OK; an icon_id of 0
        // means no icon.
        final AlertDialog.Builder alertd = new AlertDialog.Builder(ctx); // for alert dialog
        alertd.setTitle(title);
        alertd.setMessage(msg);
        if (icon_id != 0) alertd.setIcon(icon_id);
        alertd.setPositiveButton(ctx.getResources().getString(R.string.fm_OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                return;
            }
        });

        // Not cancelable, so Back and outside touches do nothing and the button is the only way to
        // close it.
        alertd.setCancelable(false);
        alertd.show();
    }

    //***************************************************************
    //*
    //* showButtonDialog
    //*
    //***************************************************************
    public static void showButtonDialog(Context ctx, String title) {

        // The whole dialog content is one button with fixed text "OK". Its click listener is
        // attached after show, which is enough because it only acts on a tap.
        final Button b = new Button(ctx);
        b.setText("OK");

        final Dialog d = new Dialog(ctx);
        d.setTitle(title);
        d.setContentView(b);

        d.show();

        b.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
                return;
            }
        });
    }

}
