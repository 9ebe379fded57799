/*
 * Shows and adds photos for one session held in the photo table. onCreate takes the session from
 * the intent and calls showPhotos, which rebuilds the list of images from the stored medium-size
 * JPEGs. The add button starts the camera writing to a temporary file whose path is kept in
 * tempPhotoPath, also across recreation through the saved state. When the camera returns with
 * request code 2 and success, savePhoto stores that file as a new row and showPhotos runs again.
 */
package com.norritec.act_history;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import app.workout.db.WorkoutDbHelper;

import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.BitmapLoader;
import com.norritec.misc.ExifReader;
import com.norritec.misc.ImageUtils;
import com.norritec.misc.Logout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Photos of one saved session ("SelectedSummary"), read from the photo table and turned by their
 * EXIF orientation. Add photo takes a picture with the camera app as the map screen does, and
 * stores it for the session the way a finished session stores its photos: full, medium and
 * thumbnail JPEGs, the orientation and the EXIF date and position.
 */
public class activity_history_photo extends MyLangCompat
{
    Context context = this;
    Myapp app;
    SummaryData summary;
    LinearLayout photoLayout;
    String tempPhotoPath = "";

    public void showPhotos()
    {
        // Cleared first so each call shows every row once instead of adding to the images already
        // shown.
        photoLayout.removeAllViews();
        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only the medium copy and the orientation are read; the full and thumbnail blobs stay in
        // the database.
        Cursor cursor = db.rawQuery("select PHOTO_M, ORIENTATION from photo where summary_id=?", new String[]{String.valueOf(summary.getId())});
        if (cursor.moveToFirst())
        {
            do
            {
                byte[] blob = cursor.getBlob(0);
                Bitmap bm = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                ImageView iv = new ImageView(context);
                iv.setAdjustViewBounds(true);
                // The orientation column is applied at display time to turn the image.
                iv.setImageBitmap(ImageUtils.applyExifRotation(bm, cursor.getInt(1)));
                photoLayout.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        dbHelper.close();
    }

    public void OnBtnAddPhoto_Click(View view)
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that handles image capture the button does nothing.
        if (intent.resolveActivity(getPackageManager()) == null)
            return;
        try
        {
            File dir = new File(app.getShareTempPath());
            dir.mkdirs();
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile adds a unique part between prefix and suffix, so two shots in the
            // same second still get different files.
            File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
            tempPhotoPath = image.getAbsolutePath();
            // The camera app writes the picture into this file through a content URI, and the
            // write flag on the next line grants it that access.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.example.gpsloggerlite.myfileprovider", image));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 2 is what onActivityResult checks before saving.
            startActivityForResult(intent, 2);
        } catch (IOException e)
        {
            // If the file cannot be made, the camera is not started.
            e.printStackTrace();
        }
    }

    byte[] toJpegBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 is used for every size stored.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * One photo row for this session, with the columns and sizes WorkoutWriteTask writes.
     */
    public void savePhoto(String path)
    {
        // EXIF tags are read into a bundle first; a tag the file lacks is bound below as an empty
        // string.
        Bundle b = new Bundle();
        ExifReader.readExifTags(path, b);

        WorkoutDbHelper dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteStatement stmt = db.compileStatement("insert into photo (SUMMARY_ID, PHOTO ,THUNMNAIL, ORIENTATION, PHOTO_M,DATETIME,LAT,N_S,LNG,E_W) values(?,?,?,?,?,?,?,?,?,?)");
        stmt.bindLong(1, summary.getId());
        // The picture is decoded three times from the file: near 2048x1536 for PHOTO, 192x192 for
        // the thumbnail and 1024x768 for PHOTO_M, the copy showPhotos displays.
        stmt.bindBlob(2, toJpegBytes(BitmapLoader.decodeSampledBitmap(path, 2048, 1536)));
        stmt.bindBlob(3, toJpegBytes(BitmapLoader.decodeSampledBitmap(path, 192, 192)));
        // Stored as a number for showPhotos to apply.
        stmt.bindLong(4, ImageUtils.getExifOrientation(path));
        stmt.bindBlob(5, toJpegBytes(BitmapLoader.decodeSampledBitmap(path, 1024, 768)));
        stmt.bindString(6, b.getString("DateTime", ""));
        stmt.bindString(7, b.getString("GPSLatitude", ""));
        stmt.bindString(8, b.getString("GPSLatitudeRef", ""));
        stmt.bindString(9, b.getString("GPSLongitude", ""));
        stmt.bindString(10, b.getString("GPSLongitudeRef", ""));
        stmt.execute();
        stmt.close();
        db.close();
        dbHelper.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed shot saves nothing and leaves the list as it is.
        if (requestCode == 2 && resultCode == RESULT_OK)
        {
            savePhoto(tempPhotoPath);
            showPhotos();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The camera app may outlive this screen, so the file it writes is remembered.
        outState.putString("tempPhotoPath", tempPhotoPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Logout.e("gpslogger_app", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_photo);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        app = (Myapp) context.getApplicationContext();
        photoLayout = findViewById(R.id.ll_photos);
        // Restores the camera's target file when the screen was rebuilt while the camera app ran,
        // so the result can still be saved.
        if (savedInstanceState != null)
            tempPhotoPath = savedInstanceState.getString("tempPhotoPath", "");

        // The intent must carry the session under SelectedSummary; every query and insert here
        // uses its id.
        summary = getIntent().getExtras().getParcelable("SelectedSummary");
        setTitle(summary.getTitle());
        showPhotos();
    }
}
