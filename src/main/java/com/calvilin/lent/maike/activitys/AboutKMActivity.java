/*
 * Shows the about page with the app version; it inherits UserHelpActivity's initView and onClick,
 * so the back button in this layout closes the page.
 */
package com.calvilin.lent.maike.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.utils.AppUtil;

/**
 * Description:关于我们：出品方和版本号
 */
public class AboutKMActivity extends UserHelpActivity {

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initData() {
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // initView has already run by now, following BaseActivity's call order.
        tv_version.setText("版本号：" + AppUtil.getPackageVersion(mContext));
    }
}
