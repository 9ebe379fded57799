/*
 * Manages the list of places: it shows them all, adds one from the menu, renames one on tap and
 * deletes one on long press. The places list is shared with the PlaceAdapter, so ListView
 * positions index it directly. Each change is written to the place table first, then applied to
 * this list, then the adapter is notified. A place still used as the start or end place of any
 * summary row can't be deleted. A name another place already has is refused both when adding and
 * when renaming.
 */
package com.norritec.act_location_edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.workout.db.DbUtils;
import app.workout.db.PlaceTable;

import com.norritec.data.PlaceData;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;

public class Activity_location_edit extends MyLangCompat {
    Context context=this;
    Myapp app;
    ListView listView;
    ArrayList<PlaceData> places = new ArrayList<>();
    PlaceAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_edit);
        app = (Myapp) context.getApplicationContext();
        // Nothing is returned to the caller; changes are written to the database directly.
        setResult(RESULT_CANCELED);
        findViews();

        // populate list
        places = PlaceTable.getAllPlaces(context);

        // The adapter holds the same list object, so later edits to places show after
        // notifyDataSetChanged.
        adapter = new PlaceAdapter(context, places);
        listView.setAdapter(adapter);

        // handler
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is both the list row and the index into places, since the adapter wraps
                // this list in order.
                showEditDialog(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_location_modify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_add) {
            showAddDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showAddDialog(){
        View view = getLayoutInflater().inflate(R.layout.dialog_location_modify, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getString(R.string.ADD));
        alert.setView(view);
        // Only the two buttons close the dialog, and the view is inflated anew each time, so no
        // old text remains.
        alert.setCancelable(false);

        // edit text
        final EditText placeEdit = view.findViewById(R.id.et_place);

        // positive button
        alert.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The raw text is passed on; addPlace drops only a zero-length name.
                addPlace(placeEdit.getText().toString());
            }
        });

        // negative button
        alert.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            // AlertDialog closes itself after any button, so cancelling needs no work here.
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public void showEditDialog(final int position) {
        final PlaceData place = places.get(position);
        View view = getLayoutInflater().inflate(R.layout.dialog_location_modify, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getString(R.string.EDIT));
        alert.setView(view);
        alert.setCancelable(false);

        // edit text
        final EditText placeEdit = view.findViewById(R.id.et_place);
        // Prefilled with the current name; position is captured so the rename goes to the same
        // row.
        placeEdit.setText(place.name);

        // positive button
        alert.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                updatePlace(placeEdit.getText().toString(), position);
            }
        });

        // negative button
        alert.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
    }

    public void confirmDelete(final int position) {
        final PlaceData place = places.get(position);

        // check if summary table contains place id
        String where = String.format(" PLACE_ID_START=%d OR PLACE_ID_END=%d", place.id, place.id);
        int count = DbUtils.countRows(context, "workout.db", "summary", where);
        // Summaries refer to this place, so the user is only told which place is in use and
        // nothing is removed.
        if (count != 0) {
            String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ITEM_IN_USE), place.name);
            DialogUtil.showMessage(context, this, getString(R.string.DELETE), msg);
            return;
        }

        // confirm deleting the place
        String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ASK_DEL_ITEM), place.name);
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.DELETE))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.DELETE), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Deletion runs only after the user confirms.
                        deletePlace(place, position);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setCancelable(false)
                .show();
    }

    public void deletePlace(final PlaceData place, int position) {
        // The row is removed from the database first, then from the list at the same position, so
        // the two stay matched.
        DbUtils.deleteRowById(context, "workout.db", "place", (int) place.id);
        places.remove(position);
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // Puts the list back into the comparator's order after an add or a rename; the adapter
        // gets the same list back.
        Collections.sort(places, new PlaceData.SortComparator());
        adapter.setPlaces(places);
        adapter.notifyDataSetChanged();
    }

    public void addPlace(String name) {
        // ignore empty input
        if (name.length() == 0) {
            return;
        }

        PlaceData place = new PlaceData(-1, name);
        // savePlace returning -1 means the row was not stored, which this method reports as a name
        // that already exists.
        long row_id = PlaceTable.savePlace(context, place);

        // Check duplicate name
        if (row_id == -1) {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), getString(R.string.ITEM_EXIST));
        } else {
            // Appended, then moved into sorted position by refreshList.
            places.add(place);
            refreshList();
        }
    }

    public void updatePlace(String new_name, int update_location) {
        // ignore empty input
        if (new_name.length() == 0) {
            return;
        }

        PlaceData place = places.get(update_location);
        // Check duplicate name: another place already has it, so nothing is changed
        long found = PlaceTable.findPlaceId(context, new_name);
        // A match on this place's own id is allowed, so confirming the dialog without changing the
        // name still saves.
        if (found != -1 && found != place.id) {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), getString(R.string.ITEM_EXIST));
            return;
        }
        place.name = new_name;
        places.set(update_location, place);

        // savePlace gets the place with its existing id and the new name.
        PlaceTable.savePlace(this.context, place);
        refreshList();
    }

    public void findViews() {
        listView = findViewById(R.id.lv);
    }
}
