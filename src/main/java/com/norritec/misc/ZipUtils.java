package com.norritec.misc;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * zip filepath into zip file
     * @param context c
     * @param list_filepath file list ArrayList<String>
     * @param zipfilepath output zip file path
     * @return false if the list is empty, the output path is null or zipping fails, otherwise true
     */
    public static boolean zipFiles(Context context, ArrayList<String> list_filepath, String zipfilepath)
    {
        boolean ret_val=true;
        int file_count = list_filepath.size();
        // An empty list or a null output path returns false before any file is created.
        if ((file_count==0) || (zipfilepath==null)) return false;
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        FileInputStream fi = null;
        try
        {
            int BUFFER = 4096;
            BufferedInputStream origin = null;
            dest = new FileOutputStream(zipfilepath);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for(int i = 0; i < file_count; i++) {
                Log.d("add:", list_filepath.get(i));
                Log.v("Compress", "Adding: " + list_filepath.get(i));
                fi = new FileInputStream(list_filepath.get(i));
                origin = new BufferedInputStream(fi, BUFFER);

                // The entry name keeps only the file name. Two inputs with the same name in
                // different folders give a duplicate entry, which ZipOutputStream rejects, and
                // that exception ends the loop and makes the result false.
                int pos = list_filepath.get(i).lastIndexOf("/");
                String s = list_filepath.get(i).substring(pos+1);
                ZipEntry entry = new ZipEntry(s);
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
                fi.close();
            }
            out.close();
            dest.close();
        } catch(Exception e)
        {
            ret_val=false;
            e.printStackTrace();
            if (e.getMessage()!=null){
                Log.e("gpslogger_app",e.getMessage());
            }
        } finally {
            try { if (fi!=null) fi.close(); } catch (IOException e) { }
            try { if (out!=null) out.close(); } catch (IOException e) { }
            try { if (dest!=null) dest.close(); } catch (IOException e) { }
        }
        return ret_val;
    }


    /**
     * unzip input file to outputDir
     * @param zipFile - the input zip file path
     * @param outputDir - destination folder
     */
    public static void unzipFile(File zipFile, File outputDir) throws IOException {
        // Entries are extracted in archive order. Existing files with the same name are
        // overwritten.
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry entry;
            int size;
            byte[] buffer = new byte[8 * 1024];
            // Canonical paths resolve ".." and symbolic links before the containment check.
            String canonicalOutputDir = outputDir.getCanonicalPath();
            while ((entry = zipInputStream.getNextEntry()) != null) {
                File outputFile = new File(outputDir, entry.getName());
                // reject entries that would be written outside outputDir
                String canonicalOutputFile = outputFile.getCanonicalPath();
                if (!canonicalOutputFile.equals(canonicalOutputDir)
                        && !canonicalOutputFile.startsWith(canonicalOutputDir + File.separator)) {
                    throw new IOException("Zip entry outside of target folder: " + entry.getName());
                }
                // Archives may omit directory entries, so a file entry creates its own parent
                // folder.
                File dir = entry.isDirectory() ? outputFile : outputFile.getParentFile();

                // The isDirectory test comes first because mkdirs returns false for a folder that
                // already exists.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                                                            dir.getAbsolutePath());
                }
                if (entry.isDirectory())
                    continue;
                FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
                try {
                    // At the end of the current entry, read returns -1 rather than the end of the
                    // whole archive.
                    while ((size = zipInputStream.read(buffer)) != -1)
                        fileOutputStream.write(buffer, 0, size);
                } finally {
                    // Each output file is closed even when a write fails. An exception stops the
                    // extraction and leaves earlier files in place.
                    fileOutputStream.close();
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

}
