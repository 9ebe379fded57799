/*
 * Ensures a file exists at path and reports success.
 */
package com.norritec.misc;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Creates an empty file (e.g. ".nomedia") when it does not exist yet.
 */
public class FileCreator {
    public static boolean create(Context ctx, String path) {
        File file = new File(path);
        try {
            // Short-circuits: an existing path, file or folder, counts as success and is not
            // touched.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
