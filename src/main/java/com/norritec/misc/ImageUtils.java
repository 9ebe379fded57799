package com.norritec.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * return scaled down bitmap while fill up the req_width and req_height
     * @param bitmap original bitmap
     * @param req_width required width
     * @param req_height required height
     * @return scaled down bitmap
     */
    public static Bitmap scaleDownBitmap(Bitmap bitmap, int req_width,int req_height)
    {
        Bitmap bmp;
        int width;
        int height;
        double factor;

        width=bitmap.getWidth();
        height=bitmap.getHeight();

        // The larger ratio makes both sides fit inside the box and keeps the aspect ratio. For
        // example, 4000x3000 into 192x192 gives a factor of 20.83 and a 192x144 result. A source
        // smaller than the box gets a factor below 1 and is enlarged, so 96x96 becomes 192x192.
        factor=Math.max((double)width/ (double) req_width, (double) height/ (double) req_height);
        bmp=Bitmap.createScaledBitmap(bitmap, (int)(width/factor),(int)(height/factor),false);
        return bmp;
    }

    /**
     * get image exif orientation
     * @param path image file path
     * @return orientation parameter
     */

    public static  int getExifOrientation(String path)
    {
        ExifInterface exif=null;
        int orientation;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_NORMAL;    // unreadable file: default 1 = no rotate
        }
        // Falls back to 1 when the file has no orientation tag.
        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);    // default 1 = no rotate
        return orientation;
    }

    /**
     * save bitmap into thumbnail file
     * @param context context
     * @param path file path of the thumbnail
     * @param orig_bitmap original bitmap
     */
    public static void saveThumbnail(Context context,String path, Bitmap orig_bitmap,boolean bScanMedia)
    {
        Bitmap thumb_bitmap=null;

        // save thumbnail
        thumb_bitmap=ImageUtils.scaleDownBitmap(orig_bitmap,192,192);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            thumb_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try { if (out!=null) out.close(); } catch (IOException e) { }
        }

        // scan file
        if (bScanMedia==true) {
            GeneralUtils.scanMediaFiles(context, new String[]{path, path});
        }
    }

    public static void saveScaledJpeg(Context context, String path, Bitmap orig_bitmap,int req_width, int req_height,boolean bScanMedia)
    {
        Bitmap scaled_bitmap=null;

        scaled_bitmap =ImageUtils.scaleDownBitmap(orig_bitmap,req_width,req_height);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            scaled_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try { if (out!=null) out.close(); } catch (IOException e) { }
        }
        if (bScanMedia==true) {

            GeneralUtils.scanMediaFiles(context, new String[]{path, path});
        }

    }

    /**
     * create temp image with format using timestamp, with specific path
     * @param path folder path for the image file
     * @return file path of image file
     */
    public static String createTempImageFile(String path)  throws IOException
    {
        // The name is JPEG_<yyyyMMdd_HHmmss>_<unique digits>.jpg. createTempFile adds the digits
        // and creates the empty file, so two calls in the same second do not collide. The folder
        // must already exist, or IOException is thrown.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String prefix="JPEG_" +  timeStamp + "_";
        String ext_pattern = ".jpg";
        File directory = new File(path);
        File image = File.createTempFile(prefix,ext_pattern,directory);
        String ret_val = image.getAbsolutePath();
        return ret_val;
    }


    /**
     * rotate bitmap according to exif orientation
     *
     * @param bmp source bitmap
     * @param exif_orientation exif orientation
     * @return rotated bitmap
     */
    public static Bitmap applyExifRotation(Bitmap bmp,int exif_orientation) {

        Bitmap dst_bitmap;
        Matrix matrix;

        matrix= new Matrix();

        // Undefined, normal and unknown values return the same bitmap. Any other value returns a
        // new bitmap and recycles the source, so callers must not use bmp afterwards.
        switch (exif_orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:
                return bmp;

            case ExifInterface.ORIENTATION_NORMAL:
                return bmp;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1,1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                // The post-scale applies after the rotation: rotating 180 and then mirroring left
                // to right equals a vertical flip.
                matrix.postScale(-1,1);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:   // flip horizontal + rotate CW 90
                matrix.setRotate(90);
                matrix.postScale(-1,1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;

            case ExifInterface.ORIENTATION_TRANSVERSE:  // flip horizontal + Rotate CCW 90 degree
                matrix.setRotate(-90);
                matrix.postScale(-1,1);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;

            default:
                return bmp;
        }

        try {
            // Passing true filters the pixels while rotating.
            dst_bitmap = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
            bmp.recycle();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            // On OutOfMemoryError the result is null and the source bitmap is not recycled.
            dst_bitmap=null;
        }
        return dst_bitmap;
    }
}
