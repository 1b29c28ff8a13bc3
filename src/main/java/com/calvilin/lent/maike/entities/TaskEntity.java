/*
 * Task list reply: each entry carries an id, title, icon URL, price, description and the task
 * app's package name; HotListAdapter shows only the icon, title, price and description.
 */
package com.calvilin.lent.maike.entities;

import java.util.List;

/**
 * Description:任务列表
 */
public class TaskEntity {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private String id;
        private String title;
        private String thumb;//图标地址
        /**
         * The price is a string and is shown unchanged after a plus sign.
         */
        private String price;
        private String description;
        private String sdk;//任务app的包名

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public String getPrice() {
            return price;
        }

        public String getDescription() {
            return description;
        }

        public String getSdk() {
            return sdk;
        }
    }
}
