/*
 * Ranking screen with three swipeable pages, day, week and month, each with a tab label and an
 * underline view. Tab taps and page swipes both go through the same switch methods: each one
 * colours the selected label green, shows its underline, turns the other two black and hidden, and
 * moves the pager. The page index, list order and switch method must stay in step: 0 is day, 1 is
 * week, 2 is month. Page visits are reported to MobclickAgent in onResume and onPause.
 */
package com.calvilin.lent.maike.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.adapters.RankPagerAdapter;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.fragments.BaseFragment;
import com.calvilin.lent.maike.fragments.DayRankFragment;
import com.calvilin.lent.maike.fragments.MonthRankFragment;
import com.calvilin.lent.maike.fragments.WeekRankFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜详情界面
 */
public class RankActivity extends FragmentActivity implements View.OnClickListener{
    private ViewPager mViewPager;

    /**
     * Underline views under the three tabs; the switch methods leave exactly one of them visible.
     */
    private View view_day, view_week, view_month;
    private TextView tv_day, tv_week, tv_month;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);

        // Registers this activity with the application object, as an activity that does not extend
        // BaseActivity.
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
        view_day = findViewById(R.id.view_day);
        view_week = findViewById(R.id.view_week);
        view_month = findViewById(R.id.view_month);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tv_month = (TextView) findViewById(R.id.tv_month);

        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        tv_day.setOnClickListener(this);
        tv_week.setOnClickListener(this);
        tv_month.setOnClickListener(this);

        // List order sets the page indices 0, 1 and 2 that onPageSelected and setCurrentItem rely
        // on; reordering means changing both.
        List<BaseFragment> fragments = new ArrayList<BaseFragment>();

        fragments.add(new DayRankFragment());
        fragments.add(new WeekRankFragment());
        fragments.add(new MonthRankFragment());

        RankPagerAdapter mAdapter = new RankPagerAdapter(getSupportFragmentManager(),fragments);
        mViewPager.setAdapter(mAdapter);

        // 设置Viewpager滑动监听
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in sync when the user swipes. After a tab tap the same
                // switch method runs again and applies the same styling.
                switch (position) {
                    case 0:
                        switchDayRank();
                        break;
                    case 1:
                        switchWeekRank();
                        break;
                    case 2:
                        switchMonthRank();
                        break;
                    default:
                        break;
                }
            }
        });

        // Called after the adapter and listener are set, so the day tab starts highlighted on page
        // 0.
        switchDayRank();//默认选择单日排行榜
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
     // Tab taps reuse the swipe path, so styling and paging stay in one place per tab.
     switch (v.getId()){
         case R.id.bt_back:
             this.finish();
             break;
         case R.id.tv_day:
             switchDayRank();
             break;
         case R.id.tv_week:
             switchWeekRank();
             break;
         case R.id.tv_month:
             switchMonthRank();
             break;
         default:
             break;
     }
    }

    /**
     * Hides the day and week underlines, colours month green and the others black, then moves to
     * page 2.
     */
    private void switchMonthRank() {
        view_day.setVisibility(View.GONE);
        tv_day.setTextColor(getResources().getColor(R.color.black));
        view_week.setVisibility(View.GONE);
        tv_week.setTextColor(getResources().getColor(R.color.black));
        view_month.setVisibility(View.VISIBLE);
        tv_month.setTextColor(getResources().getColor(R.color.green));
        mViewPager.setCurrentItem(2);
    }

    private void switchWeekRank() {
        view_day.setVisibility(View.GONE);
        tv_day.setTextColor(getResources().getColor(R.color.black));
        view_week.setVisibility(View.VISIBLE);
        tv_week.setTextColor(getResources().getColor(R.color.green));
        view_month.setVisibility(View.GONE);
        tv_month.setTextColor(getResources().getColor(R.color.black));
        mViewPager.setCurrentItem(1);
    }

    private void switchDayRank() {
        view_day.setVisibility(View.VISIBLE);
        tv_day.setTextColor(getResources().getColor(R.color.green));
        view_week.setVisibility(View.GONE);
        tv_week.setTextColor(getResources().getColor(R.color.black));
        view_month.setVisibility(View.GONE);
        tv_month.setTextColor(getResources().getColor(R.color.black));
        mViewPager.setCurrentItem(0);
    }

    /**
     * 友盟统计页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(RankActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(RankActivity.this);
    }

}
