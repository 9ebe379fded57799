/*
 * Builds a two-button photo prompt from the dialog_camera layout and reports the user's choice
 * through an OnDialogResultListener. show() must run first, because it creates the builder,
 * inflates the view and wires both layout buttons to this object. showDialog() then creates and
 * displays a dialog that Back cannot close. Pressing either button dismisses the dialog and sends
 * that button's action code with an empty text.
 */
package app.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.norritec.gpsloggerlite.R;

public class CameraDialog implements View.OnClickListener {
    /**
     * These action codes are passed to the listener, and their values 0 and 1 are the same as
     * StopSessionDialog's save and discard codes.
     */
    public static int ACTION_TAKE_PHOTO = 0;
    public static int ACTION_CANCEL = 1;

    AlertDialog.Builder dialogBuilder;
    View dialogView;
    Button takePhotoButton;
    Button cancelButton;
    AlertDialog dialog;
    private OnDialogResultListener listener;

    /**
     * Inflates the layout with the activity's inflater and keeps the view and both buttons in
     * fields, so onClick can tell the buttons apart by identity.
     */
    public void show(Context c, Activity a, String title) {
        dialogBuilder = new AlertDialog.Builder(c);
        dialogBuilder.setTitle(title);
        LayoutInflater inflater = a.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_camera, null);
        dialogBuilder.setView(dialogView);
        takePhotoButton = dialogView.findViewById(R.id.btn_takephoto);
        cancelButton = dialogView.findViewById(R.id.btn_cancel);

        takePhotoButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void showDialog() {
        updateFields();
        dialog = dialogBuilder.create();
        // Because the dialog is not cancelable, Back and touches outside it do not close it
        // without a button press.
        dialog.setCancelable(false);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogResult("", StopSessionDialog.ACTION_SAVE);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onDialogResult("", StopSessionDialog.ACTION_DISCARD);
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    public void setListener(OnDialogResultListener listener) {
        this.listener = listener;

    }

    public void updateFields() {

    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        if (view == takePhotoButton) {
            listener.onDialogResult("", ACTION_TAKE_PHOTO);
        } else if (view == cancelButton) {
            listener.onDialogResult("", ACTION_CANCEL);
        }
    }
}
