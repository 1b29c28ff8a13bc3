/*
 * Settings screen with three actions: back, clearing the app cache directory, and logging out. The
 * cache directory path is taken from the application object and its size is shown in tv_memory.
 * The size is read again right after a clear. Logout opens the login screen and blanks the stored
 * username and userid.
 */
package com.calvilin.lent.maike.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.application.MyApplication;
import com.calvilin.lent.maike.utils.DataCleanManager;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;
import com.calvilin.lent.maike.utils.ToastUtil;

import java.io.File;

/**
 * Description:设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Button bt_logout;//注销登录按钮
    private String cachePath;//缓存目录路径
    private TextView tv_memory;//缓存数量

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        findViewById(R.id.rl_clear).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
        findViewById(R.id.bt_back).setOnClickListener(this);

        tv_memory = (TextView) findViewById(R.id.tv_memory);
    }

    @Override
    protected void initData() {
        // cachePath must be set before getCacheSize or cleanCache runs, so it is read here, before
        // the first size display.
        cachePath = MyApplication.getInstance().mAppDir;
        tv_memory.setText(getCacheSize());
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.rl_clear:
                cleanCache();
                // Reads the size again after deleting so the label shows what remains.
                tv_memory.setText(getCacheSize());
                ToastUtil.showToast(mContext,"清除成功");
                break;
            case R.id.bt_logout:
                // Starts the login screen without finishing this one. The blank username set next
                // is what SplashActivity.checkUser treats as not logged in.
                startActivity(new Intent(mContext,LoginActivity.class));
                //跳转到登录界面后，同时将共享参数清空
                SharedPreferencesUtil.setParam(mContext, "username","");
                SharedPreferencesUtil.setParam(mContext, "userid", "");
                break;
            default:
                break;
        }
    }

    /**
     * 获取缓存大小，出错时返回空字符串
     */
    private String getCacheSize() {
        // On any exception the label is set to this empty string.
        String cacheSize = "";
        try {
            cacheSize = DataCleanManager.getCacheSize(new File(cachePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * 清除缓存目录中的文件，不删除目录本身
     */
    private void cleanCache() {
        DataCleanManager.deleteFolderFile(cachePath,false);
    }
}
