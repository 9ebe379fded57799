/*
 * Shows the details of the workout summary held by the host activity: date, distance, duration,
 * pace, speed, elevation, activity type, note, start and finish places, and a stored photo. Every
 * resume calls refreshDetails, which fills the text views from the summary and hides the note,
 * type and place rows when their text is empty. When the photo table has rows for the summary, a
 * PhotoLoadTask reads the photo on a background thread, fits it to the image view and rotates it
 * by its stored orientation, with a modal progress dialog shown meanwhile. The edit button hands
 * off to the host's editor, and the add-photo button opens the photo screen for the summary.
 */
package com.norritec.act_history;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.workout.db.ActivityTable;
import app.workout.db.DbUtils;
import app.workout.db.WorkoutDbHelper;

import com.norritec.data.SummaryData;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.Logout;

public class HistoryDetailsFragment extends Fragment {
    TextView dateTimeText;
    TextView distanceText;
    TextView durationText;
    TextView paceText;
    TextView speedText;
    TextView elevationGainText;
    TextView elevationLossText;
    TextView activityTypeText;
    TextView noteText;
    TextView locStartText;
    TextView locFinishText;
    ImageButton addPhotoButton;

    ImageView photoView;

    LinearLayout noteLayout;
    LinearLayout locStartLayout;
    LinearLayout locFinishLayout;
    LinearLayout activityTypeLayout;

    ImageButton editButton;

    /**
     * Created once in bindViews and reused by every PhotoLoadTask, which shows it before loading
     * and dismisses it afterwards.
     */
    ProgressDialog progressDialog;

    /**
     * Loads the summary's photo off the main thread. onPreExecute and onPostExecute run on the
     * main thread, while doInBackground reads the database and builds bm, which onPostExecute then
     * shows. bm ends up null if rotation runs out of memory, which leaves the view empty.
     */
    private class PhotoLoadTask extends AsyncTask<String, Integer, Void> {

        Bitmap bm;
        Context context;
        SQLiteDatabase db;
        WorkoutDbHelper dbHelper;
        /**
         * Set in onPreExecute and used only to log how long the wait for layout took.
         */
        long startTime;
        long duration;


        PhotoLoadTask() {
            super();
            // Takes the activity when the task is created on the main thread; it is used later to
            // open the database.
            context = getActivity();
        }

        /**
         * Returns the decoded PHOTO_M blob from the first matching row, or null when the summary
         * has no photo row.
         */
        public Bitmap loadPhoto(int summary_id) {
            Bitmap b = null;
            String sql = "select PHOTO_M  from photo where summary_id=" + summary_id;
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                byte[] b_blob = cursor.getBlob(0);
                b = BitmapFactory.decodeByteArray(b_blob, 0, b_blob.length);
            }
            cursor.close();
            return b;
        }

