/*
 * A Spinner whose setSelection overloads fire onItemSelected themselves when the position does not
 * change.
 */
package com.norritec.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner that reports the selection to its OnItemSelectedListener again when the user picks the
 * item that is already selected (a plain Spinner stays silent then).
 */
public class MySpinner extends Spinner {

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelection(int position) {
        // Compared before the super call, because afterwards the position always matches.
        boolean same = (position == getSelectedItemPosition());
        super.setSelection(position);
        // A changed position is left to the normal Spinner notification, so the listener is called
        // once either way.
        if (same) reportSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = (position == getSelectedItemPosition());
        super.setSelection(position, animate);
        if (same) reportSelection(position);
    }

    void reportSelection(int position) {
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            // Passes the current selected view and id as a normal selection would.
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
