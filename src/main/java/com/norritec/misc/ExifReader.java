/*
 * Opens the image's EXIF block and copies five string tags into the caller's Bundle, skipping
 * absent ones.
 */
package com.norritec.misc;

import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

/**
 * Copies the photo's EXIF date and GPS position into a Bundle, keyed by the EXIF tag names
 * ("DateTime", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude", "GPSLongitudeRef"). Tags the photo
 * lacks are left out.
 */
public class ExifReader {
    public static void readExifTags(String path, Bundle out) {
        String[] tags = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
                ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};
        try {
            // The constructor is the step that can throw here; if the file cannot be read, out is
            // left exactly as it was.
            ExifInterface exif = new ExifInterface(path);
            for (String tag : tags) {
                String value = exif.getAttribute(tag);
                // Missing tags come back null and are not put, so callers must test containsKey
                // rather than expect a null entry.
                if (value != null) out.putString(tag, value);
            }
        } catch (IOException e) {
            Log.e("gpslogger_app", "readExifTags: " + e.getMessage());
        }
    }
}
