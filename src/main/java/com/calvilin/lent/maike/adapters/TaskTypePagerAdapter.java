/*
 * Does the same fragment paging as RankPagerAdapter for the task type pages and adds no behaviour
 * of its own.
 */
package com.calvilin.lent.maike.adapters;

import android.support.v4.app.FragmentManager;

import com.calvilin.lent.maike.fragments.BaseFragment;

import java.util.List;

/**
 * Description:任务页的应用、游戏、其他三页
 */
public class TaskTypePagerAdapter extends RankPagerAdapter {

    public TaskTypePagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm, fragments);
    }
}
