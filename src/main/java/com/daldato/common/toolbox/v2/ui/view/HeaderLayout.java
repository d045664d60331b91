/*
 * Holds tool views. When a touch falls inside a view added through addBannerView, it asks its
 * ancestors not to intercept, so that view keeps the gesture.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class HeaderLayout extends LinearLayout {
    private Rect hitRect = new Rect();

    private List<IToolView> views = new ArrayList<IToolView>();

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        for (View view : views) {
            view.getHitRect(hitRect);
            boolean contains = hitRect.contains((int) ev.getX(), (int) ev.getY());
            if (contains) {
                // getHitRect gives parent coordinates, the same space as the event's x and y here,
                // and the flag set here stops this layout and its ancestors from taking over the
                // gesture.
                requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void addBannerView(IToolView bannerView) {
        views.add(bannerView);
        addView(bannerView);
    }
}
