/*
 * Makes sure an image cache folder exists: a folder named TTImages_cache on external storage when
 * that storage is mounted, otherwise the app's internal cache directory. All of the work happens
 * in the constructor.
 */
package app.imageloader;

import android.content.Context;

import java.io.File;

public class CacheDirectory {
    private File cacheDir;

    public CacheDirectory(Context context) {

        // if storage card exists,store images at  mounted sdcard folder/TTImages_cache
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "TTImages_cache");
        } else {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

}
