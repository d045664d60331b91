/*
 * Feeds a ViewPager with one page fragment per ToolTab, passing each the tab, entry, level and its
 * own position as arguments. Fragments are remembered by position as the pager instantiates them,
 * so findFragmentByPosition can reach a live page.
 */
package com.daldato.common.toolbox.v2.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.daldato.common.toolbox.v2.ToolTab;

import java.util.List;

/**
 * One TabFragment per tab, titled with the tab's title.
 */
public class SlidePageFragmentAdapter extends FragmentPagerAdapter {
    private List<ToolTab> tabs;
    private String entry;
    private int level;
    /**
     * Filled only in instantiateItem and never pruned, so a lookup returns null until that
     * position has been instantiated.
     */
    private SparseArray<TabFragment> fragments = new SparseArray<TabFragment>();

    public SlidePageFragmentAdapter(FragmentManager fm, List<ToolTab> tabs, String entry, int level) {
        super(fm);
        this.tabs = tabs;
        this.entry = entry;
        this.level = level;
    }

    @Override
    public Fragment getItem(int position) {
        // The manager calls getItem only when no fragment exists for the position, so these
        // arguments are set once per page.
        Bundle args = new Bundle();
        args.putSerializable("tab", tabs.get(position));
        args.putString("entry", entry);
        args.putInt("level", level);
        args.putInt("position", position);

        TabFragment fragment = new TabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also catches fragments the manager restored after a configuration change.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TabFragment fragment = (TabFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    public TabFragment findFragmentByPosition(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = tabs.get(position).title;
        // A tab without a title gets an empty label rather than null.
        return title == null ? "" : title;
    }
}
