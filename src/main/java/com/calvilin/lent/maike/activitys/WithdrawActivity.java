/*
 * Hosts the withdrawal screen as two tabs sharing one container: a withdraw form and a withdrawal
 * record list. A button click swaps a new fragment into the container and recolors the two
 * buttons, green for the active tab and black for the other. Analytics session calls are paired
 * with resume and pause.
 */
package com.calvilin.lent.maike.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.fragments.WithdrawFragment;
import com.calvilin.lent.maike.fragments.WithdrawRecordFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Description: 提现页面
 */

public class WithdrawActivity extends FragmentActivity implements View.OnClickListener {

    private FragmentManager fm;
    private Button bt_withdraw;
    private Button bt_record;
    /**
     * Remaining balance taken from the launching intent's "leftMoney" extra, or null if the extra
     * is absent; it is public and is set only in initView.
     */
    public String leftMoney;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        leftMoney = getIntent().getStringExtra("leftMoney");

        findViewById(R.id.bt_back).setOnClickListener(this);
        bt_withdraw = (Button) findViewById(R.id.bt_withdraw);
        bt_withdraw.setOnClickListener(this);
        bt_record = (Button) findViewById(R.id.bt_record);
        bt_record.setOnClickListener(this);

        fm = getSupportFragmentManager();
        // Opens on the withdraw tab, so the form is what the user sees first.
        switchWithdraw();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_withdraw:
                switchWithdraw();
                break;
            case R.id.bt_record:
                switchRecord();
                break;
        }
    }

    private void switchRecord() {
        bt_withdraw.setTextColor(getResources().getColor(R.color.black));
        bt_record.setTextColor(getResources().getColor(R.color.green));

        WithdrawRecordFragment fragment = new WithdrawRecordFragment();
        // replace drops whatever fragment held the container, so the record list is rebuilt from
        // scratch on every tap, even when it is already showing.
        fm.beginTransaction().replace(R.id.fl_container, fragment).commit();
    }

    private void switchWithdraw() {
        bt_withdraw.setTextColor(getResources().getColor(R.color.green));
        bt_record.setTextColor(getResources().getColor(R.color.black));

        WithdrawFragment withdrawFragment = new WithdrawFragment();
        // Same replace pattern as switchRecord, creating a new form instance on every tap.
        fm.beginTransaction().replace(R.id.fl_container, withdrawFragment).commit();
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
