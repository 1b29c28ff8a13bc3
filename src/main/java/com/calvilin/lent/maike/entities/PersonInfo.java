/*
 * Personal info reply: nickname and avatar URL, total income as a double, available balance as an
 * int of whole yuan, and today's income as a string, so each needs its own formatting when shown.
 */
package com.calvilin.lent.maike.entities;

/**
 * Description:个人信息
 */
public class PersonInfo {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String nickname;
        private String img;//头像地址
        private double money;//累计收益
        private int money2;//可用余额（整元）
        private String tody_money;//今日收益

        public String getNickname() {
            return nickname;
        }

        public String getImg() {
            return img;
        }

        public double getMoney() {
            return money;
        }

        public int getMoney2() {
            return money2;
        }

        public String getTody_money() {
            return tody_money;
        }
    }
}
