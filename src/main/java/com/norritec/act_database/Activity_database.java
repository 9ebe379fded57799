/*
 * Backs up and restores the workout database and its jpg photos, and can clear both. Backup runs
 * from a filename dialog through collectBackupFiles into a zip in the share folder, which is then
 * shared. Restore runs from a content picker through CloudCopyTask, which copies the pick into the
 * share folder and reports to the handler with code 3000. importDatabaseFile then unzips it,
 * restoreFromFile checks the first .db file as temp.db and asks for confirmation, and
 * restoreDatabase replaces the data. refreshInfo shows the summary of stored records and runs on
 * resume and after each restore or clear.
 */
package com.norritec.act_database;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.InputDialog;
import app.dialog.MessageDialog;
import app.dialog2.OnDialogResultListener;
import app.workout.db.DatabaseBackup;
import app.workout.db.DbMigrations;
import app.workout.db.SummaryDao;

import com.norritec.data.SummaryRange;
import com.norritec.fm.FileItem;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileHelper;
import com.norritec.misc.FileUtils;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.LogcatRunnable;
import com.norritec.misc.Logout;
import com.norritec.misc.UriUtils;
import com.norritec.misc.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The two buttons are routed through onClick, while clearing the database is reached only from the
 * options menu.
 */
public class Activity_database extends MyLangCompat implements View.OnClickListener {
    Context context = this;
    Myapp app;
    Button backupButton, restoreButton;
    TextView infoView;
    /**
     * Created in onCreate and passed to each CloudCopyTask, which posts its result here.
     */
    Handler handler = null;
    /**
     * Shared with CloudCopyTask, which shows it during a copy; onDestroy dismisses it if it is
     * still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Values for Message.arg1 set by CloudCopyTask: import the copied file, or show msg.obj as
     * error text.
     */
    public static int MSG_IMPORT_FILE = 1000;
    public static int MSG_SHOW_ERROR = 1001;

    /**
     * Builds the absolute paths to zip: each non-folder entry of the jpg listing of the private
     * files folder, then workout.db, then its -shm and -wal files only when they exist, so a
     * database without those files still backs up.
     */
    private ArrayList<String> collectBackupFiles() {
        ArrayList<String> backup_files = new ArrayList<String>();
        ArrayList<FileItem> dir_list = new ArrayList<FileItem>();
        ArrayList<String> extension_list = new ArrayList<String>();
        String photo_folder_path;
        String db_path;
        String db_folder_path;

        photo_folder_path = app.getAppFilesDirPath();
        FileHelper.listFolderEntries(photo_folder_path, "jpg", extension_list, dir_list);
        for (int i = 0; i < dir_list.size(); i++) {
            FileItem f = dir_list.get(i);
            if (f.isFolder == false) {
                backup_files.add(photo_folder_path + "/" + f.name);
            }
        }
        db_path = context.getDatabasePath("workout.db").getAbsolutePath();
        backup_files.add(db_path);

        db_folder_path = GeneralUtils.getParentPath(db_path);
        String db_shm = db_folder_path + "/workout.db-shm";
        File f_shm = new File(db_shm);
        if (f_shm.exists()) {
            backup_files.add(db_shm);
        }
        String db_wal = db_folder_path + "/workout.db-wal";
        File f_wal = new File(db_wal);
        if (f_wal.exists()) {
            backup_files.add(db_wal);
        }
        return backup_files;
    }

    public void deleteDatabase() {
        DatabaseBackup.deleteDatabase(context, true);
    }

    /**
     * An empty data string is ignored. The destination keeps only the last segment of the
     * provider's display name and gets .zip appended when missing, so a picked "backup" is copied
     * to "<share path>/backup.zip"; 3000 is the code the handler checks in arg2.
     */
    public void startCloudCopy(String pathstring) {
        if (pathstring.length() == 0) return;
        Uri uri = Uri.parse(pathstring);
        String filename = new File(UriUtils.getDisplayName(context, uri)).getName();
        if (filename.endsWith(".zip") == false) {
            filename += ".zip";
        }
        String destpath = app.getSharePath() + "/" + filename;
        new CloudCopyTask(context, handler, uri, destpath, this, progressDialog, 3000).execute("");
    }

