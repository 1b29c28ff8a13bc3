package com.calvilin.lent.maike.utils;

import com.google.gson.Gson;

/**
 * Description:json 转实体类
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
