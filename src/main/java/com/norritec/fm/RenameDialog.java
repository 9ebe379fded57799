/*
 * Shows an AlertDialog whose edit box is pre-filled with a file name, lets the user change it, and
 * reports the button pressed to an OnDialogResultListener. init stores the context, activity and
 * texts and builds the view. show creates and shows the dialog and must come after init. After a
 * positive result, the caller reads the new name through getFilename. hideKeyboard relies on the
 * context and edit box that init sets.
 */
package com.norritec.fm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import app.dialog2.OnDialogResultListener;
import android.widget.EditText;

public class RenameDialog {
    Context context;
    Activity activity;
    AlertDialog.Builder builder;
    EditText editText;
    View view;
    /**
     * Holds the name given to init and is replaced by the trimmed edit text only on a positive
     * click, so after a negative or neutral result it is still the original.
     */
    String filename = "";
    private OnDialogResultListener listener;
    public static int POSITIVE_RESULT = 0;
    public static int NEGATIVE_RESULT = 1;
    public static int NEUTRAL_RESULT = 2;

    String positiveText = "", negativeText = "", neutralText = "";

    public void init(Context ctx, final Activity activity, String title, String filename, String positiveText, String negativeText, int iconResourceId) {
        this.context = ctx;
        this.activity = activity;
        this.filename = filename;
        this.positiveText = positiveText;
        this.negativeText = negativeText;

        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);

        if (iconResourceId != 0) builder.setIcon(iconResourceId);

        view = activity.getLayoutInflater().inflate(R.layout.fm_rename_details, null);
        editText = view.findViewById(R.id.et_newFilename);
        editText.setText(filename);

        // Preselects the part before the last dot, so typing replaces the base name and keeps the
        // extension. For example, "photo.jpg" selects "photo", "notes" with no dot selects all,
        // and ".bashrc" with its dot at 0 selects nothing.
        int idx = filename.lastIndexOf(".");
        if (idx == -1)
            editText.setSelection(0, editText.length());
        else
            editText.setSelection(0, idx);

        builder.setView(view);
    }

    public void show() {
        prepare();

        // Empty builder listener that only makes the positive button exist; the real handler is
        // set on the Button view after show.
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        if (negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        if (neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        // While the activity is finishing, nothing is shown and the listener is never called.
        if (!activity.isFinishing()) {
            final AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            // The dialog's window asks for the soft keyboard, so it opens on the edit box, and one
            // already open stays open.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            dialog.show();

            Button b_positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            b_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed, so "  a.txt " becomes "a.txt". It is stored before the
                    // listener runs, so getFilename already returns it there, and an empty entry
                    // is passed on as an empty string.
                    filename = editText.getText().toString().trim();
                    // Hiding uses the edit box's window token, so it runs before dismiss while
                    // that window still exists.
                    hideKeyboard();
                    dialog.dismiss();

                    if (listener != null) listener.onDialogResult("", POSITIVE_RESULT);
                }
            });

            Button b_negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            b_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    dialog.dismiss();
                    if (listener != null) listener.onDialogResult("", NEGATIVE_RESULT);
                }
            });

            Button b_neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            b_neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    dialog.dismiss();
                    if (listener != null) listener.onDialogResult("", NEUTRAL_RESULT);

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                b_positive.setAllCaps(false);
                b_negative.setAllCaps(false);
                b_neutral.setAllCaps(false);
            }

            // Focus moves to the edit box after show so typing goes straight into it.
            editText.requestFocus();
        }

    }

    public String getFilename() {
        return filename;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void setListener(OnDialogResultListener listener) {
        this.listener = listener;
    }

    public void prepare() {
    }
}
