/*
 * A HorizontalScrollView whose touch interception can be switched off through interceptTouches, so
 * its children keep whole gestures. Every constructor starts with interception on.
 */
package org.sollerel.BelraRo.ui.pageedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class PageSetScrollView extends HorizontalScrollView {
    public boolean interceptTouches;

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // When interceptTouches is false the parent is never consulted, and every event goes to
        // the child.
        return interceptTouches && super.onInterceptTouchEvent(ev);
    }

    public PageSetScrollView(Context context) {
        super(context);
        this.interceptTouches = true;
    }

    public PageSetScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.interceptTouches = true;
    }

    public PageSetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.interceptTouches = true;
    }
}
