/*
 * Copies a content URI to a local file on a background thread while a non-cancelable progress
 * dialog is shown, then posts a Message to the given handler. On success, arg1 is MSG_IMPORT_FILE
 * and obj is the destination path. Otherwise, arg1 is MSG_SHOW_ERROR and obj is the copier's obj.
 * The order is onPreExecute, which shows the dialog and starts the timer, then doInBackground,
 * which builds the message, then onPostExecute, which logs the time, dismisses the dialog and
 * sends the message.
 */
package com.norritec.act_database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norritec.misc.FileUtils;

public class CloudCopyTask extends AsyncTask<String, Integer, Void> {
    Context context;
    Handler handler;
    ProgressDialog progressDialog;
    Activity activity;
    Uri uri;
    String destPath;
    Message resultMessage;
    /**
     * Placed in arg2 of the result so the handler can recognize it; Activity_database passes 3000.
     */
    int messageCode;
    long startTime, elapsedMs;

    public CloudCopyTask(Context context, Handler handler, Uri uri, String destPath, Activity activity, ProgressDialog progressDialog, int messageCode) {
        this.context = context;
        this.handler = handler;
        this.uri = uri;
        this.destPath = destPath;
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.messageCode = messageCode;
    }

    public void dismissProgress() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(String... strings) {
        resultMessage = new Message();
        Message msg = FileUtils.copyUriToFile(context, uri, destPath);
        // FileUtils.copyUriToFile signals success with arg1 equal to 1. The result is only built
        // here and is sent from onPostExecute on the UI thread.
        if (msg.arg1 == 1) {
            resultMessage.arg1 = Activity_database.MSG_IMPORT_FILE;
            resultMessage.obj = destPath;
            resultMessage.arg2 = messageCode;
        } else {
            resultMessage.arg1 = Activity_database.MSG_SHOW_ERROR;
            resultMessage.obj = msg.obj;
            resultMessage.arg2 = messageCode;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        elapsedMs = System.currentTimeMillis() - startTime;
        Log.v("gpslogger_app", "=== copy cloud file = " + elapsedMs + " ms");
        // When the activity is finishing, dismissal is left to its onDestroy, but the message is
        // still sent if a handler exists.
        if (!activity.isFinishing()) dismissProgress();
        if (handler != null) handler.sendMessage(resultMessage);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog is up and the timer has
        // started before copying begins.
        progressDialog.setMessage("");
        progressDialog.setCancelable(false);
        progressDialog.show();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }
}