        /**
         * Reads the EXIF orientation stored with the photo. With no row it falls back to normal,
         * and rotateBitmap then returns the bitmap unchanged.
         */
        public int loadOrientation(int summary_id) {
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            String sql = "select ORIENTATION  from photo where summary_id=" + summary_id;
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(0);
            }
            cursor.close();
            return orientation;
        }

        /**
         * Runs on the background thread. The view reports zero size until it has been laid out,
         * and scaling divides by its width and height, so this checks every 100 ms until both are
         * non-zero before it reads and scales the photo.
         */
        protected void waitForLayoutAndDecode() {

            boolean thread_running = true;
            while (thread_running) {
                int width = photoView.getWidth();
                int height = photoView.getHeight();
                if ((width == 0) || (height == 0)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    thread_running = false;
                    break;
                }
            }
            duration = System.currentTimeMillis() - startTime;
            Log.v("gpslogger_app", "Wait for imageview = " + duration + " ms");

            //load bitmap from db
            activity_historyDetails_tab ac = (activity_historyDetails_tab) getActivity();
            bm = loadPhoto(ac.summary.getId());
            int orientation = loadOrientation(ac.summary.getId());
            //scale bitmap to parent ImageView
            scaleBitmap(bm, photoView, orientation);
        }

        /**
         * Fits the bitmap inside the view and keeps its aspect ratio by dividing both sides by the
         * larger of the two ratios. Example: a 4000x3000 bitmap in a 1000x500 view gives ratios 4
         * and 6, so it becomes 666x500. The result is rotated and stored in bm rather than
         * returned.
         */
        public void scaleBitmap(Bitmap bitmap, ImageView iv, int orientation) {
            int bm_x = bitmap.getWidth();
            int bm_y = bitmap.getHeight();
            int iv_x = iv.getWidth();
            int iv_y = iv.getHeight();
            double scale_x = bm_x / (double) iv_x;
            double scale_y = bm_y / (double) iv_y;
            double max_scale = Math.max(scale_x, scale_y);

            Bitmap bm_new = Bitmap.createScaledBitmap(bitmap, (int) ((double) bm_x / max_scale), (int) ((double) bm_y / max_scale), false);
            bm_x = bm_new.getWidth();
            bm_y = bm_new.getHeight();

            bm = rotateBitmap(bm_new, orientation);

        }

        @Override
        protected Void doInBackground(String... params) {
            String s = params[0];
            // Opens its own database connection on the background thread and closes it once the
            // photo is ready.
            dbHelper = new WorkoutDbHelper(context, "workout.db", null, 1);
            db = dbHelper.getWritableDatabase();
            if ((dbHelper == null) || (db == null)) {
                return null;
            }
            waitForLayoutAndDecode();
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Back on the main thread: closes the dialog opened in onPreExecute and shows the
            // bitmap.
            progressDialog.dismiss();
            photoView.setImageBitmap(bm);
        }

        /**
         * Applies the EXIF orientation with a matrix: a rotation for 90, 180 and 270, a mirror for
         * a horizontal flip, and a rotation plus a mirror for the vertical flip, transpose and
         * transverse cases. Any other value, normal included, returns the input itself. On success
         * the input is recycled, so callers must use only the returned bitmap; on OutOfMemoryError
         * the method returns null.
         */
        public Bitmap rotateBitmap(Bitmap b, int orientation) {
            Bitmap bm_new = null;
            int width = b.getWidth();
            int height = b.getHeight();
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return b;
            }
            try {
                // The filter flag set to true smooths the pixels when the bitmap is resampled.
                bm_new = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
                b.recycle();
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                bm_new = null;
            }
            return bm_new;
        }


        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog.setMessage("");
            progressDialog.setCancelable(false);
            progressDialog.show();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }
    }

    /**
     * The view argument is not read, so the click listener passes null. The summary is sent to
     * activity_history_photo as a parcelable under "SelectedSummary".
     */
    public void OnImage_Click(View v) {
        FragmentActivity act = getActivity();
        activity_historyDetails_tab ac = (activity_historyDetails_tab) getActivity();

        Bundle bundle = new Bundle();
        bundle.putParcelable("SelectedSummary", ac.summary);
        Intent intent = new Intent(act, activity_history_photo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * assign UI resource to views
     */
    public void bindViews(View v) {
        dateTimeText = v.findViewById(R.id.tv_datetime);
        distanceText = v.findViewById(R.id.tv_distance_value);
        durationText = v.findViewById(R.id.tv_duration_value);
        paceText = v.findViewById(R.id.tv_pace_value);
        speedText = v.findViewById(R.id.tv_speed_value);
        elevationGainText = v.findViewById(R.id.tv_elevation_gain_value);
        elevationLossText = v.findViewById(R.id.tv_elevation_loss_value);
        photoView = v.findViewById(R.id.iv_photo);
        FragmentActivity act = getActivity();
        progressDialog = new ProgressDialog(act);

        noteText = v.findViewById(R.id.tv_note);
        activityTypeText = v.findViewById(R.id.tv_activity_type);

        editButton = v.findViewById(R.id.ibtn_history_eidt);
        addPhotoButton = v.findViewById(R.id.ibtn_add_pic);

        locStartLayout = v.findViewById(R.id.ll_loc_start);
        locFinishLayout = v.findViewById(R.id.ll_loc_finish);
        locStartText = v.findViewById(R.id.tv_loc_start);
        locFinishText = v.findViewById(R.id.tv_loc_finish);
        activityTypeLayout = v.findViewById(R.id.ll_activity_type);
        noteLayout = v.findViewById(R.id.ll_note);


    }

    /**
     * Open the editor of the hosting activity
     */
    public void openEditor() {
        activity_historyDetails_tab ac = (activity_historyDetails_tab) getActivity();
        ac.openEditor();
    }

    /**
     * Refresh activity details information and photo
     */
    public void refreshDetails() {

        FragmentActivity act = getActivity();
        activity_historyDetails_tab ac = (activity_historyDetails_tab) getActivity();

        //TextView
        dateTimeText.setText(ac.summary.getDateTimeString());
        distanceText.setText(ac.summary.getDistanceString(act, true));
        durationText.setText(ac.summary.getDurationString());
        speedText.setText(ac.summary.getSpeedString(act, true));
        paceText.setText(ac.summary.getPaceString(act, true));
        elevationGainText.setText(ac.summary.getElevationGainString(act, true));
        elevationLossText.setText(ac.summary.getElevationLossString(act, true));
        // Optional rows: each is shown only when its text is non-empty and set to GONE otherwise,
        // so a blank row takes no space.
        if (ac.summary.note.length() != 0) {
            noteText.setText(ac.summary.note);
            noteLayout.setVisibility(View.VISIBLE);
        } else {
            noteLayout.setVisibility(View.GONE);
        }
        // ActivityTable turns the stored sport type into a label; an empty label hides the row.
        String s = ActivityTable.getActivityType(act, ac.summary.sportType);
        if (s.length() != 0) {
            activityTypeText.setText(s);
            activityTypeLayout.setVisibility(View.VISIBLE);
        } else {
            activityTypeLayout.setVisibility(View.GONE);
        }

        // load and display photo in a different thread
        long photo_count = DbUtils.countRows(act, "workout.db", "photo", String.format("summary_id=%d", ac.summary.getId()));
        // Starts a task only when at least one photo row exists. Otherwise the image is cleared,
        // so no earlier bitmap stays on screen.
        if (photo_count != 0 ) {
            // A new task is made each time, because an AsyncTask can be executed only once.
            PhotoLoadTask loadTask = new PhotoLoadTask();
            loadTask.execute("");
        } else {
            photoView.setImageBitmap(null);
        }

        // location start text
        if (ac.summary.startPlaceName.length() != 0) {
            locStartLayout.setVisibility(View.VISIBLE);
            locStartText.setText(ac.summary.startPlaceName);
        } else {
            locStartLayout.setVisibility(View.GONE);
        }

        // location finish text
        if (ac.summary.endPlaceName.length() != 0) {
            locFinishLayout.setVisibility(View.VISIBLE);
            locFinishText.setText(ac.summary.endPlaceName);
        } else {
            locFinishLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the two image buttons apart by identity with the bound fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton bt = (ImageButton) v;
            if (bt.equals(editButton)) {
                openEditor();
            } else if (bt.equals(addPhotoButton)) {
                OnImage_Click(null);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logout.e("gpslogger_app", "");
        // Inflated without a parent; the views are only bound here and are filled in onResume.
        View v = inflater.inflate(R.layout.activity_history_details_frag, null);
        bindViews(v);
        editButton.setOnClickListener(clickListener);
        addPhotoButton.setOnClickListener(clickListener);
        return v;
    }

    @Override
    public void onResume() {
        Logout.e("gpslogger_app", "activity_historyDetails_freq:onResume");
        super.onResume();
        // Reloads everything on each resume, so the screen matches the host's summary as it is at
        // that moment.
        refreshDetails();
    }

}
