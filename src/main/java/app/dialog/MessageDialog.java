/*
 * Shows a modal Android dialog with a message and an optional icon, and reports which button
 * closed it. One of show, showSimple or showWithNeutral must run first. Each one creates a new
 * builder with the title, the icon and the inflated message view, and stores the button texts that
 * display reads. show sets the positive and negative texts, showSimple sets only the positive one,
 * and showWithNeutral sets all three. display adds a button for each non-empty text, shows the
 * dialog and passes the clicked button's code to the listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norritec.gpsloggerlite.R;

import app.dialog2.OnDialogResultListener;

public class MessageDialog {

    AlertDialog.Builder builder;
    /**
     * An empty text means display adds no button of that kind. A setup method leaves any text it
     * does not set unchanged, so on a new object that text is still empty.
     */
    String positiveText = "";
    String negativeText = "";
    String neutralText = "";
    TextView messageView;
    View view;
    Activity activity;
    /**
     * Codes sent to onDialogResult: 0 for positive, 1 for negative, 2 for neutral. The first
     * argument is always an empty string.
     */
    public static int resultPositive = 0;
    public static int resultNegative = 1;
    public static int resultNeutral = 2;
    private OnDialogResultListener resultListener;


    public MessageDialog() {

    }

    /**
     * Empty hook that runs first in display, before the button texts are read, so a subclass can
     * adjust them.
     */
    public void onPrepare() {

    }

    /**
     * Only configures the builder and stores the texts. Nothing appears on screen until display is
     * called.
     */
    public void show(Context ctx, Activity a, String title, String msg, String positiveText, String negativeText, int iconid) {
        this.activity = a;

        this.positiveText = positiveText;
        this.negativeText = negativeText;
        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title); //set title
        if (iconid != 0) {
            builder.setIcon(iconid); //set icon if it exists
        }
        view = a.getLayoutInflater().inflate(R.layout.dialog_icon_generic, null);
        messageView = view.findViewById(R.id.tv_msg);
        messageView.setText(msg);
        builder.setView(view);
    }

    /**
     * Sets no negative or neutral text, so on a new object display shows a single button.
     */
    public void showSimple(Context ctx, Activity a, String title, String msg, String positiveText, int iconid) {
        this.activity = a;

        this.positiveText = positiveText;
        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title); //set title
        if (iconid != 0) {
            builder.setIcon(iconid); //set icon if it exists
        }
        view = a.getLayoutInflater().inflate(R.layout.dialog_icon_generic, null);
        messageView = view.findViewById(R.id.tv_msg);
        messageView.setText(msg);
        builder.setView(view);
    }

    /**
     * The only setup method that sets neutralText, so it is the one path that gives a neutral
     * button.
     */
    public void showWithNeutral(Context ctx, Activity a, String title, String msg, String positiveText, String negativeText, String neutralText, int iconid) {
        this.activity = a;

        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title); //set title
        if (iconid != 0) {
            builder.setIcon(iconid); //set icon if it exists
        }
        view = a.getLayoutInflater().inflate(R.layout.dialog_icon_generic, null);
        messageView = view.findViewById(R.id.tv_msg);
        messageView.setText(msg);
        builder.setView(view);
    }


    /**
     * Needs a prior setup call, which creates the builder and sets the activity.
     */
    public void display() {
        onPrepare();

        //Add action for Positive button
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        //Add action for Negative button
        if (negativeText.length() != 0) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        //Add action for Neutral button
        if (neutralText.length() != 0) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }
        // When the activity is finishing, the dialog is not created and no result is reported.
        if (!activity.isFinishing()) {
            final AlertDialog dialog = builder.create();

            // Back presses and outside touches cannot close the dialog, so each close goes through
            // a button handler below.
            dialog.setCancelable(false);
            dialog.show();

            // The buttons are available only after show(). Setting a View listener replaces the
            // builder's handler, so each handler dismisses the dialog itself.
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // When no listener is set, a click only closes the dialog.
                    if (resultListener != null) {
                        resultListener.onDialogResult("", resultPositive);
                    }
                }
            });

            Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (resultListener != null) {
                        resultListener.onDialogResult("", resultNegative);
                    }
                }
            });

            Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            btnNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (resultListener != null) {
                        resultListener.onDialogResult("", resultNeutral);
                    }
                }
            });
            // setAllCaps exists from API 14 on; turning it off keeps the labels in the case they
            // were passed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                btnPositive.setAllCaps(false);
                btnNegative.setAllCaps(false);
                btnNeutral.setAllCaps(false);
            }
        }
    }

    public void setResultListener(OnDialogResultListener rl) {
        resultListener = rl;
    }
}
