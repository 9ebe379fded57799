/*
 * Lists the activity (sport) types stored in the workout database and lets the user add, rename
 * and delete them. The items list is shared with SportTypeAdapter. onCreate loads and sorts it and
 * hands that same list to the adapter. Every change edits the list and then notifies the adapter,
 * and add and rename sort again. A tap opens the rename dialog, a long press opens the delete
 * confirmation, and the menu's add entry opens the add dialog; the result stays RESULT_CANCELED
 * throughout.
 */
package com.norritec.act_sporttype_modify;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import app.workout.db.ActivityTable;
import app.workout.db.DbUtils;

import com.norritec.data.ActivityTypeData;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;

import java.util.ArrayList;
import java.util.Collections;

public class Activity_SportType_modify extends MyLangCompat {
    Context context = this;
    Myapp app;
    SportTypeAdapter adapter;
    ListView listView;
    /**
     * onCreate replaces this empty list with the one loaded from the database.
     */
    ArrayList<ActivityTypeData> items = new ArrayList<>();

    void initListView() {
        listView = findViewById(R.id.lv);
    }

    /**
     * Sorts with ActivityTypeData.SortComparator and redraws. After sorting, a position taken
     * earlier may point at a different item.
     */
    void sortAndRefresh() {
        Collections.sort(items, new ActivityTypeData.SortComparator());
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletion is refused with ITEM_IN_USE while any summary row references the type. For a type
     * with id 4, the clause is " SPORTTYPE=4"; if two summary rows match, the count is nonzero and
     * only the message appears. Otherwise a confirmation asks first, and only its positive button
     * deletes.
     */
    void confirmDelete(final int pos) {
        final ActivityTypeData data = items.get(pos);
        String s_dispname = data.name;

        String where = String.format(" SPORTTYPE=%d", data.id);
        if (DbUtils.countRows(context, "workout.db", "summary", where) != 0) {
            String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ITEM_IN_USE), s_dispname);
            DialogUtil.showMessage(context, this, getString(R.string.DELETE), msg);
            return;
        }


        String msg = String.format("%s\r\n\r\n'%s' ", getString(R.string.ASK_DEL_ITEM), s_dispname);
        // The dialog cannot be cancelled by touching outside it, so it closes only through a
        // button. data and pos are captured when it opens.
        AlertDialog ad = new AlertDialog.Builder(context)
                .setTitle(getString(R.string.DELETE))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.DELETE),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                deleteItem(data, pos);
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.CANCEL),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).setCancelable(false).show();
    }

    /**
     * Deletes the database row by its id cast to int, then drops list entry i. Removing keeps the
     * remaining order, so no re-sort is needed, but i must still be the index of data.
     */
    public void deleteItem(ActivityTypeData data, int i) {
        DbUtils.deleteRowById(context, "workout.db", "activity", (int) data.id);
        items.remove(i);
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialog's field is prefilled with the current name. DONE passes the text and the original
     * position to updateItem, which ignores empty text.
     */
    void showEditDialog(final int pos) {
        final ActivityTypeData data = items.get(pos);
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_sporttype_modify, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.EDIT));
        builder.setView(view);
        builder.setCancelable(false);

        final EditText editText = view.findViewById(R.id.et_sporttype);
        editText.setText(data.name);
        builder.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String s = editText.getText().toString();
                updateItem(s, pos);
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * Uses the same dialog layout as editing, starting with an empty field; DONE hands the text to
     * addItem.
     */
    void showAddDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_sporttype_modify, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.ADD));
        builder.setView(view);
        builder.setCancelable(false);

        final EditText editText = view.findViewById(R.id.et_sporttype);

        builder.setPositiveButton(getString(R.string.DONE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                addItem(editText.getText().toString());
            }
        });

        builder.setNegativeButton(getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sportype_modify);
        app = (Myapp) getApplicationContext();
        setResult(RESULT_CANCELED);

        initListView();
        // The list is sorted before the adapter is built, so the adapter starts with the same
        // sorted list.
        items = ActivityTable.getActivityTypes(context);
        Collections.sort(items, new ActivityTypeData.SortComparator());

        adapter = new SportTypeAdapter(context, items);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showEditDialog(i);
            }
        });

        // Returning true consumes the long press, so the item-click edit dialog does not open as
        // well.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                confirmDelete(position);
                return true;
            }
        });
    }

    /**
     * Empty input is ignored. The new type is built with id -1, and a returned row id of -1 is
     * taken to mean the name already exists, which shows ITEM_EXIST. On success the object is
     * appended and the list is re-sorted.
     */
    public void addItem(String s_activitytype) {
        ActivityTypeData data;
        if (s_activitytype.length() == 0) return;

        data = new ActivityTypeData(-1, s_activitytype);
        long row_id = ActivityTable.addActivityType(context, data);
        if (row_id == -1) {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), getString(R.string.ITEM_EXIST));
            return;
        }
        items.add(data);
        sortAndRefresh();

    }


    /**
     * Empty input is ignored. The object at pos is renamed in place, written to the activity
     * table, and the list is re-sorted, so the item may move to a new position.
     */
    public void updateItem(String s_activitytype, int pos) {
        if (s_activitytype.length() == 0) {
            return;
        }
        ActivityTypeData data = items.get(pos);
        data.name = s_activitytype;
        items.set(pos, data);

        ActivityTable.updateActivityType(context, data);
        sortAndRefresh();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sporttype_modify, menu);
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
}
