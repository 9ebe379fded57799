/*
 * Shows a modal Android dialog with a message and one editable text field, and reports which
 * button closed it. showInput must run first, because it creates the builder with the title, the
 * optional icon and the inflated message and input views. display then adds the buttons, shows the
 * dialog and takes over each button's clicks. Positive and neutral clicks store the trimmed field
 * text for getInputText before the listener gets a result code.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norritec.gpsloggerlite.R;

import app.dialog2.OnDialogResultListener;

public class InputDialog {

    AlertDialog.Builder builder;
    String positiveText = "";
    String negativeText = "";
    String neutralText = "";
    TextView messageView;
    EditText inputField;
    /**
     * Keeps the initial text until a positive or neutral click replaces it with the trimmed field
     * content. A negative click leaves it unchanged.
     */
    String inputText = "";
    View view;
    Activity activity;
    /**
     * Result codes sent as the second argument of onDialogResult: 0 for positive, 1 for negative,
     * 2 for neutral.
     */
    public static int resultPositive = 0;
    public static int resultNegative = 1;
    public static int resultNeutral = 2;
    private OnDialogResultListener resultListener;

    public InputDialog() {

    }

    /**
     * Empty hook that runs first in display, before the button texts are read, so a subclass can
     * change them.
     */
    public void onPrepare() {

    }

    public void showInput(Context ctx, Activity a, String title, String msg, String inputText, String hint, String positiveText, String negativeText, int iconid) {
        this.activity = a;
        this.inputText = inputText;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title); //set title
        if (iconid != 0) {
            builder.setIcon(iconid); //set icon if it exists
        }
        view = a.getLayoutInflater().inflate(R.layout.dialog_input_generic, null);
        messageView = view.findViewById(R.id.tv_msg);
        messageView.setText(msg);
        inputField = view.findViewById(R.id.et_input);
        inputField.setText(inputText);
        inputField.setHint(hint);
        builder.setView(view);
    }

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
        // When the activity is finishing, nothing is shown and the listener is never called.
        if (!activity.isFinishing()) {
            final AlertDialog dialog = builder.create();

            // Back presses and outside touches cannot close the dialog, so every close goes
            // through one of the buttons.
            dialog.setCancelable(false);
            dialog.show();

            // The buttons can be fetched only after show(). Setting a View listener replaces the
            // builder's handler, so each handler below calls dismiss itself.
            Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The text is read from the same EditText after dismiss, so what was typed is
                    // kept; for example "  home " becomes "home".
                    inputText = inputField.getText().toString().trim();
                    if (resultListener != null) {
                        // The first argument is always an empty string, so callers read the text
                        // through getInputText.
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
                    inputText = inputField.getText().toString().trim();
                    if (resultListener != null) {
                        resultListener.onDialogResult("", resultNeutral);
                    }
                }
            });

            // setAllCaps exists from API 14 on; turning it off keeps the labels exactly as passed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                btnPositive.setAllCaps(false);
                btnNegative.setAllCaps(false);
                btnNeutral.setAllCaps(false);
            }
        }
    }

    public String getInputText() {
        return inputText;
    }

    public void setResultListener(OnDialogResultListener rl) {
        resultListener = rl;
    }


}
