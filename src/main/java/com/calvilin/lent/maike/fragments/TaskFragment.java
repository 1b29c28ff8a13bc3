/*
 * Hosts three task lists in a ViewPager, with a radio group acting as tabs. Checking a radio
 * button moves the pager to the matching page. Swiping the pager checks the matching button,
 * colours it green and colours the other two black, so both controls stay in step. The page
 * indexes 0 to 2 used in both listeners must match the order in which the fragments are added to
 * the list.
 */
package com.calvilin.lent.maike.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.adapters.TaskTypePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends BaseFragment {

    private RadioGroup rg_select;
    private RadioButton rb_app, rb_game, rb_other;
    private ViewPager mViewPager;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_task, null);
        rg_select = (RadioGroup) view.findViewById(R.id.rg_select);
        rb_app = (RadioButton) view.findViewById(R.id.rb_app);
        rb_game = (RadioButton) view.findViewById(R.id.rb_game);
        rb_other = (RadioButton) view.findViewById(R.id.rb_other);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The order of adding sets the page indexes: 0 for AppTypeFragment, 1 for
        // GameTypeFragment, 2 for OtherTypeFragment.
        List<BaseFragment> fs = new ArrayList<BaseFragment>();
        fs.add(new AppTypeFragment());
        fs.add(new GameTypeFragment());
        fs.add(new OtherTypeFragment());
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        TaskTypePagerAdapter mAdapter = new TaskTypePagerAdapter(getChildFragmentManager(), fs);
        mViewPager.setAdapter(mAdapter);

        // Only onPageSelected does work; the scroll callbacks are left empty.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // Checking a button here also fires the radio group listener below, which
                        // asks for the page that is already selected.
                        rb_app.setChecked(true);
                        rb_app.setTextColor(getResources().getColor(R.color.green));
                        rb_game.setTextColor(getResources().getColor(R.color.black));
                        rb_other.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case 1:
                        rb_game.setChecked(true);
                        rb_app.setTextColor(getResources().getColor(R.color.black));
                        rb_game.setTextColor(getResources().getColor(R.color.green));
                        rb_other.setTextColor(getResources().getColor(R.color.black));
                        break;
                    case 2:
                        rb_other.setChecked(true);
                        rb_app.setTextColor(getResources().getColor(R.color.black));
                        rb_game.setTextColor(getResources().getColor(R.color.black));
                        rb_other.setTextColor(getResources().getColor(R.color.green));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rg_select.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_app:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_game:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_other:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });
        // Opens on the first page and checks the app button; checking it fires onCheckedChanged,
        // which asks for page 0 again.
        mViewPager.setCurrentItem(0);
        rb_app.setChecked(true);
    }
}
