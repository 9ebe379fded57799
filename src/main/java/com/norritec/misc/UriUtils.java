/*
 * Looks up the display name of a content Uri through the content resolver, with two fallbacks.
 */
package com.norritec.misc;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * File name of a content Uri as the providing app shows it. Never null: falls back to the last
 * path segment, then to "".
 */
public class UriUtils {
    public static String getDisplayName(Context context, Uri uri) {
        String name = null;
        // query can return null, for example when no provider answers; that case goes straight to
        // the fallback.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // Only the first row is read; a null column value also leads to the last-segment
            // fallback.
            if (cursor.moveToFirst()) name = cursor.getString(0);
            cursor.close();
        }
        if (name == null) name = uri.getLastPathSegment();
        return (name == null) ? "" : name;
    }
}
