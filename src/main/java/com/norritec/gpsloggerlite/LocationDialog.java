/*
 * Shows a non-cancelable dialog whose body is a WebView holding an HTML page from the app assets
 * in the user's language, and reports which button closed it through an optional listener. setup
 * must run first: it builds the AlertDialog.Builder, inflates the layout and finds the WebView
 * that show and loadPage use. show loads the page, adds the buttons, creates and displays the
 * dialog, then swaps in click handlers that dismiss it and pass positiveResult or negativeResult
 * to the listener.
 */
package com.norritec.gpsloggerlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import app.dialog2.OnDialogResultListener;
import com.norritec.act_about.PreferenceData;

import java.io.IOException;

public class LocationDialog {
    Context context;
    Activity activity;
    WebView webView;
    View dialogView;
    AlertDialog.Builder dialogBuilder;

    String pagePrefix;
    String positiveLabel;
    String negativeLabel;
    /**
     * Result codes given to the listener: 0 for the positive button, 1 for the negative one.
     */
    static public int positiveResult = 0, negativeResult = 1;
    private OnDialogResultListener resultListener;

    public void setup(Context context, Activity activity, String title, String pagePrefix, String positiveLabel, String negativeLabel, int icon_id) {
        this.context = context;
        this.activity = activity;
        this.pagePrefix = pagePrefix;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;

        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);
        // A zero icon_id leaves the dialog without an icon.
        if (icon_id != 0) {
            dialogBuilder.setIcon(icon_id);
        }

        LayoutInflater factory = activity.getLayoutInflater();
        dialogView = factory.inflate(R.layout.dialog_bg_location, null);

        webView = dialogView.findViewById(R.id.web);
        dialogBuilder.setView(dialogView);
    }

    public void show() {
        loadPage();
        // The empty handler still makes the builder create the positive button; its working
        // handler is attached after show.
        dialogBuilder.setPositiveButton(positiveLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        // An empty negativeLabel gives a dialog with only the positive button.
        if (negativeLabel.length() != 0) {
            dialogBuilder.setNegativeButton(negativeLabel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }

        // Nothing is created or shown once the activity is finishing, since its window is going
        // away.
        if (!activity.isFinishing()) {
            final AlertDialog dialog = dialogBuilder.create();
            // The back key and outside touches cannot close it; only the buttons do.
            dialog.setCancelable(false);
            dialog.show();

            // Buttons exist only after show, so handlers are set here; a View listener replaces
            // the builder's automatic dismiss, which is why dismiss is called before notifying.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (resultListener != null) {
                        // The string is always empty; only the int tells the buttons apart.
                        resultListener.onDialogResult("", positiveResult);
                    }

                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (resultListener != null) {
                        resultListener.onDialogResult("", negativeResult);
                    }
                }
            });

            // Keeps the labels in the case given instead of the theme's upper-case style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
            }
        }
    }

    public void loadPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        String url = "file:///android_asset/" + pagePrefix + getLanguageCode() + ".htm";
        webView.loadUrl(url);
    }

    public String getLanguageCode() {
        PreferenceData mypref = new PreferenceData(context);
        String langRegion = mypref.getLanguageCode(context);
        // Only some languages have their own page; the others get the English one.
        try {
            // Opening the asset only probes that it exists; the stream is closed at once and a
            // failed open falls back to "en".
            context.getAssets().open(pagePrefix + langRegion + ".htm").close();
        } catch (IOException e) {
            langRegion = "en";
        }
        return langRegion;
    }

    public void setResultListener(OnDialogResultListener resultListener) {
        this.resultListener = resultListener;
    }
}
