package com.norritec.fm;

import android.os.Environment;
import android.util.Log;

import com.norritec.misc.GeneralUtils;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {

    //***************************************************************
    //*
    //* deleteFile
    //*
    //***************************************************************
    public static boolean deleteFile(String fname) {
        // Returns false when the file does not exist, otherwise the result of File.delete.
        boolean ret = false;
        if (!exists(fname)) return ret;

        File f = new File(fname);
        ret = f.delete();
        return ret;
    }

    //***************************************************************
    //*
    //* isDirectory
    //*
    //***************************************************************
    public static boolean isDirectory(String path) {
        boolean ret = false;
        File f = new File(path);
        ret = f.isDirectory();
        return ret;
    }

    //***************************************************************
    //*
    //* exists
    //*
    //***************************************************************
    public static boolean exists(String path) {
        File f = new File(path);
        return f.exists();
    }


    //***************************************************************
    //*
    //* renameFile
    //*
    //***************************************************************
    public static int renameFile(String srcFilename, String destFilename) {
        // Result codes: -1 when the source is missing, -2 when the target already exists, -3 when
        // renameTo fails, 0 once it has succeeded.
        if (!exists(srcFilename)) return -1;
        if (exists(destFilename)) return -2;

        File source = new File(srcFilename);
        File target = new File(destFilename);
        if (!source.renameTo(target)) return -3;
        return 0;
    }

    //***************************************************************
    //*
    //* listFiles
    //* Fill listFiles with the files and readable folders in the given folder
    //* @ param folder_path  is the folder path, created if missing
    //* @ param ext_str is a list of file extensions separated by commas, or "*.*" for all files
    //* @ param hiddenList is a arrayList of file names which must be excluded
    //***************************************************************
    public static void listFiles(String folder_path, String ext_str, ArrayList<String> hiddenList, ArrayList<FileItem> listFiles) {

        // Each extension entry is compared case-insensitively against GeneralUtils.getExtension,
        // without trimming.
        String extStrArray[] = ext_str.split(",");
        boolean need_to_show = false;

        listFiles.clear();


        File folder = new File(folder_path);
        // A missing folder is created, so listing a new path gives an empty list.
        if (!folder.exists() ) folder.mkdirs();

        File[] files = folder.listFiles();
        // listFiles returns null when the path is not a readable directory. The output list then
        // stays empty.
        if (files == null) {
            Log.v("SDCard","FileList[] =null");
            return;
        }
        for (File currentFile: files ) {
            String fname = currentFile.getName();

            //check file extension
            need_to_show = true;
            if (ext_str.compareToIgnoreCase("*.*") != 0) {
                need_to_show = false;
                String ext = GeneralUtils.getExtension(fname);

                for (int i=0;i<extStrArray.length; i++) {
                    if (ext.compareToIgnoreCase(extStrArray[i]) ==0 ) {
                        need_to_show = true;
                        break;
                    }
                }
            }

            //check hidden file or folder
            boolean hidden = false;
            for (int i=0; i<hiddenList.size(); i++) {
                if (fname.compareToIgnoreCase(hiddenList.get(i)) ==0 ) {
                    need_to_show = false;
                    hidden = true;
                    break;
                }
            }


            // Folders are listed whenever their contents can be read and their name is not hidden.
            // The extension filter applies to files only.
            if (currentFile.isDirectory()) {
                File [] contents = currentFile.listFiles();
                if (contents!=null  && currentFile.canRead() && !hidden) {
                    FileItem fi = new FileItem();
                    // The item count is the number of direct entries, not a recursive total.
                    fi.setFolderData(fname, currentFile.lastModified(), contents.length);
                    listFiles.add(fi);
                }
            }
            else {
                if (need_to_show) {
                    FileItem fi = new FileItem();
                    fi.setFileData(fname, currentFile.lastModified(), currentFile.length());
                    listFiles.add(fi);
                }
            }
        }
    }

    //***************************************************************
    //*
    //* isExternalStorageMounted
    //*
    //***************************************************************
    public static boolean isExternalStorageMounted() {
        // True only for MEDIA_MOUNTED, so a read-only mount returns false.
        boolean ret = false;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) ret = true;
        return ret;
    }
}