    /**
     * silent suppresses only the toast, and the completion dialog is shown either way. Each delete
     * result is logged, and a failed delete does not stop the loop.
     */
    public void deletePhotos(boolean silent) {
        ArrayList<FileItem> dir_list = new ArrayList<FileItem>();
        ArrayList<String> extension_list = new ArrayList<String>();
        String folder_path;
        folder_path = app.getAppFilesPath(context);
        FileHelper.listFolderEntries(folder_path, "jpg", extension_list, dir_list);

        for (int i = 0; i < dir_list.size(); i++) {
            FileItem f = dir_list.get(i);
            if (f.isFolder == false) {
                File f2 = new File(folder_path + "/" + f.name);
                boolean r = f2.delete();
                Log.i("gpslogger_app", "Delete " + f.name + " -> " + ((r == true) ? "OK" : "fail"));
            }
        }
        if (silent == false) {
            Toast.makeText(context, dir_list.size() + " photos are deleted (private folder)", Toast.LENGTH_SHORT).show();
        }
        DialogUtil.showMessage(context, this, getString(R.string.MESSAGE), getString(R.string.clear_db_complete));
    }

    /**
     * Every listed entry of the getAppFilesDirPath folder is deleted, with no folder check and no
     * result check; restoreDatabase calls this just before restoring the backup's photos.
     */
    public void deletePrivatePhotos() {
        ArrayList<FileItem> dir_list = new ArrayList<FileItem>();
        ArrayList<String> extension_list = new ArrayList<String>();
        FileHelper.listFolderEntries(app.getAppFilesDirPath(), "jpg", extension_list, dir_list);
        for (int i = 0; i < dir_list.size(); i++) {
            String path = app.getAppFilesDirPath() + "/" + dir_list.get(i).name;
            File del_file = new File(path);
            del_file.delete();
            Log.v("gpslogger_app", String.format("Delete %s", path));
        }
    }

    /**
     * Must run after setContentView so the ids resolve to views in the inflated layout.
     */
    public void bindViews() {
        backupButton = findViewById(R.id.btn_backup_db);
        backupButton.setOnClickListener(this);
        restoreButton = findViewById(R.id.btn_restore_db);
        restoreButton.setOnClickListener(this);
        infoView = findViewById(R.id.tv_info);
    }

