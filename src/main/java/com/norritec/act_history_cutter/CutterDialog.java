/*
 * Asks for a range of 1-based row numbers in an alert dialog and reports it through an
 * OnDialogResultListener as ordered 0-based inclusive indices. Callers run show to build the
 * dialog and bind its fields, then showDialog to display it, and must call setListener before a
 * button is pressed, since both button handlers call the listener. The range is checked against
 * the record count given to show, and the dialog stays open until the input is valid or Cancel is
 * pressed.
 */
package com.norritec.act_history_cutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.dialog2.OnDialogResultListener;

import com.norritec.gpsloggerlite.R;
import com.norritec.misc.GeneralUtils;

public class CutterDialog {

    /**
     * Left at the default 0, distinct from resultCancel's 1; listeners compare results against
     * these two values.
     */
    public static int resultCut;
    public static int resultCancel = 1;

    private OnDialogResultListener listener;
    Context context;
    EditText startEdit;
    EditText endEdit;

    AlertDialog.Builder builder;
    View view;
    int total;
    int startIndex;
    int endIndex;


    public void show(Context context, Activity activity, String title, int total_records) {
        this.context = context;
        this.total = total_records;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_cutter, null);
        builder.setView(view);
        bindViews(view);

    }

    public void showDialog() {
        prepare();
        // The empty listener only makes the button appear; the real handler is attached after show
        // so that invalid input does not close the dialog.
        builder.setPositiveButton(context.getString(R.string.CUT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each return leaves the dialog open. Text that doesn't parse becomes 0 and then
                // -1, which the range checks reject. Entering 5 and 2 with a total of 10 swaps
                // them and yields startIndex 1 and endIndex 4.
                if (startEdit.getText().toString().trim().length() == 0) return;
                if (endEdit.getText().toString().trim().length() == 0) return;

                String s1 = startEdit.getText().toString().trim();
                String s2 = endEdit.getText().toString().trim();
                startIndex = GeneralUtils.parseIntOrDefault(s1, 0);
                endIndex = GeneralUtils.parseIntOrDefault(s2, 0);

                int min = startIndex;
                int max = endIndex;
                if (startIndex > endIndex) {
                    min = endIndex;
                    max = startIndex;
                }
                startIndex = min - 1;
                endIndex = max - 1;

                if (startIndex < 0 || startIndex >= total) return;
                if (endIndex < 0 || endIndex >= total) return;

                dialog.dismiss();
                listener.onDialogResult("", resultCut);
            }
        });

        Button bNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        bNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This replaces the builder's cancel handler, so Cancel dismisses the dialog and
                // reports resultCancel.
                dialog.dismiss();
                listener.onDialogResult("", resultCancel);
            }
        });

        // On API 14 and later the button labels keep their given case instead of being shown in
        // capitals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
        }

    }

    public void prepare() {
    }

    public void bindViews(View view) {
        startEdit = view.findViewById(R.id.et_start);
        endEdit = view.findViewById(R.id.et_end);
        // Start defaults to the first row; the hints show the accepted range, for example 1 ~ 42
        // for 42 points.
        startEdit.setText("1");
        startEdit.setHint("1 ~ " + total);
        endEdit.setHint("1 ~ " + total);
    }


    public int getEndIndex() {
        return endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setListener(OnDialogResultListener aListener) {
        listener = aListener;
    }
}
