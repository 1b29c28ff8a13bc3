/*
 * Task detail reply: title, size, price, description, icon, category id, install package URL, task
 * app package name and task type. Every field is kept as a string, even the numeric ones.
 */
package com.calvilin.lent.maike.entities;

/**
 * Description:任务详情
 */
public class TaskDetails {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String title;
        /**
         * A string, so it must be parsed before any size arithmetic.
         */
        private String size;//安装包大小，整数MB
        private String price;
        private String description;
        private String thumb;
        private String catid;
        private String sdk_url;//安装包下载地址
        private String sdk;//任务app的包名
        /**
         * Because this is a string, compare it with "2" rather than the number 2.
         */
        private String type;//1 下载试玩，2 下载注册，3 下载激活

        public String getTitle() {
            return title;
        }

        public String getSize() {
            return size;
        }

        public String getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }

        public String getThumb() {
            return thumb;
        }

        public String getCatid() {
            return catid;
        }

        public String getSdk_url() {
            return sdk_url;
        }

        public String getSdk() {
            return sdk;
        }

        public String getType() {
            return type;
        }
    }
}
