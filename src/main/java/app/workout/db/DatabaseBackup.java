package app.workout.db;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.norritec.fm.FileItem;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.FileHelper;
import com.norritec.misc.GeneralUtils;

import java.io.File;
import java.util.ArrayList;

public class DatabaseBackup {

    static public void clearDatabaseHook(Context context, boolean para)
    {
    }

    /**
     * Backup all the photos to sdcard (list all jpg files in phone folder)
     *
     * @param context
     * @param a
     * @param folder_full_path : output folder
     */
    static public void backupPhotos(Context context, Activity a, String folder_full_path) {
        // Copies only .jpg entries directly in the app files folder and skips folders. Copy
        // results are not checked.
        Myapp ma = (Myapp) a.getApplication();
        ArrayList<FileItem> filelist = new ArrayList<>();
        ArrayList<String> extlist = new ArrayList<>();
        String app_folder = ma.getAppFilesPath(context);
        FileHelper.listFolderEntries(app_folder, "jpg", extlist, filelist);

        ArrayList<String> outpath_list = new ArrayList<>();

        for (int i=0;i<filelist.size();i++)
        {
            FileItem item = filelist.get(i);
            if (item.isFolder==false)
            {
                String src = app_folder + "/" + item.name;
                String dst = folder_full_path + "/" + item.name;
                GeneralUtils.copyFile(new File(src), new File(dst));
                // Every target path is queued for the media scanner, whatever the copy returned.
                outpath_list.add(folder_full_path + "/" + item.name);
            }
        }

        // Scanning makes the copied files visible to media apps.
        scanFiles(context, outpath_list.toArray(new String[outpath_list.size()]));
    }


    /**
     * @param context
     * @param a
     * @param arrProjDBname application database names
     * @param outputPaths   output full paths, one per database
     */
    static public void backupDatabase(Context context, Activity a, String[] arrProjDBname, String[] outputPaths) {
        // result takes the first copy's return value and stays -1 once any copy fails, so the
        // success message needs every copy. With empty arrays it stays -1 and the failure message
        // is shown.
        int result = -1;
        if (!FileHelper.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return;
        }

        // Names and output paths pair up by index. If the lengths differ, the method returns
        // without any message.
        if (arrProjDBname.length != outputPaths.length) {
            return;
        }

        for (int i = 0; i < arrProjDBname.length; i++) {
            String output_full_path = outputPaths[i];
            File from = context.getDatabasePath(arrProjDBname[i]);
            File out_f = new File(output_full_path);
            // The old backup is removed first so that a stale file does not remain if the copy
            // fails.
            out_f.delete();
            String[] out_file_array = new String[]{output_full_path, output_full_path};
            Log.i("gpslogger_app", "src : " + from.getAbsolutePath() + "\r\n" + "dst : " + output_full_path);
            int ret = GeneralUtils.copyFile(from, out_f);
            if (i == 0 || result == 0) result = ret;
            DatabaseBackup.scanFiles(context, out_file_array);
        }
        if (result == 0) {
            DialogUtil.showMessage(context, a, context.getString(R.string.app_name), context.getString(R.string.DB_BACKUP_MSG) + " \"SDCard\\GPSLogger_Lite\"");
        } else {
            DialogUtil.showMessage(context, a, context.getString(R.string.app_name), context.getString(R.string.FAIL_TO_BACKUP));
        }
    }

    /**
     * Passing true for silent suppresses the toasts. The migrations run afterwards, whether
     * or not a file existed.
     */
    static public void deleteDatabase(Context context, boolean silent) {
        //delete current workout.db
        File del_db = context.getDatabasePath("workout.db");
        if (FileHelper.fileExists(del_db.getAbsolutePath())) {
            boolean bdel = del_db.delete();
            Log.v("gpslogger_app","Delete_DB : workout.db");
            if (bdel) {
                if (!silent) {
                    Toast.makeText(context, "Delete DB file is completed", Toast.LENGTH_SHORT).show();
                }
            } else if (!silent) {
                Toast.makeText(context, "Fail to delete DB file ", Toast.LENGTH_SHORT).show();
            }
        }
        DbMigrations.runAllMigrations(context,true);
    }

