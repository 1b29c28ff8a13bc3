/*
 * Withdrawal record reply: each entry has amount, account, time and state as strings, which
 * WithdrawRecordAdapter joins into display text.
 */
package com.calvilin.lent.maike.entities;

import java.util.List;

/**
 * Description:提现记录
 */
public class WithdrawRecord {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        /**
         * Shown with 元 appended and no sign.
         */
        private String amount;
        private String account;
        private String time;
        private String state;//审核中、已到账

        public String getAmount() {
            return amount;
        }

        public String getAccount() {
            return account;
        }

        public String getTime() {
            return time;
        }

        public String getState() {
            return state;
        }
    }
}
