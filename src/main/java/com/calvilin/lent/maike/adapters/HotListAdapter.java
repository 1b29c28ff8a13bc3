/*
 * Binds task list rows: an icon loaded by ImageLoader, the title, the price shown as +price元, and
 * the description.
 */
package com.calvilin.lent.maike.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.entities.TaskEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description:任务列表：图标、名称、奖励、简介
 */
public class HotListAdapter extends BaseListAdapter<TaskEntity.InfoBean> {

    public HotListAdapter(Context context, List<TaskEntity.InfoBean> datas) {
        super(context, datas, R.layout.item_task);
    }

    @Override
    protected void bindView(View view, TaskEntity.InfoBean data, int position) {
        // A null or empty thumb shows the logo set as the default in MyApplication's ImageLoader
        // setup.
        ImageLoader.getInstance().displayImage(data.getThumb(), (ImageView) view.findViewById(R.id.iv_icon));
        setText(view, R.id.tv_title, data.getTitle());
        // For example, a price of 1.5 displays as +1.5元.
        setText(view, R.id.tv_price, "+" + data.getPrice() + "元");
        setText(view, R.id.tv_description, data.getDescription());
    }
}
