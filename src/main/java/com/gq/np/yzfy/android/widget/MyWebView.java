/*
 * A WebView that enables or disables an attached SwipeRefreshLayout at the start of each touch,
 * based on its last recorded vertical scroll offset, so a downward pull only refreshes when the
 * page is at the top.
 */
package com.gq.np.yzfy.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Latest vertical scroll offset in pixels, updated by onScrollChanged and read on each
     * ACTION_DOWN.
     */
    private int scrollTop;

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context) {
        super(context);
    }

    public SwipeRefreshLayout getSwipeLayout() {
        return mSwipeLayout;
    }

    public void setSwipeLayout(SwipeRefreshLayout layout) {
        mSwipeLayout = layout;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        scrollTop = t;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSwipeLayout != null) {
            // The choice is made only on ACTION_DOWN and stays in force for the rest of the
            // gesture; e.g. a touch at y=150 with scrollTop 0 disables refreshing until the next
            // down event.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // only allow pull-to-refresh when scrolled to top and touching near the top edge
                    mSwipeLayout.setEnabled(scrollTop == 0 && event.getY() < 100);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }


}
