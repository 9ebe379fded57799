package com.norritec.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.norritec.fm.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileHelper {

    public static boolean fileExists(String fname) {
        File file = new File(fname);
        return file.exists();
    }

    /*
    To notify mediascanner to scan the given file.
     */
    static public void scanMediaFile(Context ctx, String filename) {
        File f = new File(filename);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
        Log.v("UpdateDB", "File:" + filename + " exist=" + f.exists());
    }

    /*
    Create folder under external storage,
    true=exists or created false=not created
     */
    static public boolean createAppFolder(String name) {
        // Path is the external storage root, then "/", then name. For example, "logs" gives
        // <root>/logs. mkdirs also creates missing parents. The result is false only when creation
        // fails.
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + name);
        if (file.exists()) {
            return true;
        } else {
            if (file.mkdirs()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Same as createAppFolder but takes a full path. It logs only when a folder is actually
     * created.
     */
    static public boolean createFolderIfMissing(String foldername) {
        File file = new File(foldername);
        if (file.exists()) {
            return true;
        } else {
            if (file.mkdirs()) {
                Log.v("CSDCard", "Create a folder " + foldername);
                return true;
            } else {
                return false;
            }
        }
    }

    /*
    Get files under the specific folder with the specific extension, newest first
    @param folder : folder name
    @param extension : extension, null or empty = any
    @return array of file names
    */

    static public String[] listFilesSorted(String folder, String extension) {
        String result[] = {};

        File file = null;
        // Creates the folder first so listFiles has a directory to read.
        createFolderIfMissing(folder);

        file = new File(folder);
        File[] allFiles = file.listFiles();    //get all files
        // null when the folder could not be created or read: no names.
        if (allFiles == null) return result;
        // Equal modification times compare as 0. Arrays.sort on objects is stable, so those
        // entries keep their listFiles order.
        Arrays.sort(allFiles, new Comparator<File>() {
            // newest modified first
            @Override
            public int compare(File f1, File f2) {
                if (f1.lastModified() > f2.lastModified())
                    return -1;
                else if (f1.lastModified() < f2.lastModified()) {
                    return +1;
                } else
                    return 0;
            }
        });
        ArrayList<String> dataList = new ArrayList<String>();
        for (File f : allFiles) {
            String n = f.getName();

            // With no extension filter every entry is returned, folders included.
            if (extension == null || 0 == extension.length())          //no extension
            {
                dataList.add(n);

            } else {
                String file_extension = GeneralUtils.getExtension(f.getAbsolutePath());         //get the extension
                // Extension comparison ignores case, so "GPX" matches "gpx".
                if (file_extension.compareToIgnoreCase(extension) == 0) {
                    dataList.add(n);
                }
            }

        }
        result = dataList.toArray(new String[dataList.size()]);    //convert to String[]
        return result;
    }

    /**
     * Clears itemList, then fills it with the folders and files in folderPath, creating the folder
     * if needed. extFilters is a comma-separated list of extensions. Names in checkList are
     * excluded, ignoring case.
     */
    static public void listFolderEntries(String folderPath, String extFilters, ArrayList<String> checkList, ArrayList<FileItem> itemList) {
        String[] ext = extFilters.split(",");
        itemList.clear();
        File f = new File(folderPath);
        if (!f.exists()) {
            f.mkdirs();
        }

        File[] files = f.listFiles();           // get all folders and files
        // null when the folder could not be created or read: the list stays empty.
        if (files == null) return;
        for (File inFile : files) {

            String filename = inFile.getName();
            // "*.*" acts as a wildcard only when it is the whole filter string.
            boolean valid = (extFilters.compareToIgnoreCase("*.*") == 0);         //wildcard *.* = any extension
            if (!valid) {
                String fileextension = GeneralUtils.getExtension(filename);
                for (int i = 0; i < ext.length; i++) {
                    if (fileextension.compareToIgnoreCase(ext[i]) == 0) {
                        valid = true;
                        break;
                    }
                }
            }
            // A name in checkList is excluded even when its extension matched.
            for (int i = 0; i < checkList.size(); i++) {
                if (filename.compareToIgnoreCase(checkList.get(i)) == 0) {
                    valid = false;
                    break;
                }
            }


            // Folders bypass both the extension filter and checkList. Only folders that can be
            // listed and read are added, each with its entry count.
            if (inFile.isDirectory()) {
                File[] contents = inFile.listFiles();

                if (contents != null) {
                    if (inFile.canRead()) {
                        FileItem item = new FileItem();
                        item.setFolderData(filename, inFile.lastModified(), contents.length);                 //create a folder item
                        itemList.add(item);
                    }
                }


            } else {
                // Plain files must pass both the extension filter and checkList.
                if (valid) {
                    FileItem item = new FileItem();
                    item.setFileData(filename, inFile.lastModified(), inFile.length());
                    itemList.add(item);
                }
            }
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }
}
