/*
 * Binds ranking rows: place, name, and money with 元 appended.
 */
package com.calvilin.lent.maike.adapters;

import android.content.Context;
import android.view.View;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.entities.RankEntity;

import java.util.List;

/**
 * Description:排行榜：名次、用户名、收益
 */
public class RankListAdapter extends BaseListAdapter<RankEntity.InfoBean> {

    public RankListAdapter(Context context, List<RankEntity.InfoBean> datas) {
        super(context, datas, R.layout.item_rank);
    }

    @Override
    protected void bindView(View view, RankEntity.InfoBean data, int position) {
        // Place is derived from the row position, so the list must already be in rank order;
        // position 0 shows 1.
        setText(view, R.id.tv_place, String.valueOf(position + 1));
        setText(view, R.id.tv_name, data.getName());
        setText(view, R.id.tv_money, data.getMoney() + "元");
    }
}
