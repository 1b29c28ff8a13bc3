/*
 * Help page whose only listener is the back button; onClick finishes on any clicked view, and
 * AboutKMActivity reuses this with its own layout.
 */
package com.calvilin.lent.maike.activitys;

import android.os.Bundle;
import android.view.View;

import com.calvilin.lent.maike.R;

/**
 * Description:使用帮助：怎样做任务、怎样提现
 */
public class UserHelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_help);
    }

    @Override
    protected void initView() {
        findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
