/*
 * Drops touch events that land above a set vertical cutoff, so children never see them and they
 * pass on unhandled; other events dispatch normally. Callers set the flag and cutoff.
 */
package com.renvoro.baiying.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import logging.GlobalLevelLogger;

public final class InterceptTouchFrameLayout extends FrameLayout {
    public InterceptTouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Compared with ev.getY(), which is in this view's local pixels, not dp.
     */
    public int interceptY = 0;
    public boolean shouldIntercept = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        GlobalLevelLogger.debug("frameTouch", "event: action = " + ev.getAction() + ", yInDp = " + ev.getY());
        // Strict less-than: with interceptY 100, y 40 is dropped but y 100 still dispatches.
        if (shouldIntercept && ev.getY() < interceptY) {
            // 不消费点击事件
            GlobalLevelLogger.debug("interceptTouch", "event: action = " + ev.getAction() + ", yInDp = " + ev.getY());
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final int getInterceptY() {
        return interceptY;
    }

    public final boolean getShouldIntercept() {
        return shouldIntercept;
    }

    public final void setInterceptY(int interceptY) {
        this.interceptY = interceptY;
    }

    public final void setShouldIntercept(boolean shouldIntercept) {
        this.shouldIntercept = shouldIntercept;
    }
}