    /**
     * Restore database from SDcard
     *
     * @param context
     * @param src_full_filepath
     * @param show_result_toast : true to show result Toast message, false to disable
     * @return = 0 : success
     * = -1 : fail
     * = -2 : file not found
     */
    static public int restoreDatabase(Context context, String src_full_filepath, boolean show_result_toast) {
        // Returns -1 when external storage is absent and -2 when the source is missing. Otherwise
        // it returns copyFile's result, where 0 means success.
        if (!FileHelper.isExternalStorageMounted()) {
            Toast.makeText(context, R.string.SDCardNotFound, Toast.LENGTH_LONG).show();
            return -1;
        }
        // These two toasts show regardless of show_result_toast, which controls only the final
        // ones.
        if (!FileHelper.fileExists(src_full_filepath)) {
            Toast.makeText(context, "DB file is not found in SDcard", Toast.LENGTH_SHORT).show();
            return -2;
        }
        File fsrc = new File(src_full_filepath);

        File dest = context.getDatabasePath("workout.db");
        File temp = new File(dest.getPath() + ".tmp");
        // The file is copied beside workout.db first, so a failed copy leaves the current database
        // in place. Only then is workout.db deleted with its -wal and -shm, or an open connection's
        // log would be replayed onto the copy, and the copy takes its name.
        int ret = GeneralUtils.copyFile(fsrc, temp);
        if (ret == 0) {
            SQLiteDatabase.deleteDatabase(dest);
            ret = temp.renameTo(dest) ? 0 : -1;
        }
        temp.delete();
        if (ret == 0) {
            if (show_result_toast) {
                Toast.makeText(context, "Database file is restored", Toast.LENGTH_SHORT).show();
            }
            return ret;
        } else {
            if (show_result_toast) {
                Toast.makeText(context, "Fail in restore process", Toast.LENGTH_SHORT).show();
            }
            return ret;
        }

    }

    /**
     * Copy database file from SDcard to Internal
     * @param context
     * @param src_full_filepath
     */
    static public int copyDatabaseFile(Context context, String src_full_filepath)
    {
        // There is no storage check here. A missing source shows a toast and returns -1.
        if (!FileHelper.fileExists(src_full_filepath)) {
            Toast.makeText(context, String.format("%s file is not found",src_full_filepath), Toast.LENGTH_SHORT).show();
            return -1;
        }
        File fsrc = new File(src_full_filepath);
        File dest = context.getDatabasePath("workout.db");
        // The copy keeps the source file name and lands in the databases folder beside workout.db.
        // workout.db itself is replaced only when the source has that name.
        String dest_full_filepath = GeneralUtils.getParentPath(dest.getAbsolutePath()) + "/" + GeneralUtils.getFileName(src_full_filepath);
        File fDest = new File(dest_full_filepath);
        // Any existing file with that name is removed first.
        fDest.delete();
        return GeneralUtils.copyFile(fsrc, fDest);
    }

    /**
     * Restore photo files from folder into the app files folder
     * @param context
     * @param a
     * @param src_folder : folder holding the backed up jpg files
     * @return
     */
    static public int restorePhotos(Context context, Activity a, String src_folder)
    {
        // Copies .jpg entries from src_folder into the app files folder. It always returns 0 and
        // does not check copy results.
        Myapp ma = (Myapp) a.getApplication();
        ArrayList<FileItem> filelist = new ArrayList<>();
        ArrayList<String> extlist = new ArrayList<>();
        String dest_folder = ma.getAppFilesPath(context);
        FileHelper.listFolderEntries(src_folder, "jpg", extlist, filelist);

        for (int i=0;i<filelist.size();i++)
        {
            FileItem item = filelist.get(i);
            if (item.isFolder==false)
            {
                String src=src_folder + "/" + item.name;
                String dst = dest_folder + "/" + item.name;
                GeneralUtils.copyFile(new File(src), new File(dst));
                Log.v("gpslogger_app","Restore photo file=" + item.name);
            }
        }
        return 0;
    }

    /**
     * Add files to media scanner service
     *
     * @param context
     * @param outputFileArray
     */
    static public void scanFiles(Context context, String[] outputFileArray) {
        // Scanning runs asynchronously. Null MIME types let the scanner infer each type from the
        // file extension, and the callback only logs.
        MediaScannerConnection.scanFile(context,
                outputFileArray, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("scanner", "scanned" + path + ":");
                        Log.i("scanner", "->uri=" + uri);
                    }
                });
    }


}
