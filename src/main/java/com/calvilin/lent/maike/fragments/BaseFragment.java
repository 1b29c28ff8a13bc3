/*
 * Base for fragments: onAttach stores the context and creates a Volley queue, onCreateView returns
 * whatever the subclass's initView builds, and onActivityCreated calls initData. Views therefore
 * exist before data loading starts.
 */
package com.calvilin.lent.maike.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Description:所有fragment的基类，onCreateView 返回 initView，activity 创建后调用 initData
 */
public abstract class BaseFragment extends Fragment {
    /**
     * This class never assigns it; a subclass that needs the root later must set it in initView.
     */
    protected View view;
    protected Context mContext;
    protected RequestQueue queue;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // A new queue is made on every attach, and MainActivity attaches a new fragment on each
        // tab click.
        queue = Volley.newRequestQueue(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initData can use the views built in initView.
        initData(savedInstanceState);
    }

    /**
     * 初始化控件，返回fragment的根布局
     */
    public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    public abstract void initData(Bundle savedInstanceState);
}
