/*
 * Shows one recorded workout on three swiped tabs (details, map and chart) and runs the actions
 * that work on it. onCreate loads the summary and a subsampled list of track points into public
 * fields. The fragments read those fields, and the adapter holds them at positions 0, 1 and 2. A
 * map capture starts at the button and passes through a network check, temp file creation, fitting
 * the camera and a map-loaded callback, then into SaveMapTask. SaveMapTask writes a large JPEG and
 * a thumbnail and stores their file names in the summary table. The editor and the cutter return
 * changed summaries through onActivityResult, and onResume shows the cutter's changes on the map.
 */
package com.norritec.act_history;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.workout.db.PlacemarkTable;
import app.workout.db.WorkoutDbHelper;
import app.workout.db.WorkoutTable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.tabs.TabLayout;
import com.norritec.act_export.Activity_export;
import com.norritec.act_history_cutter.Activity_cutter;
import com.norritec.act_history_edit.Activity_history_edit;
import com.norritec.data.PlacemarkData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.fm.FileUtils;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.ImageUtils;
import com.norritec.misc.Logout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class activity_historyDetails_tab extends MyLangCompat
{
    /**
     * The same pager that onCreate sets up, kept so setSwipeEnabled can turn swiping on and off.
     */
    public MyViewPager pagerView;
    ProgressDialog progressDialog;
    Context context = this;
    PageAdapter adapter;
    Myapp app;
    public ArrayList<WorkoutData> workouts = new ArrayList<WorkoutData>();
    public SummaryData summary;
    public ArrayList<PlacemarkData> placemarks = new ArrayList<PlacemarkData>();
    /**
     * 0 opens the editable text dialog when sharing; any other value shares the saved map image
     * instead.
     */
    int shareMode=0;
    /**
     * Absolute paths of the temp files made for the next capture; while thumbPath is empty,
     * setupMap does nothing.
     */
    String thumbPath = "", mapPath="";
    /**
     * Stays -1 until onCreate reads the summary; updateSummaryRecord inserts a new row for -1
     * rather than updating one.
     */
    public int summaryId = -1;
    /**
     * 200 means nothing is pending; a cutter result sets 201 so onResume redraws the map and
     * returns to the summary tab, then sets it back to 200.
     */
    int refreshState = 200;


    /**
     * Runs one capture. onPreExecute shows the progress dialog and requests the snapshot on the UI
     * thread, doInBackground opens workout.db and records the new file names, and onPostExecute
     * replaces the progress dialog with a completion alert. The snapshot callback writes the image
     * files, not doInBackground.
     */
    class SaveMapTask extends AsyncTask<String, Integer, Void>
    {
        WorkoutDbHelper dbHelper;
        SQLiteDatabase database;
        long startTime;

        /**
         *
         * @param SummaryID -1 --> Insert new record, else update this record id
         * @param gmap_filename file name of the map thumbnail
         * @param gmap_l_filename file name of the large map image
         */
        private void updateSummaryRecord(int SummaryID, String gmap_filename, String gmap_l_filename)
        {
            // database is set only inside doInBackground, so a call made anywhere else returns
            // without writing.
            if (database == null)
                return;

            ContentValues cv = new ContentValues();
            cv.put("GMAP", gmap_filename);
            cv.put("GMAP_L", gmap_l_filename);
            // Example: summaryId 42 runs an update of GMAP and GMAP_L on the row with ID=42, while
            // -1 inserts a row holding only the two file names.
            if (SummaryID == -1) //new record, insert to table
            {
                database.insert("summary", null, cv);
            } else {
                database.update("summary", cv, "ID=" + SummaryID, null);
            }
        }

        public void saveMapPaths()
        {

            // Paths of the images from the previous capture, built from the names the summary
            // still holds.
            String path = app.getAppFilesPath(context) + "/" + summary.gmap;
            String pathL = app.getAppFilesPath(context) + "/" + summary.gmapL;

            FileUtils.deleteFile(path); //delete existing thumbnail and jpg
            FileUtils.deleteFile(pathL);
            // Only bare file names go into the table; the directory is added back from
            // getAppFilesPath whenever a path is rebuilt, as in shareSummary.
            String filename = GeneralUtils.getFileName(thumbPath);  //thumb image
            String filename_l = GeneralUtils.getFileName(mapPath);  //Large image

            updateSummaryRecord(summaryId, filename, filename_l);
            // the next capture deletes these, not the ones already deleted
            summary.gmap = filename;
            summary.gmapL = filename_l;
        }


        public void captureMapSnapshot()
        {
            final long app_start_time = System.currentTimeMillis();
            while ((System.currentTimeMillis() - app_start_time) < 250) ;//delay 250 ms to allow canvas to refresh
            GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback()
            {
                Bitmap bitmap;

                @Override
                public void onSnapshotReady(Bitmap snapshot)
                {
                    bitmap = snapshot;
                    Log.v("gpslogger_app", "ASync map save bitmap");

                    // Scales the large image with a 1024 by 768 target and the thumbnail with 192
                    // by 192, then writes both as JPEG into the temp files named by mapPath and
                    // thumbPath.
                    saveMapImage(mapPath,snapshot,1024, 768,false);
                    saveThumbnail(thumbPath,snapshot,false);

                }
            };

            Log.v("gpslogger_app", "ASync snapshot");
            // Position 1 is the map fragment, because onCreate adds it second.
            HistoryMapFragment mapfrag = (HistoryMapFragment) adapter.getItem(1);
            mapfrag.googleMap.snapshot(callback);
        }

        @Override
        protected Void doInBackground(String... arg0)
        {
            String text = arg0[0];
            // The connection is opened here and closed right after saveMapPaths, so it lasts only
            // for this task.
            dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
            database = dbHelper.getWritableDatabase();

            if (dbHelper == null)
                return null;
            if (database == null)
                return null;

            saveMapPaths();

            database.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            long end_time = System.currentTimeMillis();
            long dt = end_time - startTime;
            progressDialog.dismiss();
            // Because setCancelable(false) is set, the alert closes only through its OK button.
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(getString(R.string.app_name)).setIcon(R.drawable.gpslogger_pro_72).setMessage(getString(R.string.SAVE_COMPLETED)).setPositiveButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            }).setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.setTitle(getString(R.string.SAVING) + "...");
            progressDialog.setMessage("");
            // The dialog can't be cancelled while the save runs; onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            startTime = System.currentTimeMillis();
            // The map may only be used on the UI thread, so the picture is taken here.
            captureMapSnapshot();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {

        }
    }

    /**
     * Fits the camera to the track, then waits for the map to finish loading before it redraws the
     * route and starts the save, so the snapshot shows the fitted map with its route.
     */
    public void setupMap()
    {
        // thumbPath stays empty if creating the first temp file threw, since
        // onBtn_MapCapture_Click only prints that exception.
        if (thumbPath.length() == 0)
        {
            return;
        }

        Log.v("gpslogger_app", "set bound");
        zoomToRoute();
        HistoryMapFragment mapfrag = (HistoryMapFragment) adapter.getItem(1);

        // Once the map has loaded, refreshMap redraws the route first and saveSummaryAsync then
        // starts the capture.
        mapfrag.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
        {
            @Override
            public void onMapLoaded()
            {
                Log.v("gpslogger_app", "Update polyline");
                refreshMap();

                saveSummaryAsync();
            }
        });
    }

    public void saveSummaryAsync()
    {
        new SaveMapTask().execute("");
    }


    /**
     * Adds every track point to a bounds builder and moves the camera so all of them fit, with 50
     * pixels of padding. LatLngBounds.Builder.build throws IllegalStateException when no point was
     * added.
     */
    public void zoomToRoute()
    {
        WorkoutData route;
        double lat, lon;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < workouts.size(); i++)
        {
            route = workouts.get(i);
            lat = route.getLatitude();
            lon = route.getLongitude();

            builder.include(new LatLng(lat, lon));
        }

        HistoryMapFragment mapfrag = (HistoryMapFragment) adapter.getItem(1);
        mapfrag.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    /**
     * Scales the snapshot and writes it to path as JPEG at quality 90; if the file can't be opened
     * or written, the exception is printed and the caller is not told.
     */
    public void saveMapImage(String path, Bitmap bitmap, int width, int height, boolean merge)
    {
        int original_pixel = bitmap.getWidth() * bitmap.getHeight();
        int compressed_pixel = width * height;
        Bitmap compressed_bmp = ImageUtils.scaleDownBitmap(bitmap, width, height);


        try
        {
            FileOutputStream out = new FileOutputStream(path);

            compressed_bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Works like saveMapImage but with a fixed 192 by 192 target for the scaling.
     */
    public void saveThumbnail(String path, Bitmap bitmap, boolean merge)
    {
        Bitmap compressed_bmp = ImageUtils.scaleDownBitmap(bitmap, 192, 192);
        try
        {
            FileOutputStream out = new FileOutputStream(path);

            compressed_bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the distance and duration text once, puts it on the clipboard and sends it as
     * EXTRA_TEXT beside the image given as EXTRA_STREAM.
     */
    public void shareImageFile(String path)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.DISTANCE) + " : " +  summary.getDistanceString(context,  true) + "\r\n");
        sb.append(getString(R.string.DURATION) + " : " +  summary.getDurationString() + "\r\n");

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", sb.toString());
        clipboard.setPrimaryClip(clip);

        Intent sendIntent = new Intent();

        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        sendIntent.setType("image/jpg");
        startActivity(Intent.createChooser(sendIntent, "SHARE TO"));

    }

    /**
     * With shareMode 0 the text dialog opens. Otherwise the stored map is copied to temp.jpg in
     * the share temp folder and shared from there. If no map has been captured yet (summary.gmap
     * is empty), it falls back to the text dialog.
     */
    public void shareSummary()
    {
        if (shareMode == 0)
        {
            showShareDialog();
        } else //share map image
        {

            if (summary.gmap.length() == 0)
            {
                showShareDialog();
                return;
            }

            String map_path = app.getAppFilesPath(context) + "/" + summary.gmap;
            String target_path = app.getShareTempPath() + "/temp.jpg";
            // temp.jpg is overwritten on each share, and the shared Uri points at this copy, not
            // at the stored map.
            GeneralUtils.copyFile(new File(map_path), new File(target_path));
            shareImageFile(target_path);

        }
    }

    /**
     * Fills an editable field with distance and duration; when SHARE is pressed, the text as the
     * user edited it goes to shareText.
     */
    public void showShareDialog()
    {
        String s = getString(R.string.DISTANCE) + " : " +  summary.getDistanceString(context,  true) + "\r\n";
        String s2 = getString(R.string.DURATION) + " : " +  summary.getDurationString() + "\r\n";

        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.dialog_share, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.SHARE_MSG));
        builder.setView(layout);

        final EditText editText = layout.findViewById(R.id.editText1);
        editText.setText(s + s2);

        builder.setPositiveButton(context.getResources().getString(R.string.SHARE), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

                dialog.cancel();

                String text = editText.getText().toString();
                shareText(text);
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Puts s on the clipboard and also sends it as plain text through a chooser.
     */
    public void shareText(String s)
    {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", s);
        clipboard.setPrimaryClip(clip);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, s);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "SHARE TO"));
    }

    /**
     * Request code 1001 sends the cutter's result to the onActivityResult branch that reloads the
     * track; the key selectedSummary is the one read back there.
     */
    public void openCutter()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("selectedSummary", summary);
        Intent gotoactivity = new Intent(context, Activity_cutter.class);
        gotoactivity.putExtras(bundle);
        startActivityForResult(gotoactivity, 1001);

    }

    /**
     * Request code 1000; the summary goes out under the key Summary and comes back under the same
     * key.
     */
    public void openEditor()
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Summary", summary);
        Intent gotoactivity = new Intent(context, Activity_history_edit.class);
        gotoactivity.putExtras(bundle);
        startActivityForResult(gotoactivity, 1000);

    }

    public void setSwipeEnabled(boolean enabled)
    {
        pagerView.setSwipeable(enabled);
    }

    public void refreshMap()
    {
        HistoryMapFragment mapfrag = (HistoryMapFragment) adapter.getItem(1);
        mapfrag.redrawRoute();
    }

    /**
     * Selects tab 0 and reloads its details from the current summary field.
     */
    public void showSummaryTab()
    {
        TabLayout tabStrip = findViewById(R.id.tabs);
        tabStrip.getTabAt(0).select();
        HistoryDetailsFragment summarytab = (HistoryDetailsFragment) adapter.getItem(0);
        if (summarytab != null)
        {
            summarytab.refreshDetails();
        }

    }

    /**
     * The export screen gets only the summary id, not the parcel.
     */
    public void OnBtnExport_Click(View view)
    {
        Intent gotoactivity = new Intent(context, Activity_export.class);
        gotoactivity.putExtra("SummaryID", summaryId);
        startActivity(gotoactivity);

        Logout.e("gpslogger_app", "SummaryID=" + summaryId);
    }

    /**
     * The photo screen gets the summary under SelectedSummary, the same key this activity reads in
     * onCreate.
     */
    public void OnImage_Click(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SelectedSummary", summary);
        Intent gotoactivity = new Intent(context, activity_history_photo.class);
        gotoactivity.putExtras(bundle);
        startActivity(gotoactivity);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The back key sets RESULT_OK before finishing, replacing the RESULT_CANCELED set in
        // onCreate; checking for ACTION_DOWN alone stops the key-up from repeating it.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                setResult(RESULT_OK);
                finish();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Bundle bundle;

        super.onActivityResult(requestCode, resultCode, data);
        // When the editor or cutter is cancelled, summary and track are left unchanged.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 1000) //update summary
        {
            if (data == null)
                return;
            bundle = data.getExtras();
            if (bundle != null)
                summary = bundle.getParcelable("Summary");

            // The details tab shows the edited summary at once.
            HistoryDetailsFragment summarytab = (HistoryDetailsFragment) adapter.getItem(0);
            summarytab.refreshDetails();
        } else if (requestCode == 1001) //map and chart need to be updated , chart is updated when user switch page
        {
            if (data == null)
                return;
            bundle = data.getExtras();
            if (bundle != null)
                summary = bundle.getParcelable("selectedSummary");

            // Reloads the cut track with the same arguments as onCreate. The map is redrawn not
            // here but in onResume, which runs after this result.
            workouts = WorkoutTable.getSubsampledWorkouts(context, summary.getId(), 3600, 100);
            refreshState = 201;
        }
    }

    public void onBtn_MapCapture_Click(View v)
    {
        // Without a connection, the capture stops with an alert and no temp files are made.
        boolean connected = GeneralUtils.isNetworkConnected(context);
        if (!connected)
        {
            DialogUtil.showAlert(context, this, getString(R.string.app_name), getString(R.string.NO_INTERNET));
            return;
        }

        try
        {
            // Two new temp files in the app files folder receive the thumbnail and the large
            // image; their names later replace summary.gmap and summary.gmapL.
            thumbPath = ImageUtils.createTempImageFile(app.getAppFilesPath(context));
            mapPath = ImageUtils.createTempImageFile(app.getAppFilesPath(context));
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        setupMap();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_details_tab);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This is the default result; only the back key in dispatchKeyEvent changes it to
        // RESULT_OK.
        setResult(RESULT_CANCELED);
        app = (Myapp) context.getApplicationContext();
        Bundle b = this.getIntent().getExtras();
        if (b != null)
        {
            summary = b.getParcelable("SelectedSummary");
            // summaryId links the track, the placemarks, the export and the GMAP update to this
            // summary.
            summaryId = summary.getId();
            long start_time, stop_time;
            start_time = System.currentTimeMillis();

            // select data
            workouts.clear();
            // Replaces the cleared list with a subsampled read of this summary's points, and the
            // read time is logged.
            workouts = WorkoutTable.getSubsampledWorkouts(context, summaryId, 3600, 100);
            stop_time = System.currentTimeMillis();
            Log.v("gpslogger_app", "read workout = " + (double) (stop_time - start_time) / (double) 1000 + " s");

            // load placemarks of this summary
            placemarks = PlacemarkTable.queryPlacemarksFromFile(context, "workout.db", "where summary_id=" + summaryId, "", "", "");

        }


        // setup tab
        MyViewPager pager = findViewById(R.id.pager);
        adapter = new PageAdapter(getSupportFragmentManager());

        // The order of adding sets the indices used everywhere else: 0 details, 1 map, 2 chart.
        adapter.addFragment(new HistoryDetailsFragment());
        adapter.addFragment(new HistoryMapFragment());
        adapter.addFragment(new HistoryChartFragment());

        pager.setAdapter(adapter);
        TabLayout tabStrip = findViewById(R.id.tabs);
        tabStrip.setupWithViewPager(pager);

        // Titles are set after setupWithViewPager, which makes one tab for each adapter page.
        tabStrip.getTabAt(0).setText(getString(R.string.SUMMARY));
        tabStrip.getTabAt(1).setText(getString(R.string.MAP));
        tabStrip.getTabAt(2).setText(getString(R.string.CHART));

        pagerView = findViewById(R.id.pager);
        // Created once here and reused by each SaveMapTask.
        progressDialog = new ProgressDialog(context);

        setTitle(summary.getTitle());

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_detail_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        workouts.clear();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.menu_share:
                shareSummary();
                break;

            case R.id.menu_cutter:
                openCutter();
                break;
            case R.id.menu_export:
                // OnBtnExport_Click never reads its view argument, so passing null works.
                OnBtnExport_Click(null);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Logout.e("gpslogger_app", "activity_historyDetails_tab:onResume");

        // On each resume, the map type is applied again once the map exists.
        HistoryMapFragment mapfrag = (HistoryMapFragment) adapter.getItem(1);
        if (mapfrag != null)
        {
            if (mapfrag.googleMap != null)
            {
                mapfrag.applyMapType();
            }
        }

        if (refreshState == 201) //set by cutter
        {
            refreshState = 200; //reset for next one
            // the map shows the cut track
            if (mapfrag != null && mapfrag.googleMap != null)
                refreshMap();
            // Shows the summary tab and refreshes it with the cut summary.
            showSummaryTab();
        }
    }
}
