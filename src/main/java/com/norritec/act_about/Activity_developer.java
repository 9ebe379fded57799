/*
 * Developer screen that runs maintenance actions on the workout database, the session_tmp database
 * and the app's jpg photos, and can generate synthetic tracks. A button tap arrives in onClick,
 * which either runs an action at once or opens fileManager_activity with a request code.
 * onActivityResult then reads the "FILENAME" extra and uses that request code to choose restore,
 * backup or photo copy. The shared Myapp field app supplies the folders and the session debug
 * flag, and it must be set in onCreate before initViews runs. The track generators insert a
 * summary and its points, then call patchDistanceSpeed to recompute per-point and total values
 * from the stored rows.
 */
package com.norritec.act_about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import app.workout.db.DatabaseBackup;
import app.workout.db.DbUtils;
import app.workout.db.PlacemarkTable;
import app.workout.db.SummaryDao;
import app.workout.db.WorkoutDbHelper;
import app.workout.db.WorkoutTable;

import com.google.android.gms.maps.model.LatLng;
import com.norritec.data.CGPSPoint;
import com.norritec.data.CGPSPoint_cum;
import com.norritec.data.PlacemarkData;
import com.norritec.data.SummaryData;
import com.norritec.data.WorkoutData;
import com.norritec.fm.FileItem;
import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileHelper;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.LogcatRunnable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * Handles both button clicks and checkbox changes itself; the callbacks tell views apart by
 * comparing references with the stored fields.
 */
