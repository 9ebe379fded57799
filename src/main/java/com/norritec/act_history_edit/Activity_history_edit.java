/*
 * Lets the user change the sport type, note and start and end places of one summary passed in
 * under the "Summary" extra, and hands it back with RESULT_OK. onResume rebuilds the three
 * spinners from the activity-type and place tables, each with a blank first entry, and selects the
 * entries that match the summary. collectSelections reads the spinner positions back into the
 * summary using the same indexes. The two modify buttons open screens that can change those
 * tables, so they first copy the current choices into the summary, and the next onResume restores
 * them over the reloaded lists.
 */
package com.norritec.act_history_edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.workout.db.ActivityTable;
import app.workout.db.PlaceTable;

import com.norritec.act_location_edit.Activity_location_edit;
import com.norritec.act_sporttype_modify.Activity_SportType_modify;
import com.norritec.data.ActivityTypeData;
import com.norritec.data.PlaceData;
import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Activity_history_edit extends MyLangCompat {
    Context context = this;
    Myapp app;
    SummaryData summary;
    Spinner activitySpinner;
    Spinner originSpinner;
    Spinner destinationSpinner;
    EditText noteEdit;
    /**
     * Activity types in spinner order, offset by one: spinner position p maps to list.get(p - 1),
     * since position 0 is the blank entry.
     */
    ArrayList<ActivityTypeData> list = new ArrayList<>();
    /**
     * Places in spinner order, with the blank placeholder of id -1 at index 0, so spinner
     * positions index it directly; both place spinners use it.
     */
    ArrayList<PlaceData> places = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_edit);
        app = (Myapp) context.getApplicationContext();
        // Leaving with the back button keeps this result, so the caller only sees RESULT_OK from
        // OnBtnDone_Click.
        setResult(RESULT_CANCELED);
        findViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // onResume and collectSelections read this summary's fields directly, so callers must
            // pass it.
            summary = extras.getParcelable("Summary");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_history_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_done) {
            // The menu item does the same as the done button, with no view.
            OnBtnDone_Click(null);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void findViews() {
        activitySpinner = findViewById(R.id.spinner_activity);
        noteEdit = findViewById(R.id.et_note);
        originSpinner = findViewById(R.id.spinnner_origin);
        destinationSpinner = findViewById(R.id.spinnner_dest);
    }

    /**
     * Copies the widget state into summary; it relies on list and places still matching the
     * spinners as onResume built them.
     */
    public void collectSelections() {
        // accept all selections
        // note
        summary.note = noteEdit.getText().toString().trim();
        // activity name
        int index = activitySpinner.getSelectedItemPosition();
        // The blank entry means no sport type, stored as -1; otherwise, for example, position 2
        // with list [Run, Walk] takes Walk's id.
        if (index == 0) {
            summary.sportType = -1;
        } else {
            summary.sportType = (int) list.get(index - 1).id;
        }
        // place id
        summary.placeIdStart = places.get(originSpinner.getSelectedItemPosition()).id;
        summary.placeIdEnd = places.get(destinationSpinner.getSelectedItemPosition()).id;
        // place string
        summary.startPlaceName = places.get(originSpinner.getSelectedItemPosition()).name;
        summary.endPlaceName = places.get(destinationSpinner.getSelectedItemPosition()).name;
    }

    public void OnBtnActivity_modify_Click(View view) {
        collectSelections();
        Intent intent = new Intent(context, Activity_SportType_modify.class);
        startActivity(intent);
    }

    public void OnBtnDone_Click(View v) {
        collectSelections();
        // Saves the place choice through PlaceTable before handing the changed summary back to the
        // caller under the same "Summary" key.
        PlaceTable.updateSummaryPlaces(Activity_history_edit.this.context, summary);
        Bundle bundle = new Bundle();
        bundle.putParcelable("Summary", summary);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // load activity list
        list.clear();
        // Reloaded on each resume so that types added or changed in Activity_SportType_modify show
        // up.
        list = ActivityTable.getActivityTypes(context);
        Collections.sort(list, new ActivityTypeData.SortComparator());

        // populate spinner
        List<String> spinnerData = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            spinnerData.add(list.get(i).name);
        }
        // The blank first entry shifts every name one position down.
        spinnerData.add(0, "");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerData);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        activitySpinner.setAdapter(dataAdapter);

        // select the summary's activity type
        int sel = 0;
        // Only positive ids are searched; -1 or an id no longer in the table leaves the blank
        // entry selected. Example: types sorted as [Bike id 3, Run id 5] and sportType 5 give sel
        // = 2.
        if (summary.sportType > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (summary.sportType == (int) list.get(i).id) {
                    sel = i + 1;     // take 1 offset into account
                }
            }
        }
        activitySpinner.setSelection(sel);


        // note
        noteEdit.setText(summary.note);

        // load places  into spinner
        places = PlaceTable.getAllPlaces(context);

        PlaceData placeholder = new PlaceData(-1L, "");
        // The placeholder takes index 0 so that positions in places and place_name line up with
        // the spinners.
        places.add(0, placeholder);

        List<String> place_name = new ArrayList<String>();
        for (int i = 0; i < places.size(); i++) {
            place_name.add(places.get(i).name);
        }
        dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, place_name);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        originSpinner.setAdapter(dataAdapter);
        // One adapter serves both spinners since they offer the same place list.
        destinationSpinner.setAdapter(dataAdapter);

        int origin = 0;
        int dest = 0;
        // matching place id
        for (int i = 0; i < place_name.size(); i++) {
            if (places.get(i).id == summary.placeIdStart) {
                origin = i;
            }
            if (places.get(i).id == summary.placeIdEnd) {
                dest = i;
            }
        }


        originSpinner.setSelection(origin);
        destinationSpinner.setSelection(dest);
    }

    public void OnBtnLocation_modify_Click(View view) {
        // Save the current choices first, as OnBtnActivity_modify_Click does.
        collectSelections();
        Intent intent = new Intent(context, Activity_location_edit.class);
        startActivity(intent);
    }
}
