/*
 * Income record reply: a list of entries with title, money and time, which can be sorted newest
 * first.
 */
package com.calvilin.lent.maike.entities;

import java.util.List;

/**
 * Description:累计收益记录
 */
public class IncomeRecords {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean implements Comparable<InfoBean> {
        private String title;
        private String money;
        private String time;//yyyy-MM-dd HH:mm:ss

        public String getTitle() {
            return title;
        }

        public String getMoney() {
            return money;
        }

        public String getTime() {
            return time;
        }

        /**
         * 按时间倒序，最新的在前
         */
        @Override
        public int compareTo(InfoBean another) {
            // Swapping the operands gives descending order, and the fixed-width time format makes
            // string order match time order. A null time on either side throws
            // NullPointerException.
            return another.time.compareTo(time);
        }
    }
}
