/*
 * Loads down-scaled bitmaps for ImageViews on a pool of five threads and shows them on the UI
 * thread. displayImage() records which url each view now wants, then either serves a memory-cache
 * hit at once or shows a placeholder and queues an ImageTask. A BitmapLoader decodes the image
 * from a file path or a content Uri, a mode chosen once per loader, caches it and posts a
 * BitmapDisplayer. Both runnables compare the task's url with the view's latest entry in
 * imageViews, so a view rebound to another url in the meantime does not get the older image.
 */
package app.imageloader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import com.norritec.fm.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    /**
     * Weak keys let views that are no longer referenced drop out. The map is synchronized because
     * pool threads read it while the UI thread writes it.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    final int stubImageRes = R.drawable.pic48;
    ExecutorService executor;
    boolean isUriLoad;
    Context context;
    private class ImageTask {
        public String url;
        public ImageView imageView;
        boolean isUri;
        Context context;

        public ImageTask(String url, ImageView imageView, boolean is_uri, Context c) {
            this.url = url;
            this.imageView = imageView;
            this.isUri = is_uri;
            this.context = c;
        }
    }

    /**
     * This constructor decodes every url as a file path; the two-argument form with true treats
     * urls as content Uris instead.
     */
    public ImageLoader(Context context) {
        // creates the cache folder if it is missing
        new CacheDirectory(context);
        executor = Executors.newFixedThreadPool(5);
        this.isUriLoad = false;
        this.context = context;
    }

    public ImageLoader(Context context, boolean b_uri) {
        // creates the cache folder if it is missing
        new CacheDirectory(context);
        executor = Executors.newFixedThreadPool(5);
        this.isUriLoad = b_uri;
        this.context = context;
    }

//  @brief used for uri
    private Bitmap decodeUri(Context context,Uri uri) throws  IOException
    {
        final int IMAGE_MAX_SIZE=70;

        Bitmap bmp = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        // If the Uri cannot be opened, the exception leaves this method and decodeBitmap handles
        // it. The bounds pass and the real decode both read this same descriptor.
        parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

        //---------------------------------------------------------------------
        // get the image dimension
        //---------------------------------------------------------------------
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o);
            int scale = 1;
            int w = o.outWidth;
            int h = o.outHeight;
            // Doubles the sample size while both halved sides stay at least 70 pixels. For
            // 1000x800 the steps are 500x400 (2), 250x200 (4) and 125x100 (8); 62 is then below
            // 70, so the image decodes at inSampleSize 8, about 125x100. decodeFile applies the
            // same rule.
            while (w / 2 >= IMAGE_MAX_SIZE && h / 2 >= IMAGE_MAX_SIZE) {
                w /= 2;
                h /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            bmp = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, o2);
            parcelFileDescriptor.close();
            return bmp;
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    private Bitmap decodeFile(File f) {
        FileInputStream in = null;
        FileInputStream in2 = null;
        try {

            final int IMAGE_MAX_SIZE=70;
            //---------------------------------------------------------------------
            // get the image dimension
            //---------------------------------------------------------------------
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            int scale = 1;
            int w = o.outWidth;
            int h = o.outHeight;
            while (w / 2 >= IMAGE_MAX_SIZE && h / 2 >= IMAGE_MAX_SIZE) {
                w /= 2;
                h /= 2;
                scale *= 2;
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is opened for the real decode because the bounds pass has consumed
            // the first one; finally closes both streams.
            in2 = new FileInputStream(f);
            return BitmapFactory.decodeStream(in2, null, o2);
        } catch (FileNotFoundException e) {
        } finally {
            try { if (in!=null) in.close(); } catch (IOException e) { }
            try { if (in2!=null) in2.close(); } catch (IOException e) { }
        }
        return null;
    }

    /**
     * Returns null when decoding fails in either mode; an IOException from the Uri path is printed
     * and becomes null.
     */
    private Bitmap decodeBitmap(String url, boolean is_uri, Context c) {
        File f = null;
        Bitmap b = null;

        if (is_uri == false) {
            f = new File(url);
            b = decodeFile(f);
        } else {            //decode URI
            Uri myUri = Uri.parse(url);
            try {
                b = decodeUri(c,myUri);
            } catch (IOException e) {
                e.printStackTrace();
                b = null;
            }
        }
        if (b != null) {
            return b;
        }
        return null;
    }

    private void queuePhoto(String url, ImageView imageView) {
        ImageTask imgt = new ImageTask(url, imageView, isUriLoad, context);
        executor.submit(new BitmapLoader(imgt));

    }

    public void displayImage(String url, ImageView imageView) {
        // The url is recorded before any lookup, so tasks already queued for this view see the new
        // url and drop their result.
        imageViews.put(imageView, url);

        Bitmap bitmap = null;
        bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            queuePhoto(url, imageView);
            imageView.setImageResource(stubImageRes);
        }
    }

    boolean isViewReused(ImageTask t) {
        String tag = imageViews.get(t.imageView);
        if (tag == null || !tag.equals(t.url)) {
            return true;
        }
        return false;
    }

    class BitmapLoader implements Runnable {
        ImageTask t;

        BitmapLoader(ImageTask t) {
            this.t = t;
        }

        @Override
        public void run() {
            // Skips the decode when the view was rebound while the task waited in the queue.
            if (isViewReused(t)) {
                return;
            }
            Bitmap bmp = decodeBitmap(t.url, t.isUri, t.context);
            // The bitmap is cached before the second check, so the decode is kept even if this
            // view has moved on to another url.
            memoryCache.put(t.url, bmp);
            if (isViewReused(t)) {
                return;
            }
            BitmapDisplayer bd = new BitmapDisplayer(bmp, t);
            // The view's context must be an Activity for this cast to succeed; the display step is
            // posted to that activity's UI thread.
            Activity a = (Activity) t.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageTask t;

        public BitmapDisplayer(Bitmap b, ImageTask t) {
            bitmap = b;
            this.t = t;
        }

        @Override
        public void run() {
            // This last check runs on the UI thread, where displayImage also runs, so it sees the
            // newest binding. A null bitmap shows the placeholder.
            if (isViewReused(t)) {
                return;
            }
            if (bitmap != null) {
                t.imageView.setImageBitmap(bitmap);
            } else {
                t.imageView.setImageResource(stubImageRes);
            }
        }
    }
}