    /**
     * path is the .db file extracted by importDatabaseFile. It is copied to temp.db beside
     * workout.db so the schema check and the summary query can open it by database name without
     * touching the live database.
     */
    public void restoreFromFile(String path) {
        String db_path = getDatabasePath("workout.db").getAbsolutePath();
        String db_folder = GeneralUtils.getParentPath(db_path);
        String temp_db_path = db_folder + "/temp.db";

        GeneralUtils.copyFile(new File(path), new File(temp_db_path));

        // An incompatible file stops the restore here, before any confirmation, so the live
        // database is unchanged.
        if (!DbMigrations.isSchemaValid(context, "temp.db")) {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), getString(R.string.DB_NOT_COMPATIBLE));
            return;
        }

        SummaryRange sr = SummaryDao.getFirstAndLastSummary(context, "temp.db");
        String status = SummaryRange.describe(context, sr);
        MessageDialog ad = new MessageDialog();
        String filename = GeneralUtils.getFileName(path);
        // The prompt is the summary description of the backup, a blank line, then the confirm text
        // with the file name filled in.
        status += "\r\n\r\n" + String.format(getString(R.string.DB_RESTORE_CONFIRM), filename);
        ad.show(context, this, getString(R.string.DATABASE_RESTORE), status, getString(R.string.YES), getString(R.string.NO), R.drawable.ic_launcher);
        ad.display();
        // Only a positive answer goes on to restoreDatabase; any other answer ends the restore.
        ad.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String tag, int which) {
                if (which == MessageDialog.resultPositive) {
                    // copy to real db path, also copy wal and shm and photos files
                    restoreDatabase(path, temp_db_path);
                }
            }
        });
    }

    /**
     * db_path is the extracted backup file, so db_folder is the unzip folder. The -wal and -shm
     * files and the photos are looked up there under the fixed workout.db names, so they are found
     * only if the zip held them under those names.
     */
    public void restoreDatabase(String db_path, String temp_db_path) {
        String db_folder = GeneralUtils.getParentPath(db_path);
        // 0 is treated as success. The sidecar and photo steps run only then: a failed restore
        // keeps the current database, which must not get the backup's log or lose its photos.
        int iRes = DatabaseBackup.restoreDatabase(context, db_path, false);

        // copy -wal,-shm if exist
        String db_wal = db_folder + "/workout.db-wal";
        String db_shm = db_folder + "/workout.db-shm";
        String[] file_to_restore = {db_wal, db_shm};
        for (int i = 0; i < file_to_restore.length; i++) {
            File f = new File(file_to_restore[i]);
            boolean exist = f.exists();
            Log.d("gpslogger_app", "Restore_DB_Handler3: " + file_to_restore[i] + " exist=" + (exist == true ? "Y" : "N"));
            // A sidecar file is copied only when it exists and the main restore returned 0;
            // otherwise it is just logged.
            if (exist && iRes == 0) {
                DatabaseBackup.copyDatabaseFile(context, file_to_restore[i]);
            }
        }

        // copy private photos to folder
        if (iRes == 0) {
            // Current photos are removed first, so photos missing from the backup do not stay next
            // to the restored ones.
            deletePrivatePhotos();
            String pic_folder = GeneralUtils.getParentPath(db_path);
            DatabaseBackup.restorePhotos(context, this, pic_folder);
        }

        Log.v("gpslogger_app", "Delete temp db = " + temp_db_path);
        // temp.db served only the check in restoreFromFile and is removed whatever the outcome.
        new File(temp_db_path).delete();
        if (iRes == 0) {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), getString(R.string.DATABASE_RESTORE_COMPLETE));
        } else {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), context.getString(R.string.DATABASE_RESTORE_ERROR));
        }
        // Reloads the summary text so the screen shows the restored database, or the unchanged one
        // after a failure.
        refreshInfo();
    }

    /**
     * Appends ".zip" when it is missing, for example "gps_records" becomes "gps_records.zip". The
     * zip is written to the share folder, media-scanned, then shared; a failed zip is reported
     * instead.
     */
    public void backupDatabase(String zip_filename) {
        if (zip_filename.endsWith(".zip") == false) {
            zip_filename += ".zip";
        }
        Log.v("gpslogger_app", "filename=" + zip_filename);
        ArrayList<String> backup_files = collectBackupFiles();
        String zip_path = app.getSharePath() + "/" + zip_filename;
        if (!ZipUtils.zipFiles(app, backup_files, zip_path)) {
            DialogUtil.showMessage(context, this, getString(R.string.app_name), getString(R.string.FAIL_TO_BACKUP));
            return;
        }
        FileUtils.scanMediaFiles(app, new String[]{zip_path, zip_path});
        FileUtils.shareFile(context, zip_path);
    }

    /**
     * The null and isShowing checks let onDestroy call this whether or not a copy ever ran.
     */
    public void dismissProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * path is the zip copied by CloudCopyTask. The share temp folder is emptied first so files
     * from an earlier import cannot be picked up. The copied zip is deleted whether unzipping
     * succeeds or throws. On failure, the exception text, when present, is logged and toasted, and
     * the import ends.
     */
    public void importDatabaseFile(String path, String s) {
        Log.v("gpslogger_app", "about :: import_db_handler() " + path);
        FileUtils.deleteFilesInFolder(app.getShareTempFolder());
        try {
            ZipUtils.unzipFile(new File(path), new File(app.getShareTempFolder()));
        } catch (IOException e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                Log.e("gpslogger_app", e.getMessage());
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            new File(path).delete();
            Log.v("gpslogger_app", "Delete -> " + path);
            return;
        }

        new File(path).delete();
        Log.v("gpslogger_app", "Delete -> " + path);

        ArrayList<String> fullpath_list = new ArrayList<String>();
        ArrayList<FileItem> file_list = new ArrayList<FileItem>();
        ArrayList<String> extension_list = new ArrayList<String>();
        FileHelper.listFolderEntries(app.getShareTempFolder(), "*.*", extension_list, file_list);
        for (int i = 0; i < file_list.size(); i++) {
            FileItem f = file_list.get(i);
            if (f.isFolder == false) {
                fullpath_list.add(app.getShareTempFolder() + "/" + f.name);
            }
        }

        boolean db_found = false;
        int db_idx = 0;
        // check for exist of ".db" file
        for (int i = 0; i < fullpath_list.size(); i++) {
            String filename = fullpath_list.get(i);
            String ext = GeneralUtils.getExtension(filename);
            if (ext.compareToIgnoreCase("db") == 0) {
                db_found = true;
                db_idx = i;
                break;
            }
        }
        // A zip without a .db file ends here with an error dialog, and its extracted files stay in
        // the temp folder until the next import clears it.
        if (db_found == false) {
            DialogUtil.showMessage(context, this, "Error", getString(R.string.NO_DB_FILE_FOUND));
            return;
        }
        restoreFromFile(fullpath_list.get(db_idx));
    }

    /**
     * Reads workout.db by name and writes to infoView, so it needs bindViews to have run.
     */
    public void refreshInfo() {
        SummaryRange sr = SummaryDao.getFirstAndLastSummary(context, "workout.db");
        String info = SummaryRange.describe(context, sr);
        infoView.setText(info);
    }

    //***** button click start
    public void OnBtnSupport_Click(View v) {
        // logcat copy to log.txt in share folder
        String logpath = app.getSharePath() + "/log.txt";
        // join makes the UI thread wait until the logcat runnable returns, so the log file is
        // written before it is media-scanned and attached to the support email. An interrupt only
        // prints the trace and continues.
        LogcatRunnable logcat = new LogcatRunnable(logpath, 5);
        Thread t = new Thread(logcat);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
        File appfile = new File(logpath);
        String[] downloadFiles = {appfile.getAbsolutePath(), appfile.getAbsolutePath()};
        GeneralUtils.scanMediaFiles(context, downloadFiles);

        GeneralUtils.sendEmail(context, new String[]{"support@developer.example"}, GeneralUtils.getAppVersionInfo(context), "", appfile.getAbsolutePath());
    }

    /**
     * On confirmation the database is deleted, then the photos without the toast, then the summary
     * is reloaded.
     */
    public void OnBtn_Clear_DB_Click(View v) {
        Log.v("gpslogger_app", "OnBtn_Clear_DB_Click");
        MessageDialog ad = new MessageDialog();
        ad.show(context, this, getString(R.string.app_name), getString(R.string.DB_CLEAR_ASK), getString(R.string.YES), getString(R.string.NO), R.drawable.ic_launcher);
        ad.display();
        ad.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String tag, int which) {
                if (which == MessageDialog.resultPositive) {
                    deleteDatabase();
                    deletePhotos(true);
                    refreshInfo();
                }
            }
        });
    }

    /**
     * The dialog offers gps_records.zip as the default name; the typed text goes to
     * backupDatabase, which adds .zip when it is missing.
     */
    public void OnBtn_backupDB_click(View v) {
        // show InputDialog
        InputDialog dialog = new InputDialog();
        dialog.showInput(context, this, getString(R.string.DATABASE_BACKUP), getString(R.string.Enter_a_filename), "gps_records.zip", "", getString(R.string.OK), getString(R.string.CANCEL), R.drawable.ic_launcher);
        dialog.display();
        dialog.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String tag, int which) {
                if (which == InputDialog.resultPositive) {
                    String short_filename = dialog.getInputText();
                    backupDatabase(short_filename);
                }
            }
        });
    }

    /**
     * 1004 is the request code onActivityResult matches; a result without data is ignored there.
     */
    public void OnBtn_restoreDB_Click(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1004) {
            if (data == null) return;
            String pathstring = data.getDataString();
            Log.v("gpslogger_app", "path=" + pathstring);
            startCloudCopy(pathstring);
        }
    }

    //***** button click end

    @Override
    public void onClick(View v) {
        // Two separate checks: a view that matches neither button does nothing.
        if (v == backupButton) {
            OnBtn_backupDB_click(v);
        }
        if (v == restoreButton) {
            OnBtn_restoreDB_Click(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.e("gpslogger_app", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_database);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();
        // app is read by the backup, copy and photo paths, which all run from user actions after
        // onCreate returns.
        app = (Myapp) context.getApplicationContext();

        // arg2 filters for the 3000 code that startCloudCopy gives CloudCopyTask. arg1 then
        // selects error display or import, each only when obj carries a string. For example, a
        // copy to "<share path>/gps_records.zip" arrives with arg1 1000, passes the zip extension
        // check and goes to importDatabaseFile.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int messageId = msg.arg2;

                if (messageId == 3000) {
                    int code = msg.arg1;
                    String message;
                    if ((code == MSG_SHOW_ERROR) && (msg.obj != null)) {
                        message = (String) msg.obj;
                        DialogUtil.showMessage(context, Activity_database.this, getString(R.string.MESSAGE), message);
                    }

                    if ((code == MSG_IMPORT_FILE) && (msg.obj != null)) {
                        String src = (String) msg.obj;
                        String ext = GeneralUtils.getExtension(src);
                        // Any other extension, compared ignoring case, is refused before unzipping
                        // is tried.
                        if (ext.compareToIgnoreCase("zip") != 0) {
                            DialogUtil.showMessage(context, Activity_database.this, getString(R.string.MESSAGE), getString(R.string.DB_EXTENSION_EX2));
                            return;
                        }
                        Log.v("gpslogger_app", "src=" + src);
                        importDatabaseFile(src, "");
                    }
                }
            }
        };
        // CloudCopyTask shows this dialog in onPreExecute, so a copy must not start before
        // onCreate finishes.
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_database, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog left showing by an unfinished copy, because CloudCopyTask skips its own
        // dismissal once the activity is finishing.
        dismissProgress();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_del_db) {
            OnBtn_Clear_DB_Click(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the picker closes.
        refreshInfo();
    }

}
