/*
 * File helpers: copying a content URI into a local file, emptying a folder, sharing files through
 * a FileProvider chooser, media scanning, a case-insensitive name check and local date fields to
 * epoch milliseconds. copyUriToFile reports its outcome through a Message and asks for a media
 * scan of the destination even after a failed copy. The methods keep no state of their own.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class FileUtils {
    /**
     * The result goes in arg1 (1 copied, 0 failed). When a FileNotFoundException or IOException
     * with a message is caught, obj holds that message; otherwise obj stays null.
     */
    public static Message copyUriToFile(Context context, Uri source_uri, String dest_file_path)
    {
        int result=0;  // 1=SUCCESS, 0=FAIL
        byte[] buf = new byte[ 4096];
        Message ret_msg = new Message();


        File dest_file = new File(dest_file_path);

        FileInputStream ips=null;
        BufferedInputStream bis = null;
        FileOutputStream ops = null;
        BufferedOutputStream bop;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = context.getContentResolver().openFileDescriptor(source_uri, "r");
            ips = new FileInputStream(pfd.getFileDescriptor());
            bis = new BufferedInputStream(ips);
            ops = new FileOutputStream(dest_file);
            bop = new BufferedOutputStream(ops);
            dest_file.createNewFile();

            int len;
            // read blocks until data arrives and returns -1 at end of stream, which ends the loop.
            while ((len = bis.read(buf)) > 0) {
                bop.write(buf, 0, len);
            }

            bis.close();
            ips.close();
            pfd.close();
            // Closing bop flushes its buffer into ops, so it has to come before ops closes, or up
            // to the last 4096 bytes would never reach the file.
            bop.close();
            ops.close();
            result=1;

        } catch (FileNotFoundException e) {
            if (e.getMessage()!=null) {
                Log.e("gpslogger_app","Error = " + e.getMessage());
                ret_msg.obj = e.getMessage();
            }
            result=0;
        } catch (IOException e) {
            if (e.getMessage()!=null) {
                Log.e("gpslogger_app","Error = " + e.getMessage());
                ret_msg.obj = e.getMessage();
            }
            result=0;
        } finally {
            // On failure these release the source descriptor and the destination file; bop is not
            // closed here, so bytes still in its buffer are not written.
            try { if (ips!=null) ips.close(); } catch (IOException e) { }
            try { if (pfd!=null) pfd.close(); } catch (IOException e) { }
            try { if (ops!=null) ops.close(); } catch (IOException e) { }
        }

        // The scan runs even after a failed copy; the same path is passed twice in the array.
        scanMediaFiles(context,new String[] {dest_file_path,dest_file_path});
        ret_msg.arg1=result;
        return ret_msg;
    }

    /**
     * Delete files in folder
     * @param path folder path
     */
    public static void deleteFilesInFolder(String path)
    {
        if (FileHelper.fileExists(path)==false) return;

        File dir;

        Log.v("gpslogger_app",String.format("Delete_files_in_folder() - %s" ,path));
        dir = new File(path);
        // Only direct children are removed: a subfolder that still holds files fails to delete and
        // stays, and each delete result is ignored.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i=0;i<children.length;i++) {
                new File(dir,children[i]).delete();
                Log.v("gpslogger_app",String.format("Delete file : %s",children[i]));
            }
        }
        Log.v("gpslogger_app","Delete_files_in_folder() - end");
    }

    public static void shareFile(Context context, String file_path)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The authority string has to match a FileProvider declared for the app, or getUriForFile
        // throws IllegalArgumentException; the read-grant flag lets the chosen app open the
        // content URI.
        Uri uri = FileProvider.getUriForFile(context, "com.example.gpsloggerlite.myfileprovider", new File(file_path));
        share.setType("*/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(share, "Share file using"));
    }

    public static void shareFiles(Context context, ArrayList<String> filepath_arraylist)
    {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        int size = filepath_arraylist.size();
        // URIs keep the list order; an empty list still opens the chooser, with no attachments.
        for (int i=0;i<size;i++)
        {
            File fileIn = new File(filepath_arraylist.get(i));
            Uri u = FileProvider.getUriForFile(context, "com.example.gpsloggerlite.myfileprovider", fileIn);
            uris.add(u);
        }

        share.setType("*/*");
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(Intent.createChooser(share, "Share file using"));
    }

    public static void scanMediaFiles(Context context, String[] pathArray)
    {
        // A null MIME-type array lets the scanner infer each type from the file; the callback only
        // logs the result for each path.
        MediaScannerConnection.scanFile(context, pathArray, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.i("scanner", "scanned" + path + ":");
                                                Log.i("scanner", "->uri=" + uri);
                                            }
                                        });
    }


    /**
     * case insensitive comparision to check a list of string contains all files from sample_array
     * @param listOfStringArray all files will be compared
     * @param sample_array comparing candidate
     * @return true if all file lists are included in the list of string array
     */
    public static boolean containsAllIgnoreCase(ArrayList<String>listOfStringArray,String[]sample_array)
    {
        boolean ret_val=false;
        boolean match;
        // Each sample name needs at least one compareToIgnoreCase match anywhere in the list. For
        // example, a list of [A.txt, b.gpx] with sample [a.TXT] gives true, sample [c.txt] returns
        // false at once, and an empty sample gives true.
        for (int i=0;i<sample_array.length;i++)
        {
            String s=sample_array[i];
            match=false;
            for (int j=0;j<listOfStringArray.size();j++)
            {
                if (s.compareToIgnoreCase(listOfStringArray.get(j))==0)
                {

                    match=true;
                }

            }

            if (match==false)
            {
                return ret_val;
            }
        }
        ret_val=true;
        return ret_val;
    }

    /**
     * time in milliseconds of a local date and time (default time zone)
     * @param month 1 to 12
     */
    public static long toEpochMillis(int year, int month, int day, int hour, int minute, int second)
    {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence month - 1; the default lenient Calendar rolls month
        // 13 into January of year + 1.
        calendar.set(year, month - 1, day, hour, minute, second);
        // getInstance starts from the current time and set() leaves its milliseconds in place, so
        // they are cleared to make the result repeatable.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
