/*
 * FragmentPagerAdapter that serves a fixed list of fragments as pages in list order, with the page
 * count equal to the list size.
 */
package com.calvilin.lent.maike.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calvilin.lent.maike.fragments.BaseFragment;

import java.util.List;

/**
 * Description:排行榜的日、周、月三页
 */
public class RankPagerAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> fragments;

    public RankPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance; FragmentPagerAdapter calls this only when that page's
        // fragment is not already in the manager.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
