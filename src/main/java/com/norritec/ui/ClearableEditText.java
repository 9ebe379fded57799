/*
 * An EditText that shows a clear icon as its right compound drawable only while it holds text. A
 * text watcher refreshes the icon after every change, and onTouchEvent treats a tap in the icon's
 * strip at the right edge as a clear.
 */
package com.norritec.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear (x) icon at its end while it holds text; one tap on the icon empties it.
 */
public class ClearableEditText extends EditText {
    /**
     * Shared by updateClearIcon and onTouchEvent; its bounds set the touch strip width.
     */
    Drawable clearIcon;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        clearIcon = getContext().getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Icon side is 1.5 times the text size, e.g. 16 px text gives a 24 px square.
        int size = (int) (getTextSize() * 1.5f);
        // Bounds are needed because setCompoundDrawables draws with the bounds already set, not
        // the intrinsic size.
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Text from XML is set by the super constructor before this listener exists, so the icon
        // state is set once here.
        updateClearIcon();
    }

    // icon only while there is something to clear
    void updateClearIcon() {
        Drawable[] d = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(d[0], d[1], length() > 0 ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test from the right edge: width 300, right padding 10, icon 24 gives x ≥ 266; every
        // event there is consumed so the cursor does not move.
        if (length() > 0 && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clearing fires afterTextChanged, which removes the icon again.
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
