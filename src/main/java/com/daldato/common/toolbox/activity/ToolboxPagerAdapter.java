/*
 * Base pager adapter that inflates one layout per page and reuses the views of pages the pager has
 * dropped. instantiateItem takes a recycled view or inflates a new one, lets the subclass fill it
 * through bindView, and adds it to the container. destroyItem removes the view and queues it for
 * reuse. The page view itself is the key object handed to the pager.
 */
package com.daldato.common.toolbox.activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class ToolboxPagerAdapter<T> extends PagerAdapter {
    private LayoutInflater inflater;
    /**
     * Views here are detached from any container and keep whatever bindView last put in them.
     */
    private Queue<View> recycledViews = new LinkedList<View>();
    private int layoutResId;
    private List<T> datas;

    public ToolboxPagerAdapter(Context context, int resourceId, List<T> datas) {
        inflater = LayoutInflater.from(context);
        layoutResId = resourceId;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public final boolean isViewFromObject(View view, Object data) {
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return view == data;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = obtainView(container);

        bindView(view, position);

        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycleView(view);
    }

    private View obtainView(ViewGroup container) {
        return recycledViews.isEmpty() ? inflateView(container) : recycledViews.poll();
    }

    private void recycleView(View view) {
        recycledViews.offer(view);
    }

    /**
     * Does nothing by default. Subclasses should set every field of the view, because a reused
     * view still shows the data of its previous page.
     */
    public void bindView(View view, int position) {
    }

    private View inflateView(ViewGroup container) {
        // attachToRoot is false because instantiateItem adds the view to the container itself.
        return inflater.inflate(layoutResId, container, false);
    }
}
