/*
 * Binds income record rows into item_record: title, time, and money shown as +money元.
 */
package com.calvilin.lent.maike.adapters;

import android.content.Context;
import android.view.View;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.entities.IncomeRecords;

import java.util.List;

/**
 * Description:收益记录：名称、时间、金额
 */
public class IncomeRecordAdapter extends BaseListAdapter<IncomeRecords.InfoBean> {

    /**
     * The wildcard accepts lists of InfoBean subclasses, which lets TaskRecordAdapter pass task
     * record rows.
     */
    public IncomeRecordAdapter(Context context, List<? extends IncomeRecords.InfoBean> datas) {
        super(context, datas, R.layout.item_record);
    }

    @Override
    protected void bindView(View view, IncomeRecords.InfoBean data, int position) {
        setText(view, R.id.tv_title, data.getTitle());
        setText(view, R.id.tv_time, data.getTime());
        setText(view, R.id.tv_money, "+" + data.getMoney() + "元");
    }
}
