package com.norritec.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapLoader {

    /**
     * decode resource to a scaled one which the show size is responsive to the req_size
     * @param path picture file path
     * @param req_width width of bitmap
     * @param req_height height of bitmap
     * @return bitmap if success, else null
     */
    public static Bitmap decodeSampledBitmap(String path, int req_width, int req_height)
    {
        final BitmapFactory.Options options=new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(path,options);

        Log.v("gpslogger_app","Origin options : " + options.outWidth +"x" + options.outHeight);

        options.inSampleSize =calculateInSampleSize(options,req_width,req_height);

        options.inJustDecodeBounds=false;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path,options);
    }

    /**
     * Determine the sample size in bitmap.options
     * @param bmp_options options holding the original size
     * @param req_width required width
     * @param req_height required height
     * @return inSampleSize setting
     */
    private static int calculateInSampleSize(final BitmapFactory.Options bmp_options, int req_width, int req_height)
    {

        int height = bmp_options.outHeight;
        int width = bmp_options.outWidth;
        int inSampleSize=1;

        if (height > req_height || width > req_width) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Finds the largest power of two that still keeps both sides at or above the request.
            // For 4000x3000 with a request of 1000x1000, the halves are 2000x1500. With a sample
            // of 2 the halves become 1000x750 and the loop stops, so the image decodes at about
            // 2000x1500.
            while ((halfHeight / inSampleSize) >= req_height &&  (halfWidth / inSampleSize) >= req_width) {
                inSampleSize *= 2;
            }
        }

        Log.v("gpslogger_app","Required size =" + req_width +"x"+req_height);
        Log.v("gpslogger_app","InSampleSize = " + inSampleSize);

        return inSampleSize;
    }


}
