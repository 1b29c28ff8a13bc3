/*
 * Main screen with three tab buttons that swap fragments in fl_container. Every click builds a new
 * fragment and replaces the one shown, so a tab's state is not kept across switches. The selected
 * button's text turns green and the others turn black. Because it extends FragmentActivity rather
 * than BaseActivity, it registers itself with MyApplication and reports page visits to
 * MobclickAgent on its own.
 */
package com.calvilin.lent.maike.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.fragments.BaseFragment;
import com.calvilin.lent.maike.fragments.FirstPageFragment;
import com.calvilin.lent.maike.fragments.TaskFragment;
import com.calvilin.lent.maike.fragments.UserFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:主界面，首页、任务、我的三个标签
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private Button bt_home, bt_task, bt_user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        bt_home = (Button) findViewById(R.id.bt_home);
        bt_task = (Button) findViewById(R.id.bt_task);
        bt_user = (Button) findViewById(R.id.bt_user);
        bt_home.setOnClickListener(this);
        bt_task.setOnClickListener(this);
        bt_user.setOnClickListener(this);
        // This runs after all three buttons are assigned, because switchTab colours every one of
        // them.
        switchTab(bt_home, new FirstPageFragment());//默认显示首页
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_home:
                switchTab(bt_home, new FirstPageFragment());
                break;
            case R.id.bt_task:
                switchTab(bt_task, new TaskFragment());
                break;
            case R.id.bt_user:
                switchTab(bt_user, new UserFragment());
                break;
        }
    }

    /**
     * 选中的标签变绿，并显示对应的fragment
     */
    private void switchTab(Button selected, BaseFragment fragment) {
        for (Button button : new Button[]{bt_home, bt_task, bt_user}) {
            // The comparison is by reference, so selected must be one of the three button fields.
            button.setTextColor(getResources().getColor(button == selected ? R.color.green : R.color.black));
        }
        // replace drops the previous fragment and adds no back stack entry, so back leaves the
        // activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
