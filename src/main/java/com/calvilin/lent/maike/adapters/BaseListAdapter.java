/*
 * Generic ListView adapter over a list held by reference. getView inflates the row layout only
 * when no recycled view is given, then passes the row, its item and its position to the subclass's
 * bindView. Item ids are simply the positions.
 */
package com.calvilin.lent.maike.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Description:列表adapter的基类，每行用 layoutId 布局，由子类填充
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private List<? extends T> mDatas;
    private int layoutId;

    public BaseListAdapter(Context context, List<? extends T> datas, int layoutId) {
        this.mContext = context;
        // The list is stored, not copied, so changes to it appear after notifyDataSetChanged.
        this.mDatas = datas;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows keep their old content, so bindView must set every field of the row.
            convertView = View.inflate(mContext, layoutId, null);
        }
        bindView(convertView, getItem(position), position);
        return convertView;
    }

    /**
     * 把第 position 行的数据填到行布局里
     */
    protected abstract void bindView(View view, T data, int position);

    /**
     * The id must name a TextView in the row layout, or the cast fails.
     */
    protected void setText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}