public class Activity_developer extends MyLangCompat implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    // recalculates speed and distance of every workout point of the summary, then updates the summary totals
    private void patchDistanceSpeed(SQLiteDatabase db, SummaryData summary) {
        // Reads the summary's workout rows back page by page, feeds each point into one running
        // CGPSPoint_cum, and writes the running speed and distance onto each row before the next
        // page is read.
        Log.d("gpslogger_app", "patch_distance_speed: ");

        // Stays null until the first row is seen, so a summary with no rows leaves it null and the
        // summary update at the end is skipped.
        CGPSPoint_cum gps_cum = null;
        boolean calculateFirstPoint=true;
        long offset_count=0;
        long record_count=0;
        // Page size for the LIMIT/OFFSET query; for example, 150 rows take five full pages, and a
        // sixth query returns nothing and ends the loop.
        int limit = 30;
        String str_limit= String.format(" limit %d ",limit);
        String str_where="where summary_id=" + summary.id;
        // No ordering is passed, so points are accumulated in whatever order the query returns
        // them, and the cumulative values depend on that order.
        String str_order="";

        while (true) {
            ArrayList<WorkoutData> workout_list;
            // The offset advances by the number of rows already read; updating speed and distance
            // does not add or remove rows, so the next page starts where this one ended.
            String str_offset= String.format(" offset %d ",offset_count);
            workout_list = WorkoutTable.queryWorkoutsWithDb(db, str_where, str_order, str_limit, str_offset);

            // An empty page is the only exit from the loop.
            if (workout_list.size()==0)
                break;

            // create point from record and add to cum
            for (int i=0; i<workout_list.size(); i++)
            {
                CGPSPoint pt = workout_list.get(i).toGpsPoint(context);
                // The first point seeds the accumulator and every later point is added to it, so
                // the first row gets the values of a single-point accumulator.
                if (calculateFirstPoint)
                {
                    calculateFirstPoint=false;
                    gps_cum = new CGPSPoint_cum(context, pt);
                } else {
                    gps_cum.addPoint(pt);
                }

                WorkoutData wd = workout_list.get(i);
                // The values are read after the current point is added, so each row stores the
                // distance and speed accumulated up to and including itself.
                wd.speed = gps_cum.getSpeed();
                wd.distance = gps_cum.getDistanceKmExact();
                workout_list.set(i,wd);

            }
            // The updated page is written back before the next page is fetched, with the same open
            // database handle.
            WorkoutTable.updateSpeedDistance(db, workout_list);

            // Both counters grow by the same amount; record_count becomes the summary's
            // workoutSize.
            offset_count+=workout_list.size();
            record_count+=workout_list.size();
            Log.v("gpslogger_app",String.format("copy workout, limit %d, offset %d ",limit,offset_count));
        }

        if (gps_cum != null)
        {
            // The totals come from the accumulator after the last point; ascent and descent are
            // read straight from its fields.
            summary.duration = gps_cum.getDuration();
            summary.avgSpeed = gps_cum.getAvgSpeed();
            summary.distance = gps_cum.getDistanceKm();
            summary.elevationGain = gps_cum.ascent;
            summary.elevationLoss = gps_cum.descent;
            summary.workoutSize = (int)record_count;
            SummaryDao.updateSummary(db,summary);
        }

    }


    /**
     * Result of the backup picker; copies workout.db to the path the user chose.
     */
    public void backupDbTo(String Dstname) {
        DatabaseBackup.backupDatabase(context,this,new String[]{"workout.db"}, new String[]{Dstname});
    }

    /**
     * Passes true to deleteDatabase, while the delete button in onClick passes false.
     */
    public void clearSessionDb() {
        DatabaseBackup.deleteDatabase(context,true);
    }

    /**
     * Copies every jpg file in the app's private files folder to the shared folder, then hands the
     * copied paths to the media scanner so they appear in the gallery.
     */
    public void copyTempPhotosToSd() {
        ArrayList<FileItem> arr_filelist=new ArrayList<FileItem>();
        ArrayList<String> arr_filename=new ArrayList<String>();
        String srcpath=app.getAppFilesPath(context);
        String dstpath=app.getSharePath();
        // Fills both lists; only the FileItem list is used, and folder entries are skipped below.
        FileHelper.listFolderEntries(srcpath,"jpg",arr_filename,arr_filelist);
        ArrayList<String> arr_dstfile=new ArrayList<String>();


        for (int i=0;i<arr_filelist.size();i++)
        {
            FileItem item =arr_filelist.get(i);
            if (!item.isFolder)
            {
                File srcfile=new File(srcpath+"/" + item.name);
                File dstfile=new File(dstpath+"/" + item.name);
                GeneralUtils.copyFile(srcfile,dstfile);
                // The destination paths are collected for the media scan, and their count is shown
                // in the toast.
                arr_dstfile.add(dstpath+"/" + item.name);
            }
        }
        String fn_array[] = arr_dstfile.toArray(new String[arr_dstfile.size()]) ;
        scanMediaFiles(fn_array);
        Toast.makeText(context,arr_dstfile.size() + " images copied from private folder to SDCARD",Toast.LENGTH_SHORT).show();
    }




    Button fmInternalButton;
    Button copySdPhotoButton;
    Button copyTempPhotoButton;
    Button deletePhotoButton;
    /**
     * The request codes 1000 to 1003 tell onActivityResult which picker a result belongs to; each
     * one must stay distinct.
     */
    private static final int RESTORE_PHOTO_REQUEST_CODE=1001;
    private static final int RESTORE_DB_REQUEST_CODE =1000;
    private static final int RESTORE_DB_REQUEST_CODE3 =1003;
    private static final int BACKUP_DB_REQUEST_CODE =1002;

    Button backupDbButton,restoreDbButton, deleteDbButton;
    CheckBox dumpSessionCheckBox;
    Button genRecordButton,genRecord9000Button;
    Button copyTmpDbButton;

    /**
     * Assigned in onCreate; every method that reads paths or flags from it needs onCreate to have
     * run first.
     */
    Myapp app;
    /**
     * The activity serves as its own Context; the field initializer runs before onCreate.
     */
    Context context=this;

    /**
     * Deletes the jpg files in the private files folder; bSilent suppresses the toast, and the
     * clear-database dialog uses that.
     */
    public void deletePrivatePhotos(boolean bSilent) {
        ArrayList<FileItem> arr_filelist=new ArrayList<FileItem>();
        ArrayList<String> arr_filename=new ArrayList<String>();
        String srcpath=app.getAppFilesPath(context);
        FileHelper.listFolderEntries(srcpath,"jpg",arr_filename,arr_filelist);

        for (int i=0;i<arr_filelist.size();i++)
        {
            FileItem item =arr_filelist.get(i);
            if (!item.isFolder)
            {
                File f=new File(srcpath+"/"+item.name);
                boolean deleted = f.delete();
                Log.i("gpslogger_app","Delete " + item.name + " -> " + (deleted? "OK" : "fail"));
            }
        }
        if (!bSilent)
            Toast.makeText(context,arr_filelist.size() + " photos are deleted (private folder)",Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes one picked file but copies every jpg in that file's parent folder; for example,
     * picking /x/a.jpg copies all jpg files found in /x into the private folder.
     */
    public void copySdPhotosToPrivate(String srcfile) {

        String srcpath=GeneralUtils.getParentPath(srcfile);
        // Files are listed by name within the folder and joined to srcpath and dstpath below.
        String[] files=FileHelper.listFilesSorted(srcpath,"jpg");

        String dstpath=app.getAppFilesPath(context);

        for (int i=0;i<files.length;i++)
        {
            File sf=new File(srcpath+"/"+files[i]);
            File df=new File(dstpath+"/"+files[i]);
            GeneralUtils.copyFile(sf,df);
        }
        Toast.makeText(context,files.length + " images copied from SD to private folder",Toast.LENGTH_SHORT).show();
    }
    /**
     * Binds the buttons and the checkbox to this activity as listener; the btn_gen_record and
     * btn_gen_record9000 buttons are bound the same way.
     */
    public void initViews()
    {
        deleteDbButton = findViewById(R.id.btn_delete_db);
        backupDbButton = findViewById(R.id.btn_backup_db);
        restoreDbButton=findViewById(R.id.btn_restore_db);
        copyTempPhotoButton =findViewById(R.id.btn_copy_temp_photo);
        deletePhotoButton =findViewById(R.id.btn_del_photo);
        copySdPhotoButton =findViewById(R.id.btn_copy_SD_photo);
        fmInternalButton = findViewById(R.id.btn_fm_internal);
        copyTmpDbButton = findViewById(R.id.btn_copy_tmp_db);
        dumpSessionCheckBox=findViewById(R.id.cb_dump_session_tmp_db);
        // Reads app, so app must already be assigned; onCreate does that before calling here.
        dumpSessionCheckBox.setChecked(app.debugSessionTmpDb);

        deleteDbButton.setOnClickListener(this);
        backupDbButton.setOnClickListener(this);
        restoreDbButton.setOnClickListener(this);
        copyTempPhotoButton.setOnClickListener(this);
        deletePhotoButton.setOnClickListener(this);
        copySdPhotoButton.setOnClickListener(this);
        fmInternalButton.setOnClickListener(this);
        copyTmpDbButton.setOnClickListener(this);
        dumpSessionCheckBox.setOnCheckedChangeListener(this);

        genRecordButton = findViewById(R.id.btn_gen_record);
        genRecordButton.setOnClickListener(this);

        genRecord9000Button=findViewById(R.id.btn_gen_record9000);
        genRecord9000Button.setOnClickListener(this);


    }

    /**
     * Opens the file picker with a db filter under RESTORE_DB_REQUEST_CODE, so its result goes to
     * restoreDb (database only) rather than to restoreDbFrom.
     */
    public void startRestoreDbPicker() {
        Intent intent=new Intent(context, fileManager_activity.class);
        Bundle b=new Bundle();
        b.putInt("TYPE",2);
        b.putString("FILTER","db");
        b.putString("TITLE", getString(R.string.DBASE_RESTORE));
        b.putString("DEF_FILE_OR_PATH",app.getSharePath());
        b.putInt("FLAG",1);
        b.putInt("APP_ICON_ID",R.drawable.ic_launcher);
        b.putString("APP_NAME",getString(R.string.app_name));
        b.putString("SDCARD_FOLDER","GPSLogger_Lite");
        intent.putExtras(b);
        startActivityForResult(intent,RESTORE_DB_REQUEST_CODE);
    }

    /**
     * Restores only the database, with the true flag, and shows no message.
     */
    public void restoreDb(String src_file) {
        DatabaseBackup.restoreDatabase(context,src_file,true);
    }

    /**
     * Restores the database with the false flag, then restores photos from the folder that holds
     * the chosen file.
     */
    public void restoreDbFrom(String src_file) {
        int retcode=0;
        Log.v("gpslogger_app","db path = " + src_file);
        retcode=DatabaseBackup.restoreDatabase(context,src_file,false);
        String str_path=GeneralUtils.getParentPath(src_file);
        Log.v("gpslogger_app","Restore path=" + str_path);
        DatabaseBackup.restorePhotos(context,this,str_path);


        // The message depends only on the database restore's return code, where 0 means complete;
        // the photo restore's outcome is not checked.
        if (retcode==0)
            DialogUtil.showMessage(context,this, getString(R.string.DATABASE_RESTORE), getString(R.string.DATABASE_RESTORE_COMPLETE));
        else
            DialogUtil.showMessage(context,this,getString(R.string.DATABASE_RESTORE),getString(R.string.DATABASE_RESTORE_ERROR));
    }

    /**
     * Picker for a jpg file; onActivityResult passes the chosen file to copySdPhotosToPrivate.
     */
    public void startRestorePhotoPicker() {
        Intent intent=new Intent(context, fileManager_activity.class);
        Bundle b=new Bundle();
        b.putInt("TYPE",2);
        b.putString("FILTER","jpg");
        b.putString("TITLE", getString(R.string.RESTORE));
        b.putString("DEF_FILE_OR_PATH",app.getSharePath());
        b.putInt("FLAG",1);
        b.putInt("APP_ICON_ID",R.drawable.ic_launcher);
        b.putString("APP_NAME",getString(R.string.app_name));
        b.putString("SDCARD_FOLDER","GPSLogger_Lite");
        intent.putExtras(b);
        startActivityForResult(intent,RESTORE_PHOTO_REQUEST_CODE);
    }

    /**
     * Uses TYPE 1 where the restore pickers use TYPE 2, and the chosen name becomes the backup
     * destination. The parameter hides the field of the same name; onClick passes that field.
     */
    public void startBackupDbPicker(Context context) {
        Intent intent=new Intent(context, fileManager_activity.class);
        Bundle b=new Bundle();
        b.putInt("TYPE",1);
        b.putString("FILTER","db");
        b.putString("TITLE", getString(R.string.RESTORE));
        b.putString("DEF_FILE_OR_PATH",app.getSharePath());
        b.putInt("FLAG",1);
        b.putInt("APP_ICON_ID",R.drawable.ic_launcher);
        b.putString("APP_NAME",getString(R.string.app_name));
        b.putString("SDCARD_FOLDER","GPSLogger_Lite");
        intent.putExtras(b);
        startActivityForResult(intent,BACKUP_DB_REQUEST_CODE);
    }

    /**
     * Builds a large synthetic track from 60 passes over the sample point list and stores it under
     * a new summary.
     */
    public void generateRecord9000() {
        Log.d("gpslogger_app", "btn_gen_record9000: ");
        WorkoutData wd;
        boolean is_complete=((CheckBox) findViewById(R.id.cb_complete_rec)).isChecked();
        // When the checkbox is unchecked, summaries with COMPLETE=0 are deleted before the new
        // incomplete one is inserted.
        if (!is_complete)
        {
            //delete incomplete record first
            DbUtils.deleteRows(context, "workout.db",
                    "summary","COMPLETE=0");
        }

        //create summary
        long ctime=System.currentTimeMillis();
        SummaryData summary=new SummaryData(ctime);
        summary.complete = is_complete;
        // summary.id is read after this insert to tie the generated points to this summary.
        SummaryDao.insertSummary(context,summary);

        //create workout
        ArrayList<WorkoutData> workout_list = WorkoutData.createSampleList(summary.id);
        // Collects every point of every pass; with 150 sample points, 60 passes give the 9000
        // named in the message below.
        ArrayList<WorkoutData> workout_list2=new ArrayList<WorkoutData>();

        // Seeded with the current time, so each run produces different offsets.
        Random ra =new Random(System.currentTimeMillis());

        for (int j=0;j<60;j++)
        {
            for (int i=0;i< workout_list.size();i++)
            {
                wd = workout_list.get(i);

                // The Java remainder keeps the sign, so each increment is between -99 and 99.
                double inc_lng=ra.nextInt() % 100;
                double inc_lat=ra.nextInt() % 100;

                // The offset grows with the pass index; for example, with j=10 and an increment of
                // 50, 50/1000000*10 adds 0.0005 degrees, and pass 0 adds nothing.
                wd.longitude = wd.longitude + (inc_lng/1000000.0*j);
                wd.latitude = wd.latitude + (inc_lat/1000000.0*j);
                workout_list.set(i,wd);
                workout_list2.add(wd);
            }
        }
        // workout.db is opened separately here, and the same handle is passed to
        // patchDistanceSpeed, which must run after the insert because it reads the rows back.
        SQLiteOpenHelper dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            WorkoutTable.insertWorkoutPoints(context,db
                    ,workout_list2
                    , summary.id
            );
            patchDistanceSpeed(db,summary);

            // The database and helper are closed before the Bundle is built; nothing after this
            // touches the database.
            db.close();
            dbHelper.close();

            ArrayList<LatLng> llarray=new ArrayList<LatLng>();
            for (int i=0;i<workout_list2.size();i++)
            {
                WorkoutData wm=workout_list2.get(i);
                llarray.add(new LatLng(wm.latitude, wm.longitude));
            }
            // The Bundle is built only to measure its size for the message; it is not passed on.
            Bundle b=new Bundle();
            b.putParcelableArrayList("llArray",llarray);
            b.putParcelableArrayList("master", workout_list2);

            int nSize=GeneralUtils.getBundleSize(b);

            DialogUtil.showMessage(context, this, "Message", "A track is generated (9000 pts track - size=" + nSize);
        }

    }



    /**
     * Scans the given paths; the completion callback only logs the path and the resulting URI.
     */
    public void scanMediaFiles(String[] filenames) {
        // informs Android's media scanner of the given files so that
        // the images show up in the gallery
        MediaScannerConnection.scanFile(
            this, filenames, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("scanner","scanned" + path + ":");
                    Log.i("scanner","->uri=" + uri);
                }
            });
    }


    /**
     * Started without a request code, so no branch of onActivityResult handles its return.
     */
    public void openInternalFileManager() {
        Intent intent =new Intent(context,fileManager_activity.class);
        Bundle b=new Bundle();
        b.putInt("TYPE",0);
        b.putString("FILTER","*.*");
        b.putInt("APP_ICON_ID",R.drawable.ic_launcher);
        b.putString("APP_NAME",context.getString(R.string.app_name));
        b.putString("SDCARD_FOLDER","GPSLogger_Lite");
        b.putString("DEF_FILE_OR_PATH",((Myapp) getApplication()).getSharePath());
        b.putInt("FLAG",1);
        // Set only for this general browse picker (TYPE 0, filter *.*); the other pickers do not
        // set it.
        b.putBoolean("show_hidden_up_folder", true);
        intent.putExtras(b);
        startActivity(intent);
    }


    /**
     * Writes logcat output to log.txt in the shared folder and then sends it as an email
     * attachment.
     */
    public void OnBtnSupport_Click(View view) {
        String fn=app.getSharePath()+ "/log.txt";
        Thread logthread;
        File f;
        logthread=new Thread(new LogcatRunnable(fn, 5));
        logthread.start();
        // join blocks the calling thread until the log file has been written, so the file exists
        // before it is scanned and attached.
        try {
            logthread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        f=new File(fn);

        //send email
        String[] filepath = {f.getAbsolutePath(), f.getAbsolutePath()};
        GeneralUtils.scanMediaFiles(context,  filepath);

        // The subject is the app version info, the body is empty, and the log file is the
        // attachment.
        GeneralUtils.sendEmail(context, new String[]{"developer@mail.example"}, GeneralUtils.getAppVersionInfo(context), "", f.getAbsolutePath());
    }


    /**
     * Asks for confirmation; on YES it clears the session database and deletes the private photos
     * without a toast.
     */
    public void OnBtn_Clear_DB_Click(View v) {
        Log.v("gpslogger_app","OnBtn_Clear_DB_Click");
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
        dlgAlert.setTitle(getString(R.string.app_name));
        dlgAlert.setMessage(getString(R.string.DB_CLEAR_ASK));

        dlgAlert.setPositiveButton(context.getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            //dismiss the dialog
            dialog.cancel();
            clearSessionDb();
            deletePrivatePhotos(true);
            }
        });

        dlgAlert.setNegativeButton(context.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dlgAlert.create().show();
    }
    /**
     * Creates a timestamped backup_ folder in the shared folder, then copies workout.db and the
     * photos into it.
     */
    public void OnBtn_backupDB_click(View v) {

        long cur_time=System.currentTimeMillis();
        SimpleDateFormat formatter;
        // The pattern uses dashes and underscores only, so the folder name contains no characters
        // that are illegal in a path.
        formatter = new SimpleDateFormat ("yyyy-MM-dd_HH-mm-ss");
        String str_time=formatter.format(cur_time);
        String str_backup=app.getSharePath()+ "/backup_" + str_time;

        // The folder must exist before the database and photos are copied into it.
        FileHelper.createFolderIfMissing(str_backup);

        String str_db= str_backup + "/workout.db";
        DatabaseBackup.backupDatabase(context,this,new String[]{"workout.db"}, new String[]{str_db});
        DatabaseBackup.backupPhotos(context,this,str_backup);
    }


    /**
     * After confirmation, opens the db picker under RESTORE_DB_REQUEST_CODE3, whose result goes to
     * restoreDbFrom, which also restores photos.
     */
    public void OnBtn_restoreDB_Click(View v) {
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.DATABASE_RESTORE))
                .setIcon(R.drawable.ic_launcher)
                .setMessage(getString(R.string.DATABASE_RESTORE_ASK))
                .setPositiveButton(context.getResources().getString(R.string.YES), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //dismiss the dialog
                        dialog.cancel();

                        Intent intent=new Intent(context, fileManager_activity.class);
                        Bundle b=new Bundle();
                        b.putInt("TYPE",2);
                        b.putString("FILTER","db");
                        b.putString("TITLE", getString(R.string.DATABASE_RESTORE));
                        b.putString("DEF_FILE_OR_PATH",app.getSharePath());
                        b.putInt("FLAG",1);
                        b.putInt("APP_ICON_ID",R.drawable.ic_launcher);
                        b.putString("APP_NAME",getString(R.string.app_name));
                        b.putString("SDCARD_FOLDER","GPSLogger_Lite");
                        intent.putExtras(b);
                        startActivityForResult(intent,RESTORE_DB_REQUEST_CODE3);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.NO), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Inserts the sample point list once under a new summary, recomputes its values, and adds two
     * fixed placemarks linked to that summary.
     */
    public void generateIncompleteRecord()
    {
        Log.d("gpslogger_app", "onBtnGenIncomplete_Record: ");
        boolean is_complete=((CheckBox) findViewById(R.id.cb_complete_rec)).isChecked();
        if (!is_complete)
        {
            //delete incomplete record first
            DbUtils.deleteRows(context, "workout.db",
                    "summary","COMPLETE=0");
        }

        //create summary
        long ctime=System.currentTimeMillis();
        SummaryData summary=new SummaryData(ctime);
        summary.complete = is_complete;
        SummaryDao.insertSummary(context,summary);

        //create workout
        ArrayList<WorkoutData> workout_list = WorkoutData.createSampleList(summary.id);

        SQLiteOpenHelper dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null) {
            WorkoutTable.insertWorkoutPoints(context, db
                    , workout_list
                    , summary.id
            );
            // Runs after the insert on the same handle, because it pages through the inserted
            // rows.
            patchDistanceSpeed(db,summary);

            db.close();
            dbHelper.close();

            ArrayList<PlacemarkData>placemark_list=new ArrayList<PlacemarkData>();
            PlacemarkData pd1=new PlacemarkData(22.391605,113.974558,0.0);
            pd1.setName("P1");
            pd1.setSummaryId(summary.id);
            placemark_list.add(pd1);

            PlacemarkData pd2=new PlacemarkData(22.391741,113.972591,0.0);
            pd2.setName("P2");
            pd2.setSummaryId(summary.id);
            placemark_list.add(pd2);

            // Written through its own call by database file name, after the handle above has been
            // closed.
            PlacemarkTable.addPlacemarksToFile(context,"workout.db", placemark_list);

            ArrayList<LatLng> llarray=new ArrayList<LatLng>();
            for (int i=0;i<workout_list.size();i++)
            {
                WorkoutData wm=workout_list.get(i);
                llarray.add(new LatLng(wm.latitude, wm.longitude));
            }
            Bundle b=new Bundle();
            b.putParcelableArrayList("llArray",llarray);
            b.putParcelableArrayList("array", workout_list);

            // As in generateRecord9000, the Bundle exists only to report its size.
            int nSize=GeneralUtils.getBundleSize(b);

            DialogUtil.showMessage(context, this, "Message", "A track is generated (150 pts track - size=" + nSize);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        // Portrait orientation is locked for this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // app is assigned before initViews, which reads app.debugSessionTmpDb.
        app=(Myapp) context.getApplicationContext();
        initViews();
        setTitle("Developer");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing Intent or extra becomes an empty string, so the equals and length checks below
        // never see null.
        String filename = data == null ? null : data.getStringExtra("FILENAME");
        if (filename==null)
            filename="";
        switch (requestCode) {
            case  RESTORE_DB_REQUEST_CODE:
                // A cancelled or failed picker returns without doing anything, in each case below.
                if (resultCode!=Activity.RESULT_OK)
                    return;

                if (!filename.equals("")) {
                    restoreDb(filename);
                }
                break;

            case RESTORE_PHOTO_REQUEST_CODE:
                if (resultCode!=Activity.RESULT_OK)
                    return;
                if (!filename.equals("")) {
                    // restore photos from SDCARD to private folder
                    copySdPhotosToPrivate(filename);
                }
                break;

            case BACKUP_DB_REQUEST_CODE:
                if (resultCode!=Activity.RESULT_OK)
                    return;

                //backup to file
                if (!filename.equals("")) {
                    backupDbTo(filename);
                }
                break;

            // Confirmed restore: an empty name returns early; otherwise the database and photos
            // are restored from the chosen file's folder.
            case  RESTORE_DB_REQUEST_CODE3:
                if (resultCode!=Activity.RESULT_OK)
                    return;

                if (filename.length()==0)
                    return;
                {
                    // restore database and photos from the folder of the chosen file
                    restoreDbFrom(filename);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the session dump checkbox is handled; its state is copied into
        // app.debugSessionTmpDb.
        if (compoundButton==dumpSessionCheckBox) {
            Log.v("gpslogger_app", "checkbox is " + (b? "CHECKED" : "UNCHECKED"));
            app.debugSessionTmpDb = b;
        }
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs rather than else-if; since each compares against a different
        // view, one tap runs one action.
        if (view == backupDbButton)
            startBackupDbPicker(context);

        if (view == restoreDbButton)
            startRestoreDbPicker();

        if (view == deleteDbButton)
        {
            // Delete deletes workout.db with the false flag and the private photos (with a toast),
            // then calls the database hook and empties four session_tmp.db tables.
            DatabaseBackup.deleteDatabase(context,false);
            deletePrivatePhotos(false);

            DatabaseBackup.clearDatabaseHook(context,false);
            Log.v("gpslogger_app","Clear all rows in session_tmp.db");
            // The id>0 condition matches every row with a positive id in each table.
            DbUtils.deleteRows(context,"session_tmp.db", "summary"," id>0");
            DbUtils.deleteRows(context,"session_tmp.db", "workout"," id>0");

            DbUtils.deleteRows(context,"session_tmp.db", "photo"," id>0");
            DbUtils.deleteRows(context,"session_tmp.db", "nmea"," id>0");

        }


        if (view == copyTempPhotoButton)
            copyTempPhotosToSd();

        if (view == deletePhotoButton)
            deletePrivatePhotos(false);

        if (view ==copySdPhotoButton)
            startRestorePhotoPicker();

        if (view == fmInternalButton)
            openInternalFileManager();

        if (view==copyTmpDbButton)
        {
            // Copies session_tmp.db from the app's database folder to the shared folder; the toast
            // is shown without checking the copy's result.
            File src=context.getDatabasePath("session_tmp.db");
            File dst=new File(app.getSharePath() + "/session_tmp.db");
            GeneralUtils.copyFile(src,dst);

            Toast.makeText(context,"copy session_tmp.db done!",Toast.LENGTH_SHORT).show();
        }

        if (view == genRecordButton)
            generateIncompleteRecord();

        if (view == genRecord9000Button)
            generateRecord9000();
    }
}
