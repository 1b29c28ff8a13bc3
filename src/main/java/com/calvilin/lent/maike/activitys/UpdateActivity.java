/*
 * Shows the installed package version string and a back button that closes the screen, filling the
 * three base-class hooks for layout, view lookup and data.
 */
package com.calvilin.lent.maike.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.utils.AppUtil;
import com.calvilin.lent.maike.utils.ToastUtil;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_version;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_update);
    }

    @Override
    protected void initView() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        findViewById(R.id.bt_back).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String currentVersion = AppUtil.getPackageVersion(mContext);
        tv_version.setText(currentVersion);
        // The toast is shown every time data loads; nothing here compares the installed version
        // with a newer one.
        ToastUtil.showToast(mContext,"当前已是最新版本");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
        }
    }
}
