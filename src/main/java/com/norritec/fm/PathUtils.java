/*
 * Returns the parent folder of a path, or the path itself when java.io.File reports no parent.
 */
package com.norritec.fm;

import java.io.File;

public class PathUtils {

    //***************************************************************
    //*
    //* getParentPath
    //* "/sdcard/abc" gives "/sdcard", "/sdcard" gives "/". At the top level ("/") there is no
    //* parent, so the path itself is returned.
    //***************************************************************
    public static String getParentPath(String path) {
        String parent = new File(path).getParent();
        // File.getParent also gives null for a bare relative name such as "abc", so that name
        // comes back unchanged.
        return (parent == null) ? path : parent;
    }
}
