/*
 * Reuses IncomeRecordAdapter's rows for task records; this works because TaskRecord.InfoBean
 * extends IncomeRecords.InfoBean.
 */
package com.calvilin.lent.maike.adapters;

import android.content.Context;

import com.calvilin.lent.maike.entities.TaskRecord;

import java.util.List;

/**
 * Description:任务记录，行与收益记录相同
 */
public class TaskRecordAdapter extends IncomeRecordAdapter {

    public TaskRecordAdapter(Context context, List<TaskRecord.InfoBean> datas) {
        super(context, datas);
    }
}
