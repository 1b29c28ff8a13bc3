/*
 * Parses JSON into an instance of the given class using one shared Gson. Text that fails to parse
 * prints the trace and yields null, so callers must check for null.
 */
package com.calvilin.lent.maike.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Description:json 转实体类
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    /**
     * 不是该实体的 json（如服务器返回的错误页）时返回 null
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
