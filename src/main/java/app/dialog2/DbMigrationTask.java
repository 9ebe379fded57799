/*
 * Upgrades the workout database on a background thread while a progress dialog covers the screen.
 * doInBackground first runs BuildTable.createTable. It then backs up workout.db if the detected
 * version is not current, and checks for each older version in turn, running the upgrade step that
 * matches. onPreExecute shows the dialog, and onPostExecute dismisses it and notifies the
 * OnCompleteListener, which must be set through setOnCompleteListener before the task finishes.
 */
package app.dialog2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.workout.db.BuildTable;
import app.workout.db.DatabaseVersion;
import app.workout.db.DbUpgradeV4ToV5;
import app.workout.db.DbUpgradeV5ToV6;
import app.workout.db.DbUpgradeV6ToV7;
import app.workout.db.V1ToV2Migration;
import app.workout.db.V2ToV3Migration;
import app.workout.db.V3ToV4Migration;

import com.norritec.data.TrackStats;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.GeneralUtils;

import java.io.File;

public class DbMigrationTask extends AsyncTask<String, Integer, Void> {
    ProgressDialog progressDialog;
    Activity activity;
    Myapp app;
    private OnCompleteListener listener;
    Context context;


    /**
     * Casts the activity's Application to Myapp, so the activity must belong to that application
     * class; app supplies the share path the backup is written to.
     */
    public DbMigrationTask(Context context, Activity act, ProgressDialog dialog) {
        this.context = context;
        activity = act;
        progressDialog = dialog;
        app = (Myapp) act.getApplication();

    }

    /**
     * Backup workout.db before any Db migration occurs.
     */
    public void backupWorkoutDb() {

        // The backup goes into the share path under a fixed name, so each run replaces the
        // previous backup.
        String filename = app.getSharePath() + "/workout_mirgration.db";
        boolean result;

        File dst = new File(filename);
        File src = context.getDatabasePath("workout.db");
        // Deleting the old backup first means the copy always starts from an empty destination. A
        // copyFile return of 0 counts as success, but the result is only logged, so migration
        // continues even when the backup fails.
        dst.delete();
        result = GeneralUtils.copyFile(src, dst) == 0;
        Log.i("gpslogger_app", "Backup workout.db --> SDcard result=" + result);


        // The same path is passed twice in the array handed to the media scan.
        String[] path = {filename, filename};
        GeneralUtils.scanMediaFiles(context, path);

    }

    public void dismissProgress() {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(String... strings) {
        Void result = null;
        String xml_path = strings[0];

        // Runs on every execution, before any version check.
        BuildTable.createTable(context);

        // The backup runs at most once per execution, and only when the detected version differs
        // from versionCurrent.
        if (DatabaseVersion.detectVersion(context) == DatabaseVersion.versionCurrent) {
            Log.d("gpslogger_app", "DBUpgradeTask : DB_version=" + DatabaseVersion.versionCurrent);
        } else {                                                                           //need to upgrade db, backup workout.db first
            backupWorkoutDb();
        }
        // Each check below calls detectVersion again instead of reusing one result. If a step
        // leaves the database at the next version, the following step runs in the same pass.
        if (DatabaseVersion.detectVersion(context) == DatabaseVersion.versionInitial) {
            new V1ToV2Migration(context).migrate();
        }

        if (DatabaseVersion.detectVersion(context) == DatabaseVersion.versionWorkout) {
            new V2ToV3Migration(context).addPhotoColumns();
        }

        if (DatabaseVersion.detectVersion(context) == DatabaseVersion.versionPhoto) {
            new V3ToV4Migration(context).migrate();
        }

        if (DatabaseVersion.detectVersion(context) == DatabaseVersion.versionActivity) {
            new DbUpgradeV4ToV5(context).execute();
        }

        if (DatabaseVersion.detectVersion(context) == DatabaseVersion.versionPlace) {
            new DbUpgradeV5ToV6(context).execute();
        }

        if (DatabaseVersion.detectVersion(context) == DatabaseVersion.versionPlacemark) {
            // Before the last upgrade step, a TrackStats whose pointCount holds the
            // versionPlacemark value is passed to BuildTable.addBuild.
            TrackStats tableInfo = new TrackStats();
            tableInfo.pointCount = DatabaseVersion.versionPlacemark;
            BuildTable.addBuild(context, tableInfo);


            new DbUpgradeV6ToV7(context).execute();
        }


        return result;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The dialog is dismissed only while the activity is not finishing, but the listener is
        // called either way. It is used without a null check, so it must be set before this runs.
        if (!activity.isFinishing()) {
            dismissProgress();
        }
        listener.onComplete("abc", 123);
    }

    public void setOnCompleteListener(OnCompleteListener li) {
        this.listener = li;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The dialog cannot be cancelled by the user,
        // so it stays up until onPostExecute dismisses it.
        progressDialog.setTitle(context.getString(R.string.DBASE_MIGRATION) + "...");
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    public interface OnCompleteListener {
        void onComplete(String result_str, int result_code);
    }
}
