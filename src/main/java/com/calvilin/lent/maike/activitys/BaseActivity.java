/*
 * Base for ordinary screens: onCreate stores the context, creates a Volley request queue,
 * registers the activity with MyApplication, then calls initContentView, initView and initData in
 * that order. Subclasses can therefore find views in initView and use them in initData, and they
 * send their requests through the shared queue. onResume and onPause report page visits to
 * MobclickAgent.
 */
package com.calvilin.lent.maike.activitys;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.calvilin.lent.maike.application.MyApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:所有普通界面的基类，依次调用 initContentView、initView、initData
 */
public abstract class BaseActivity extends Activity {
    protected Context mContext;
    protected RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Each activity gets its own queue, which subclasses use in their click handlers.
        queue = Volley.newRequestQueue(this);
        MyApplication.getInstance().addActivity(this);

        // The layout must be set before initView, or findViewById there returns null.
        initContentView(savedInstanceState);
        initView();
        initData();
    }

    /**
     * 设置布局
     */
    protected abstract void initContentView(Bundle savedInstanceState);

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 友盟统计页面
     */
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
