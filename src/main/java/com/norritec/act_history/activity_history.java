package com.norritec.act_history;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.workout.market.AppLinks;
import app.workout.db.DbUtils;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbHelper;
import app.dialog.MessageDialog;
import app.dialog.ToastHelper;
import app.dialog2.OnDialogResultListener;

import com.norritec.act_setting.Activity_setting;
import com.norritec.data.CGPSPoint;
import com.norritec.data.Coordinate;
import com.norritec.data.DistanceFormat;
import com.norritec.data.FilterData;
import com.norritec.data.NMEAData;
import com.norritec.data.SummaryData;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.FileUtils;
import com.norritec.misc.Logout;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists recorded workout sessions from the summary table of workout.db, newest first, narrowed by
 * the where clause of a FilterData, with total duration, session count and distance shown above
 * the list. The cursor is shared with HistoryAdapter. reloadCursor replaces it and updateSummary
 * counts it, so each refresh runs reloadCursor first. Tapping a row opens its details, and a long
 * press asks before deleting the session, its map images and its rows in four tables. The filter
 * can be changed through a dialog, is passed to the bar chart, and is saved when the activity is
 * destroyed.
 */
public class activity_history extends MyLangCompat
{
    Context context = this;
    WorkoutDbHelper dbHelper;
    SQLiteDatabase database;

    ListView lv;  //list view
    ArrayList<CGPSPoint> points = new ArrayList();
    ArrayList<NMEAData> nmea = new ArrayList<NMEAData>();
    HistoryAdapter history_adapter = null;
    /**
     * Null when there are no matching rows or the query failed; both the adapter and updateSummary
     * treat null as an empty list.
     */
    Cursor cursor = null;
    Myapp app;

    /**
     * Created in onCreate, replaced by the filter dialog's data, and saved in onDestroy.
     */
    FilterData filter;
    /**
     * Assigned in onCreateOptionsMenu. updateFilterIcon reads it, so it must run after the menu
     * exists.
     */
    private Menu OptionsMenu;
    TextView tv_distance, tv_count, tv_duration;

    public void updateSummary()
    {
        // Uses the same where clause as reloadCursor, so the totals cover exactly the listed
        // sessions.
        String s = filter.buildWhereClause(true);
        Context ctx=this;
        Coordinate c=SummaryDao.getTotals(ctx,s);

        // The session count is the number of rows in the current cursor.
        int cnt = (cursor == null) ? 0 : cursor.getCount();
        // The totals object carries the total duration in latitude and the total distance in
        // longitude.
        tv_duration.setText(DistanceFormat.formatDuration(c.latitude));
        tv_count.setText(String.format("%d",cnt));  //session
        tv_distance.setText(DistanceFormat.formatDistance(context, c.longitude, true));
    }

    public void findViews()
    {
        tv_distance = findViewById(R.id.tv_totalDist);
        tv_count = findViewById(R.id.tv_session_value);
        tv_duration = findViewById(R.id.tv_duration_value);
        lv = findViewById(R.id.listView1);
    }

    public void showFilterDialog()
    {
        FilterDialog dlg = new FilterDialog();
        dlg.init(context, this, getString(R.string.FILTER), filter);
        dlg.show();
        // The listener passes the dialog's filterData together with the result code, including on
        // cancel.
        dlg.setResultListener(new OnDialogResultListener()
        {
            @Override
            public void onDialogResult(String str_result, int result)
            {
                onFilterChanged(result, dlg.filterData);
            }
        });
    }

    public void OnBtnBarChart_Click(View view)
    {
        openBarChart();
    }

    public void openSettings(Context context)
    {
        Intent myIntent = new Intent(this.context, Activity_setting.class);
        startActivity(myIntent);
    }

    public void OnBtnCloud_Click(View view)
    {
    }

    public void OnBtnExport_Click(View view)
    {
    }

