/*
 * Deletes depth first so folders are empty before their own delete.
 */
package com.norritec.misc;

import java.io.File;

/**
 * Deletes a file, or a folder with everything in it.
 */
public class FileDeleter {
    public static boolean deleteRecursive(File f) {
        // listFiles returns null for a plain file, so the loop is skipped.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Only this entry's result is returned; failed child deletes show up as a false here.
        return f.delete();
    }
}
