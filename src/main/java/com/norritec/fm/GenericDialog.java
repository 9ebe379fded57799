/*
 * Wraps an AlertDialog that shows a message from the dialog_fm_generic layout and reports which
 * button was pressed to an OnDialogResultListener. init must run before show, because show uses
 * the builder, activity and texts that init stores. setListener may be called any time before a
 * button is tapped. prepare runs at the start of show and does nothing here. init sets no neutral
 * text, so a neutral button appears only if neutralText is set before show adds the buttons.
 */
package com.norritec.fm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;

import app.dialog2.OnDialogResultListener;
import android.widget.TextView;

public class GenericDialog {
    Activity activity;
    AlertDialog.Builder builder;
    TextView messageView;
    View view;
    private OnDialogResultListener listener;
    /**
     * Codes passed as the second argument of onDialogResult; the first argument is always an empty
     * string.
     */
    public static int POSITIVE_RESULT = 0;
    public static int NEGATIVE_RESULT = 1;
    public static int NEUTRAL_RESULT = 2;

    String positiveText = "", negativeText = "", neutralText = "";

    /**
     * An iconResourceId of 0 shows no icon, and an empty negativeText gives no negative button.
     */
    public void init(Context ctx, final Activity activity, String title, String message, String positiveText, String negativeText, int iconResourceId) {
        this.activity = activity;
        this.positiveText = positiveText;
        this.negativeText = negativeText;

        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);

        if (iconResourceId!=0) builder.setIcon(iconResourceId);

        view = activity.getLayoutInflater().inflate(R.layout.dialog_fm_generic, null);
        messageView = view.findViewById(R.id.tv_msg);
        messageView.setText(message);

        builder.setView(view);
    }

    public void show() {
        prepare();

        // The builder listener only makes the button exist; it is empty because the real handler
        // is set on the Button view after show.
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
            dialog.show();

            // getButton returns the buttons only after show has run, so these handlers come after
            // it. Setting a View listener replaces the builder's one, so each button dismisses the
            // dialog and then reports its own code.
            Button b_positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            b_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) listener.onDialogResult("", POSITIVE_RESULT);

                }
            });

            Button b_negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            b_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) listener.onDialogResult("", NEGATIVE_RESULT);
                }
            });

            Button b_neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            b_neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) listener.onDialogResult("", NEUTRAL_RESULT);

                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                b_positive.setAllCaps(false);
                b_negative.setAllCaps(false);
                b_neutral.setAllCaps(false);
            }

        }
    }

    public void setListener(OnDialogResultListener listener) {
        this.listener = listener;
    }

    public void prepare() {
    }
}
