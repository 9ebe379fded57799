/*
 * Shows a confirmation dialog with a message and a text field, then reports the user's choice to a
 * ResultListener as resultOk or resultCancel. setup must run before show, because show uses the
 * builder, context, views and message it stores. setListener must be called before a button is
 * tapped. The positive button closes the dialog and reports OK only when the typed value is 123;
 * otherwise the dialog stays open.
 */
package com.norritec.act_about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norritec.gpsloggerlite.R;
import com.norritec.misc.GeneralUtils;

public class ClearDataDialog {
    Context context;
    Activity activity;
    AlertDialog.Builder dialogBuilder;
    View dialogView;

    TextView infoView;
    EditText confirmInput;

    private ResultListener listener;
    public static int resultOk = 0;
    public static int resultCancel = 1;
    String message;

    public void setup(Context context, Activity activity, String title, String message) {
        this.context = context;
        this.activity = activity;
        this.message = message;
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);

        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_clear_data, null);
        dialogBuilder.setView(dialogView);
        infoView = dialogView.findViewById(R.id.tv_info);
        confirmInput=dialogView.findViewById(R.id.et_confirm);
    }

    public void show() {
        showMessage();
        // The builder's positive handler is empty. The real handler is attached after show, so a
        // failed confirmation can leave the dialog open instead of letting it close on the click.
        dialogBuilder.setPositiveButton(context.getString(R.string.YES), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // When the activity is finishing, no dialog is built, so no result is ever reported.
        if (activity.isFinishing() == false) {
            final AlertDialog dialog = dialogBuilder.create();
            dialog.setCancelable(false);
            dialog.show();

            // getButton only returns the buttons after show has run, so these handlers must be set
            // afterwards. They replace the builder's handlers.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isConfirmed() == false) {
                        return;
                    }
                    dialog.dismiss();
                    listener.onResult("", resultOk);
                }
            });
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onResult("", resultCancel);
                }
            });

            // Keeps the button labels in the case they were given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
            }
        }
    }

    public void showMessage() {
        infoView.setText(message);
    }

    // the user must type 123 to confirm
    public boolean isConfirmed() {
        String s = confirmInput.getText().toString().trim();
        // Input is trimmed first, so " 123 " passes. The default of 0 can never equal 123, so any
        // input that falls back to it fails.
        int ii = GeneralUtils.parseIntOrDefault(s, 0);
        if (ii != 123) {
            return false;
        }
        return true;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
