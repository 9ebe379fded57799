/*
 * Shows an editable name and read-only location text for one placemark and passes the outcome to
 * an OnDialogResultListener. show() stores the context, activity and placemark and inflates
 * dialog_placemark. display() then fills the fields, builds the Add and Cancel buttons and shows
 * the dialog. On Add, the trimmed name is written back into the same placemark object, which
 * getPlacemark() returns, before the save code is sent. Cancel sends the discard code and leaves
 * the placemark's name as it was.
 */
package app.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norritec.data.PlacemarkData;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

public class PlacemarkDialog {
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    EditText nameEdit;
    TextView locationInfo;
    private OnDialogResultListener listener;
    PlacemarkData placemark;
    Activity activity;
    Context context;
    public static int counter;
    /**
     * Has the same value as StopSessionDialog.ACTION_SAVE, which is the code the Add button sends.
     */
    public static int RESULT_SAVE = StopSessionDialog.ACTION_SAVE;

    public void show(Context c, Activity a, String title, PlacemarkData pm) {
        this.context = c;
        this.activity = a;
        this.placemark = pm;

        dialogBuilder = new AlertDialog.Builder(c);
        dialogBuilder.setTitle(title);
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_placemark, null);
        dialogBuilder.setView(dialogView);
        nameEdit = dialogView.findViewById(R.id.et_placemark_name);
        locationInfo = dialogView.findViewById(R.id.tv_loc_info);
    }

    public void display() {
        populateFields();
        // These builder handlers only make the buttons appear with their labels. The real
        // behaviour is attached after show(), because getButton returns the buttons only once the
        // dialog is shown. Replacing a button's view listener also skips the automatic dismiss, so
        // each handler calls dismiss() itself.
        dialogBuilder.setPositiveButton(context.getString(R.string.ADD), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placemark.name = nameEdit.getText().toString().trim();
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
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        }
    }

    /**
     * Needs show() to have run with a non-null placemark, and the activity's Application must be a
     * Myapp, or the cast fails.
     */
    public void populateFields() {
        Myapp myapp = (Myapp) activity.getApplication();
        nameEdit.setText(placemark.name);
        locationInfo.setText(placemark.getLocationInfo(myapp));
    }

    public void setListener(OnDialogResultListener listener) {
        this.listener = listener;
    }

    public PlacemarkData getPlacemark() {
        return placemark;
    }

}
