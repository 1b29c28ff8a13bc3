/*
 * Task record reply whose entries subclass IncomeRecords.InfoBean, inheriting its fields and
 * newest-first ordering.
 */
package com.calvilin.lent.maike.entities;

import java.util.List;

/**
 * Description:任务记录，每条记录的字段与收益记录相同
 */
public class TaskRecord {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean extends IncomeRecords.InfoBean {
    }
}
