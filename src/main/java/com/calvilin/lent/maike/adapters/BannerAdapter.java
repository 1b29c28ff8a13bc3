/*
 * Pager adapter for the home banner. It reports Integer.MAX_VALUE pages and maps page i to view i
 * % size, so the same few views are reused across all pages.
 */
package com.calvilin.lent.maike.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Description:首页轮播图，页数无限，第 i 页显示第 i % size 张
 */
public class BannerAdapter extends PagerAdapter {
    private List<View> views;

    public BannerAdapter(ViewPager viewPager, List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 views, page 7 shows view 1. An empty list makes the modulo throw
        // ArithmeticException.
        View view = views.get(position % views.size());
        // A shared view may still sit in the container under another position, so it is detached
        // first; otherwise addView throws because the child already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