    public void openBarChart()
    {
        Bundle bundle = new Bundle();

        // Passing the filter makes the chart cover the same sessions as the list.
        bundle.putParcelable("filterData", filter);

        Intent myIntent = new Intent(this, activity_statistic.class);
        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    /**
     * Closes the previous cursor, queries the summary table with the current filter, and hands the
     * result, or null, to the adapter before refreshing it.
     */
    public void reloadCursor()
    {
        String where_str = filter.buildWhereClause(true);

        try
        {
            //close cursor first
            if (cursor != null)
                cursor.close();

            // where_str is appended directly after the table name, so it must either be empty or
            // start with a space.
            String sql = "SELECT * FROM summary" + where_str + " order by STARTTIME desc";
            cursor = database.rawQuery(sql , null);

            // moveToFirst fails only when there are no rows; an empty result is closed and stored
            // as null.
            if (!cursor.moveToFirst())
            {
                cursor.close();
                cursor = null;
            }
        } catch (Exception e)
        {
            Log.i("gpslogger_app", e.getMessage());
            // On any query error the list becomes empty instead of keeping the already closed
            // cursor.
            cursor = null;
        }

        history_adapter.setCursor(cursor);
        history_adapter.notifyDataSetChanged();
        Log.v("gpslogger_app", "count=" + history_adapter.getCount());
    }

    public void updateFilterIcon()
    {
        // Only item 0 of the inflated history_menu gets the on or off icon.
        if (filter.filterEnabled)
            OptionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_filteron_yellow));
        else
            OptionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.icon_filteroff));
    }

    public void confirmDelete(final int position)
    {
        // Reads the row at this position only to put the session title into the confirmation text.
        SummaryData s = SummaryDao.readSummary(context, cursor, position);
        MessageDialog dlg = new MessageDialog();
        dlg.show(context, this, getString(R.string.DELETE), String.format(getString(R.string.DELETE_FILE), s.getTitle(context)), getString(R.string.YES), getString(R.string.NO), R.drawable.ic_launcher);
        dlg.display();
        dlg.setResultListener(new OnDialogResultListener()
        {
            @Override
            public void onDialogResult(String strTag, int result)
            {
                // Any result other than the positive button leaves the session untouched.
                if (result == MessageDialog.resultPositive)
                {
                    deleteSummary(position);
                }

            }
        });
    }

    public void deleteSummary(int position)
    {
        //delete gmap image if exist
        SummaryData s = SummaryDao.readSummary(context, cursor, position);
        int session_id = s.getId();  //save session id

        // Both image files are removed only when gmap is set. File.delete simply returns false
        // when a file does not exist.
        if (s.gmap.length() != 0)
        {
            String path = app.getAppFilesPath(context) + "/" + s.gmap;

            File f = new File(path);
            f.delete();
            Log.v("gpslogger_app", "Delete gmap image -> " + s.gmap);

            path = app.getAppFilesPath(context) + "/" + s.gmapL;
            f = new File(path);
            f.delete();
            Log.v("gpslogger_app", "Delete gmap_L image -> " + s.gmapL);
        }

        //delete record in database
        final String db_name = "workout.db";
        // The summary row is removed by its id, and the related rows in the workout, nmea and
        // photo tables by summary_id.
        DbUtils.deleteRows(context, db_name, "summary", String.format("id=%d", s.getId()));
        DbUtils.deleteRows(context, db_name, "workout", String.format("summary_id=%d", session_id));
        DbUtils.deleteRows(context, db_name, "nmea", String.format("summary_id=%d", session_id));
        DbUtils.deleteRows(context, db_name, "photo", String.format("summary_id=%d", session_id));


        Logout.e("gpslogger_app", "row" + position + " ID=" + s.getId());

        // The reload comes first so that the session count in updateSummary no longer includes the
        // deleted row.
        reloadCursor();
        updateSummary();
    }

    public void onFilterChanged(int result, FilterData filter_data)
    {
        updateFilterIcon();
        filter = filter_data;

        // After a cancel, filter already holds the dialog's data, but the list and totals are not
        // queried again.
        if (result == FilterDialog.RESULT_CANCEL)
            return;

        String s = filter.buildWhereClause(true);
        Log.v("gpslogger_app", "SQL query = " + s);
        reloadCursor();
        updateSummary();

        if (filter.filterEnabled == true)
        {
            ToastHelper.showShortToast(context, getString(R.string.FILTER_ON), Toast.LENGTH_LONG, 0, true);
        }
    }

    /**
     * Opens the file manager for choosing files to share. Its result comes back to
     * onActivityResult under request code 1002.
     */
    public void OnBtnShare_Click(View view)
    {
        Intent myIntent = new Intent(context, fileManager_activity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 2);
        bundle.putString("FILTER", "*.*");
        bundle.putString("TITLE", getString(R.string.SELECT_A_FILE));
        bundle.putString("DEF_FILE_OR_PATH", app.getSharePath());
        bundle.putInt("FLAG", 1);
        bundle.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        bundle.putString("APP_NAME", getString(R.string.app_name));
        bundle.putString("SDCARD_FOLDER", "GPSLogger_Lite");
        bundle.putBoolean("bLoadMultipleFiles", true);
        myIntent.putExtras(bundle);
        startActivityForResult(myIntent, 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Must equal the request code used in OnBtnShare_Click.
        final int RESULT_MULTI_FILES = 1002;  //get multiple files
        if (requestCode != RESULT_MULTI_FILES)
            return;
        if (data == null)
            return;
        ArrayList<String> arr_fname = data.getStringArrayListExtra("FILENAME_SEL");
        // A multi-selection list takes priority. Without one, the single FILENAME extra is shared,
        // and nothing happens if it is missing or empty.
        if ((arr_fname == null) || (arr_fname.size() == 0))
        {
            String fname = data.getStringExtra("FILENAME");
            if ((fname == null) || (fname.length() == 0))
                return;
            else
                FileUtils.shareFile(context, fname);
        } else
        {
            FileUtils.shareFiles(context, arr_fname);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logout.e("gpslogger_app", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        findViews();

        app = (Myapp) context.getApplicationContext();


        // The database is opened with schema version 1 and stays open until onDestroy.
        dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        database = dbHelper.getWritableDatabase();

        // The cursor is still null at this point; reloadCursor supplies the first one below.
        history_adapter = new HistoryAdapter(context, cursor, true);
        lv.setAdapter(history_adapter);
        history_adapter.setActivity(this);

        filter = new FilterData(context);

        reloadCursor();
        updateSummary();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                // A list position is also the cursor row number, because the adapter shows the
                // cursor rows in order.
                SummaryData s = SummaryDao.readSummary(context, cursor, position);
                Bundle bundle = new Bundle();

                bundle.putParcelable("SelectedSummary", s);
                Intent myIntent = new Intent(context, activity_historyDetails_tab.class).putExtras(bundle);
                startActivity(myIntent);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                confirmDelete(position);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_menu, menu);
        OptionsMenu = menu;

        updateFilterIcon();
        return true;
    }

    @Override
    protected void onDestroy()
    {
        Logout.e("gpslogger_app", "");
        points.clear();
        nmea.clear();

        // The cursor is closed before the database and helper it came from.
        if (cursor != null)
            cursor.close();
        database.close();
        dbHelper.close();
        filter.save(context);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_filemanager:
                AppLinks.openFileManager(context, this);
                break;
            case R.id.menu_setting:
                openSettings(context);
                break;
            case R.id.menu_filter:
                showFilterDialog();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        Logout.e("gpslogger_app", "");
        super.onResume();
        // On a first start this repeats the load done in onCreate. After that, it refreshes the
        // rows and totals each time the screen comes back to the foreground.
        reloadCursor();
        updateSummary();

        if (filter.filterEnabled == true)
        {
            ToastHelper.showShortToast(context, getString(R.string.FILTER_ON), Toast.LENGTH_LONG, 0, true);
        }
    }


}
