/*
 * Ranking reply: a list of entries with name and money, both strings, in the order RankListAdapter
 * numbers them.
 */
package com.calvilin.lent.maike.entities;

import java.util.List;

/**
 * Description:排行榜
 */
public class RankEntity {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    public static class InfoBean {
        private String name;
        private String money;

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }
    }
}
