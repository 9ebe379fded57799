/*
 * Starts the outside screens the app links to: its own store page, the share chooser, a support
 * mail with a fresh log attached, and the file manager on the share folder. Every method is static
 * and works only through the context or activity it is passed. rateApp is the only method that
 * writes state, a preference flag. openSupport blocks its caller until the log file has been
 * written.
 */
package app.workout.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norritec.fm.fileManager_activity;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.AppPreferences;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.LogcatRunnable;

import java.io.File;

/**
 * Links from the app to the store page, sharing, support mail and the file manager.
 */
public class AppLinks {

    // store page of this app's package
    public static String getStoreLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    private static void openStorePage(Context context) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreLink(context)));
        // The flag lets a plain Context, such as the application, start the activity; Android
        // refuses such a start from outside an Activity without it.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    // opening the store page counts as rated: the rating dialog is not asked again
    public static void rateApp(Context context) {
        openStorePage(context);
        AppPreferences.setRateApp(context, true);
    }

    /**
     * Opens the same store page as rateApp but leaves the rate flag as it is.
     */
    public static void openMoreApps(Context context) {
        openStorePage(context);
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The shared text is the app name, a line break, then the store link.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + "\n" + getStoreLink(context));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_the_app));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    // writes the log to share/log.txt and sends it by email
    public static void openSupport(Context context, Activity activity) {
        String filePath = ((Myapp) context.getApplicationContext()).getSharePath() + "/log.txt";

        // The log is written on a separate thread, but the join below makes this call synchronous
        // for the caller.
        Thread t1 = new Thread(new LogcatRunnable(filePath, 5));
        t1.start();
        try {
            // Waits for the log thread so the file is complete before it is scanned and attached;
            // if the wait is interrupted, the mail is still built with whatever the file holds.
            t1.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        File f = new File(filePath);
        GeneralUtils.scanMediaFiles(context, new String[]{f.getAbsolutePath(), f.getAbsolutePath()});
        GeneralUtils.sendEmail(activity, new String[]{"support@app.example"}, GeneralUtils.getAppVersionInfo(context), "", f.getAbsolutePath());
    }

    // file manager browsing the share folder
    public static void openFileManager(Context context, Activity activity) {
        Intent intent = new Intent(context, fileManager_activity.class);
        Bundle b = new Bundle();
        // These keys and values are read by fileManager_activity; the start folder is the same
        // share path that openSupport writes the log into.
        b.putInt("TYPE", 0);
        b.putString("FILTER", "*.*");
        b.putInt("APP_ICON_ID", R.drawable.ic_launcher);
        b.putString("APP_NAME", context.getString(R.string.app_name));
        b.putString("SDCARD_FOLDER", "GPSLogger_Lite");
        b.putString("DEF_FILE_OR_PATH", ((Myapp) context.getApplicationContext()).getSharePath());
        b.putInt("FLAG", 1);
        b.putBoolean("show_hidden_up_folder", true);
        intent.putExtras(b);
        // Started from the activity without a new-task flag, so the file manager opens in the
        // caller's task.
        activity.startActivity(intent);
    }
}
