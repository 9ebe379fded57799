/*
 * Lets the user pick one of 21 display languages from a radio group and reports OK or cancel to a
 * ResultListener. The current choice comes in as an index through setup, and selectCurrent checks
 * its button when show runs. On OK, langIndex is overwritten from the checked button before the
 * listener is called. Indexes 0 to 20 map to radio ids in the same order that PreferenceData uses
 * for its names and codes, with 0 as the system option.
 */
package com.norritec.act_about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioGroup;

import com.norritec.gpsloggerlite.R;

public class LanguageDialog {
    Context context;
    AlertDialog.Builder dialogBuilder;
    View dialogView;
    RadioGroup langGroup;
    /**
     * The language index, 0 to 20. selectCurrent reads it, and pressing OK replaces it.
     */
    int langIndex;

    private ResultListener listener;
    public static int resultOk = 0;
    public static int resultCancel = 1;

    public void setup(Context context, Activity activity, String title, int langIndex) {
        this.context = context;
        this.langIndex = langIndex;
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title);

        dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_language, null);
        dialogBuilder.setView(dialogView);
        langGroup = dialogView.findViewById(R.id.rg_lang);

    }

    public void show() {
        selectCurrent();
        // These builder handlers exist so the buttons are created. After show, the click listeners
        // set through getButton replace them.
        dialogBuilder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Not cancelable, so the back key cannot close it without a result reaching the listener.
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked, the id is -1. That matches no branch in radioIdToIndex,
                // so the index becomes 0.
                int id = langGroup.getCheckedRadioButtonId();
                langIndex = radioIdToIndex(id);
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

    }


    public void selectCurrent() {
        // Any index outside 0 to 20, negatives included, falls to the default and checks the
        // system option, the same as index 0.
        switch (langIndex) {
            case 0:
                langGroup.check(R.id.rad_sys); break;
            case 1:
                langGroup.check(R.id.rad_en); break;
            case 2:
                langGroup.check(R.id.rad_de); break;
            case 3:
                langGroup.check(R.id.rad_fr); break;
            case 4:
                langGroup.check(R.id.rad_it); break;
            case 5:
                langGroup.check(R.id.rad_es); break;
            case 6:
                langGroup.check(R.id.rad_pt); break;
            case 7:
                langGroup.check(R.id.rad_tw); break;
            case 8:
                langGroup.check(R.id.rad_cn); break;
            case 9:
                langGroup.check(R.id.rad_ja); break;
            case 10:
                langGroup.check(R.id.rad_ko); break;
            case 11:
                langGroup.check(R.id.rad_ru); break;
            case 12:
                langGroup.check(R.id.rad_th); break;
            case 13:
                langGroup.check(R.id.rad_vi); break;
            case 14:
                langGroup.check(R.id.rad_ms); break;
            case 15:
                langGroup.check(R.id.rad_fi); break;
            case 16:
                langGroup.check(R.id.rad_no); break;
            case 17:
                langGroup.check(R.id.rad_sv); break;
            case 18:
                langGroup.check(R.id.rad_in); break;
            case 19:
                langGroup.check(R.id.rad_nl); break;
            case 20:
                langGroup.check(R.id.rad_pl); break;
            default:
                langGroup.check(R.id.rad_sys); break;
        }
    }
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Reverses selectCurrent. For example, rad_de gives 2 and rad_pl gives 20. Any id not listed
     * returns 0.
     */
    public int radioIdToIndex(int id) {
        int r = 0;

        if (id == R.id.rad_sys) {
            r = 0;
        } else if (id == R.id.rad_en) {
            r = 1;
        } else if (id == R.id.rad_de) {
            r = 2;
        } else if (id == R.id.rad_fr) {
            r = 3;
        } else if (id == R.id.rad_it) {
            r = 4;
        } else if (id == R.id.rad_es) {
            r = 5;
        } else if (id == R.id.rad_pt) {
            r = 6;
        } else if (id == R.id.rad_tw) {
            r = 7;
        } else if (id == R.id.rad_cn) {
            r = 8;
        } else if (id == R.id.rad_ja) {
            r = 9;
        } else if (id == R.id.rad_ko) {
            r = 10;
        } else if (id == R.id.rad_ru) {
            r = 11;
        } else if (id == R.id.rad_th) {
            r = 12;
        } else if (id == R.id.rad_vi) {
            r = 13;
        } else if (id == R.id.rad_ms) {
            r = 14;
        } else if (id == R.id.rad_fi) {
            r = 15;
        } else if (id == R.id.rad_no) {
            r = 16;
        } else if (id == R.id.rad_sv) {
            r=17;
        } else if (id == R.id.rad_in) {
            r=18;
        } else if (id == R.id.rad_nl) {
            r=19;
        } else if (id == R.id.rad_pl) {
            r=20;
        }
        return r;
    }
}
