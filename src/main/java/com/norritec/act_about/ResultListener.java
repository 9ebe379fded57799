/*
 * Callback through which the dialogs report OK or cancel.
 */
package com.norritec.act_about;

public interface ResultListener {
    void onResult(String tag, int id);
}
