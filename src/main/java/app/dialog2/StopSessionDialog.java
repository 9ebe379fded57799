/*
 * Collects the note, activity type, origin and destination for a finished session and reports save
 * or discard through an OnDialogResultListener. show() inflates dialog_stop_session, seeds origin
 * and destination from the session's start and end addresses, and loads saved places and activity
 * types into spinners. Each spinner sits behind a button that opens it and, on selection, copies
 * the chosen name into an editable field. showDialog() displays the dialog; on save, the trimmed
 * field texts are copied into the public fields note, sportType, origin and destination before the
 * listener runs, so the caller reads them from there.
 */
package app.dialog2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.workout.db.ActivityTable;
import app.workout.db.PlaceTable;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.PlaceData;
import com.norritec.gpsloggerlite.R;
import com.norritec.ui.ClearableEditText;
import com.norritec.ui.MySpinner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StopSessionDialog {
    /**
     * These codes are sent as the action argument, and CameraDialog and PlacemarkDialog reuse the
     * same values.
     */
    public static int ACTION_SAVE = 0;
    public static int ACTION_DISCARD = 1;

    AlertDialog.Builder dialogBuilder;
    View dialogView;
    EditText noteEdit;
    EditText sportTypeEdit;
    ClearableEditText originEdit;
    ClearableEditText destEdit;
    Spinner sportTypeSpinner;
    MySpinner originSpinner;
    MySpinner destSpinner;
    Context context;
    ArrayList<ActivityTypeData> sportTypes = new ArrayList<ActivityTypeData>();
    ArrayList<PlaceData> places = new ArrayList<PlaceData>();

    /**
     * Public results, filled only when the save button is pressed. Every show() resets origin and
     * destination to empty, while note and sportType keep their last values.
     */
    public String note = "";
    public String sportType = "";
    public String origin;
    public String destination;
    Button sportTypeButton;
    Button originButton;
    Button destButton;

    CGPSPoint_cum session;
    private OnDialogResultListener listener;

    /**
     * A null session leaves both address fields empty instead of failing. Must be called before
     * showDialog(), which uses the builder and context created here.
     */
    public void show(Context c, Activity a, String title, CGPSPoint_cum session) {
        this.context = c;
        this.session = session;

        origin = "";
        destination = "";

        dialogBuilder = new AlertDialog.Builder(c);
        dialogBuilder.setTitle(title);
        LayoutInflater inflater = a.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_stop_session, null);
        dialogBuilder.setView(dialogView);
        sportTypeSpinner = dialogView.findViewById(R.id.spinner_sporttype);
        sportTypeButton = dialogView.findViewById(R.id.btn_sporttype);
        noteEdit = dialogView.findViewById(R.id.et_note);
        sportTypeEdit = dialogView.findViewById(R.id.et_sporttype);
        originEdit = dialogView.findViewById(R.id.et_origin);
        destEdit = dialogView.findViewById(R.id.et_dest);
        originSpinner = dialogView.findViewById(R.id.spinner_origin);
        destSpinner = dialogView.findViewById(R.id.spinner_dest);
        originButton = dialogView.findViewById(R.id.btn_origin);
        destButton = dialogView.findViewById(R.id.btn_dest);

        String start_address = "", finish_address = "";
        if (session != null) {
            start_address = session.getStartAddress(c);
            finish_address = session.getEndAddress(c);
        }

        originEdit.setText(start_address);
        destEdit.setText(finish_address);
        Log.v("gpslogger_app", "Start location : " + start_address);
        Log.v("gpslogger_app", "Finish location : " + finish_address);
        // The places list and the spinner adapter share one order, so spinner position i is also
        // the index into places in the selection listeners below. Origin and destination share one
        // adapter and so show the same names.
        places = PlaceTable.getAllPlaces(c);
        List<String> sl = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            sl.add(places.get(i).name);
        }
        ArrayAdapter<String> s_adapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, sl);
        s_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        originSpinner.setAdapter(s_adapter);
        destSpinner.setAdapter(s_adapter);
        // Selected now, before any listener is set, so the first layout reports no selection
        // that would replace the geocoded addresses with the first place.
        originSpinner.setSelection(0, false);
        destSpinner.setSelection(0, false);

        sportTypes = ActivityTable.getActivityTypes(c);
        Collections.sort(sportTypes, new ActivityTypeData.SortComparator());
        // A blank entry with id -1 is put first after sorting, so position 0 means no activity
        // type and writes an empty name into the field. Because it goes into the same list the
        // adapter is built from, position i still indexes sportTypes.
        sportTypes.add(0, new ActivityTypeData(-1L, ""));
        sl = new ArrayList<>();
        for (int i = 0; i < sportTypes.size(); i++) {
            sl.add(sportTypes.get(i).name);
        }
        s_adapter = new ArrayAdapter<String>(c, android.R.layout.simple_spinner_item, sl);
        s_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportTypeSpinner.setAdapter(s_adapter);

        //link spinner and edittext
        sportTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button only opens the dropdown; the chosen value reaches the edit field
                // through the selection listener.
                sportTypeSpinner.performClick();
            }
        });

        sportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Overwrites whatever the user typed, and the field stays editable after a pick.
                sportTypeEdit.setText(sportTypes.get(i).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        originButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                originSpinner.performClick();
            }
        });
        destButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destSpinner.performClick();
            }
        });
        originSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Replaces the address shown in the field with the picked place's name.
                originEdit.setText(places.get(i).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        destSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                destEdit.setText(places.get(i).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void showDialog() {
        updateFields();
        // These empty builder handlers only make the buttons appear with these labels; their
        // behaviour is set after show() below.
        dialogBuilder.setPositiveButton(context.getString(R.string.STOP_SAVE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialogBuilder.setNegativeButton(context.getString(R.string.STOP_DISCARD), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = dialogBuilder.create();
        // Because the dialog is not cancelable, Back cannot close it without one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.show();

        // Replacing the button's click listener skips the dialog's automatic dismiss, which is why
        // each handler calls dismiss() itself. getButton returns a button only after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read before dismiss() and the listener call, so the caller sees
                // the final texts when onDialogResult runs.
                note = noteEdit.getText().toString().trim();
                sportType = sportTypeEdit.getText().toString().trim();
                origin = originEdit.getText().toString().trim();
                destination = destEdit.getText().toString().trim();
                dialog.dismiss();
                listener.onDialogResult("", ACTION_SAVE);
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard sends its code without reading any field, so the public results keep the
                // values from show() or an earlier save.
                dialog.dismiss();
                listener.onDialogResult("", ACTION_DISCARD);
            }
        });
        // setAllCaps exists only from API 14, hence the version check; it keeps the button labels
        // in their given case.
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
}
