package com.norritec.act_history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off. While swiping is off, it refuses to intercept
 * touch events, so it never takes a drag away from its child views.
 */
public class MyViewPager extends ViewPager
{
    /**
     * Starts true, so the pager behaves like a plain ViewPager until setSwipeable(false) is
     * called.
     */
    private boolean mSwipeable = true;

    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        return this.mSwipeable ? super.onInterceptTouchEvent(event) : false;
    }

    public void setSwipeable(boolean swipeable)
    {
        this.mSwipeable = swipeable;
    }
}
