/*
 * Binds withdrawal rows into the shared item_record layout, putting the account in the title, time
 * plus state in the time field, and amount in the money field.
 */
package com.calvilin.lent.maike.adapters;

import android.content.Context;
import android.view.View;

import com.calvilin.lent.maike.R;
import com.calvilin.lent.maike.entities.WithdrawRecord;

import java.util.List;

/**
 * Description:提现记录：账号、时间和状态、金额
 */
public class WithdrawRecordAdapter extends BaseListAdapter<WithdrawRecord.InfoBean> {

    public WithdrawRecordAdapter(Context context, List<WithdrawRecord.InfoBean> datas) {
        super(context, datas, R.layout.item_record);
    }

    @Override
    protected void bindView(View view, WithdrawRecord.InfoBean data, int position) {
        setText(view, R.id.tv_title, "提现到 " + data.getAccount());
        setText(view, R.id.tv_time, data.getTime() + " " + data.getState());
        // Unlike income rows, no plus sign is added.
        setText(view, R.id.tv_money, data.getAmount() + "元");
    }
}
