/*
 * Builds the history filter dialog around a FilterData and edits that object directly. The date
 * pickers write the start and end times into it at once, so the buttons can show them. OK then
 * copies the check boxes and the spinner choice in, while Cancel puts the two times back from the
 * copies taken in init. The caller learns the outcome through the result listener, which must be
 * set before either button is pressed, and reads the edited object from filterData.
 */
package com.norritec.act_history;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;

import app.dialog2.OnDialogResultListener;
import app.workout.db.ActivityTable;

import com.norritec.data.ActivityTypeData;
import com.norritec.data.FilterData;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Edits the history filter: on/off, a date range and a sport type ("All" = no sport condition).
 * init() prepares the dialog, show() shows it. The FilterData passed to init() is edited in
 * place and handed back as filterData; Cancel restores its dates, so it comes back unchanged.
 */
public class FilterDialog {
    public static int RESULT_OK = 0;
    public static int RESULT_CANCEL = 1;

    public FilterData filterData;
    private OnDialogResultListener resultListener;
    Context context;
    AlertDialog.Builder builder;
    View view;
    CheckBox filterOnCheck;
    CheckBox dateCheck;
    Button startDateButton;
    Button endDateButton;
    Spinner sportTypeSpinner;
    ArrayList<ActivityTypeData> types = new ArrayList<>();
    /**
     * Times as they were in init; Cancel restores them because the pickers change filterData
     * before OK.
     */
    long savedStartTime, savedEndTime;

    public void init(Context context, Activity activity, String title, FilterData filter) {
        this.context = context;
        filterData = filter;
        savedStartTime = filter.startTime;
        savedEndTime = filter.endTime;

        builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        view = activity.getLayoutInflater().inflate(R.layout.dialog_filter, null);
        builder.setView(view);

        filterOnCheck = view.findViewById(R.id.cb_filter_on);
        dateCheck = view.findViewById(R.id.cb_date);
        startDateButton = view.findViewById(R.id.btn_start_date);
        endDateButton = view.findViewById(R.id.btn_end_date);
        sportTypeSpinner = view.findViewById(R.id.spinner_sporttype);

        filterOnCheck.setChecked(filter.filterEnabled);
        dateCheck.setChecked(filter.filterOn[FilterData.indexDate]);
        showDates();
        startDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(true);
            }
        });
        endDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(false);
            }
        });

        // "All" first, then the sport types in name order
        types = ActivityTable.getActivityTypes(context);
        // Sorted before the names are built, so spinner position p maps to types.get(p - 1).
        Collections.sort(types, new ActivityTypeData.SortComparator());
        ArrayList<String> names = new ArrayList<String>();
        names.add(context.getString(R.string.ALL));
        int sel = 0;
        // sel is i + 1 because position 0 is "All". E.g. sorted types Bike id 3 and Run id 7, with
        // a sport filter on type 7, give sel 2; with the sport filter off or an unknown id, sel
        // stays 0.
        for (int i = 0; i < types.size(); i++) {
            names.add(types.get(i).name);
            if (filter.filterOn[FilterData.indexSport] && (types.get(i).id == filter.sportType))
                sel = i + 1;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sportTypeSpinner.setAdapter(adapter);
        sportTypeSpinner.setSelection(sel);
    }

    public void showDates() {
        startDateButton.setText(filterData.getStartDateString());
        endDateButton.setText(filterData.getEndDateString());
    }

    public void pickDate(final boolean start) {
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the current start or end date.
        calendar.setTimeInMillis(start ? filterData.startTime : filterData.endTime);
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // set(year, month, day) leaves the hour, minute and second of the old value in
                // place; the picker and Calendar both count months from 0.
                calendar.set(year, month, day);
                if (start)
                    filterData.startTime = calendar.getTimeInMillis();
                else
                    filterData.endTime = calendar.getTimeInMillis();
                showDates();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void show() {
        builder.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                filterData.filterEnabled = filterOnCheck.isChecked();
                filterData.filterOn[FilterData.indexDate] = dateCheck.isChecked();
                filterData.ensureOrder();
                int pos = sportTypeSpinner.getSelectedItemPosition();
                // Position 0, "All", turns the sport condition off and stores -1 as the type.
                filterData.filterOn[FilterData.indexSport] = (pos != 0);
                filterData.sportType = (pos == 0) ? -1L : types.get(pos - 1).id;
                resultListener.onDialogResult("", RESULT_OK);
            }
        });
        builder.setNegativeButton(context.getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the times need restoring, because the check boxes and the spinner reach
                // filterData only on OK.
                filterData.startTime = savedStartTime;
                filterData.endTime = savedEndTime;
                resultListener.onDialogResult("", RESULT_CANCEL);
            }
        });
        AlertDialog dialog = builder.create();
        // Not cancelable, so the dialog closes only through OK or Cancel and the listener is
        // always told.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void setResultListener(OnDialogResultListener listener) {
        resultListener = listener;
    }
}
