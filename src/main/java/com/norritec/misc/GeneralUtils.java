package com.norritec.misc;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.norritec.gpsloggerlite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralUtils {



    /**
     * Waits for a thread to finish; null or a finished thread returns at once.
     */
    public static void joinThread(Thread t) {
        try {
            if ((t != null) && t.isAlive()) {
                t.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks and returns 0 on success, or -1 if either file cannot be opened or a
     * read or write fails.
     */
    public static int copyFile(File source, File destination)
    {
        byte[] buf = new byte[ 1024];
        int ret_val=0;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            int len;
            // copy file
            while ((len = in.read(buf))  > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret_val = -1;
        } catch (IOException e) {
            e.printStackTrace();
            ret_val = -1;
        } finally {
            try { if (in!=null) in.close(); } catch (IOException e) { }
            try { if (out!=null) out.close(); } catch (IOException e) { }
        }
        return ret_val;
    }

    /**
     * check service is running
     * @param context context
     * @param service_name className  (.class.getName())
     * @return true: running
     */
    public static boolean isServiceRunning(Context context,String service_name) {
        ActivityManager manager= (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service so none is cut off. The match is on the
        // fully qualified class name, so pass X.class.getName(), not the simple name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service_name.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * get the extension from path
     * @param path e.g. /sdcard/abc.txt
     * @return "txt"
     */
    public static String getExtension(String path) {
        String ext="";
        // Uses the last dot in the whole string, so "a.tar.gz" gives "gz". No dot, or a trailing
        // dot, gives "".
        int index = path.lastIndexOf(".");
        if (index!= -1) {
            ext = path.substring(index+1);
        }
        return ext;

    }

    /**
     * remove extension from filename (.abc)
     * @param filename e.g. /sdcard/abc.txt
     * @return /sdcard/abc
     */
    public static String stripExtension(String filename)
    {
        int index = filename.lastIndexOf(".");
        // No dot returns the input unchanged, e.g. "/sdcard/abc" stays "/sdcard/abc".
        String ret_val = (index != -1) ? filename.substring(0, index) : filename;
        return ret_val;
    }

    /**
     * get filename from full path
     * @param path input path
     * @return filename, e.g. "abc.txt"
     */
    public static String getFileName(String path)
    {
        int index = path.lastIndexOf("/");
        // A path without "/" gives "", not the whole string. A trailing "/" also gives "".
        String ret_val = (index != -1) ? path.substring(index+1,path.length()) : "";
        return ret_val;
    }

    /**
     * remove last part from path
     * @param path e.g. /sdcard/abc/it.txt
     * @return /sdcard/abc
     */
    public static String getParentPath(String path)
    {
        int index = path.lastIndexOf("/");
        // "/abc.txt" gives "" because the slash is at index 0. A path with no slash also gives "".
        String ret_val = (index != -1) ? path.substring(0,index) : "";
        return ret_val;
    }

    /*------ rate app dialog ------*/

    /**
     * check network is connected
     * @param context c
     * @return true if connected
     */
    public static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return  isConnected;
    }

    /**
     * Prompts only on launches whose stored count is a multiple of 3 (0, 3, 6, ...). When this
     * returns true the count is left unchanged and postponeRating moves it past the multiple.
     * When the device is offline on such a launch the count is also not advanced, so the next
     * launch that has a connection shows the dialog.
     */
    public static boolean shouldAskRating(Context context) {
        final String TAG="Util:";
        boolean bRate = true;

        boolean bConnect = isNetworkConnected(context);

        bRate=AppPreferences.hasRatedApp(context);
        int cur_launch =AppPreferences.getLaunchCount(context);
        Log.v(TAG,"bRate=" + bRate + " launchCnt=" + cur_launch);

        if (bRate==true) {
            return false;
        }

        // Advancing here, and only when no prompt is due, spaces prompts three launches apart.
        if ((cur_launch%3)!=0) {
            AppPreferences.setLaunchCount(context,  1+cur_launch);
            return false;
        }

        // not rated and launch count is a multiple of 3: show only when connected
        if (bConnect==true) {

            return true;
        }
        return false;
    }

    /**
     * Moves the count off the multiple of 3 so the dialog is not shown again on the very next
     * launch.
     */
    public static  void postponeRating(Context context)
    {
        final String TAG="Util:";
        int val=  1 + AppPreferences.getLaunchCount(context);
        AppPreferences.setLaunchCount(context,  val);

        Log.v(TAG,"rate dialog cancel , launchCnt=" + val);
    }

    /* ----- share content by email ---------------*/

    /**
     * share content by email
     * @param from_activity c
     * @param addressList address list
     * @param subject subject
     * @param content body
     * @param zipAttachPath full pathname
     * @return 0 success
     */
    public static int sendEmail(Context from_activity, String[] addressList, String subject, String content, String zipAttachPath) {

        // Always returns 0. A missing mail client is reported only by the toast.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, addressList);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        // The attachment is added only for a non-empty, existing, readable path. Otherwise the
        // mail is sent without it.
        if (zipAttachPath != null && zipAttachPath.length() != 0) {
            File zipFile = new File(zipAttachPath);
            if (zipFile.exists() && zipFile.canRead())
            {
                // The authority must match a FileProvider registered for the app. getUriForFile
                // throws IllegalArgumentException otherwise, or when the file lies outside the
                // provider's configured paths.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile( from_activity, "com.example.gpsloggerlite.myfileprovider", new File(zipAttachPath)));
            } else
            {
                Log.v("gpslogger_app","log.txt not exist or cannot read error");
            }
        }
        // Lets the chosen app read the content URI of the attachment.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // the user can choose the email client
            from_activity.startActivity(Intent.createChooser(intent,
                                                             "Choose an email client from..."));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(from_activity, "No email client installed.",
                           Toast.LENGTH_LONG).show();
        }
        return 0;
    }

    /**
     * parse string into integer data
     * @param s string
     * @param def default value
     * @return integer data from string
     */
    public static  int parseIntOrDefault(String s,int def)
    {
        int ret_val;
        try {
            // Null, empty, non-numeric and out-of-int-range input all fall back to def.
            ret_val = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            ret_val = def;
        }
        return ret_val;
    }

    /**
     * scan media files
     * @param context c
     * @param pathArray array  string[]={"/sdcard/file1.txt",path2}  or mFile.getAbsolutePath()
     */
    public static void scanMediaFiles(Context context, String[] pathArray)
    {
        // A null MIME array lets the scanner infer each type from the file extension. The callback
        // only logs the result.
        MediaScannerConnection.scanFile(context, pathArray, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("scanner", "scanned" + path + ":");
                                                Log.i("scanner", "->uri=" + uri);
                                            }
                                        });
    }

    /**
     * get app version information
     * @param context c
     * @return return string about app version information
     */
    public static String getAppVersionInfo(Context context)
    {
        String s;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String android_ver = Build.VERSION.RELEASE;

        // The format is "<app name> (<manufacturer>_<model>, V<Android release>)".
        s =context.getString(R.string.app_name)  + " ("
           + manufacturer + "_" + model + ", V" + android_ver + ")";
        return s;
    }


    /*----- dump ---*/
    /*--Bundle -- */
    public static int getBundleSize(Bundle bundle)
    {
        int nSize;
        byte[] bytes;
        // Returns the byte size the bundle takes once parceled. The parcel comes from a pool and
        // must be recycled.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        nSize= parcel.dataSize();
        bytes=parcel.marshall();
        parcel.recycle();
        return nSize;
    }
}
