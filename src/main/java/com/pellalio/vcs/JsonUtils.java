/*
 * Converts between objects and JSON with one shared static Gson instance. The list variant takes a
 * TypeToken so that the element type survives erasure.
 */
package com.pellalio.vcs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {
    private static Gson gson = new Gson();

    public static String toJson(Object object) {
        if (gson != null) {
            return gson.toJson(object);
        }
        return null;
    }

    public static <T> List<T> fromJsonList(String json, TypeToken<List<T>> listTypeToken) {
        if (gson != null) {
            return gson.fromJson(json, listTypeToken.getType());
        }
        return null;
    }

    /**
     * Unlike the other two methods, this one prints and swallows any parse error, so malformed
     * JSON yields null rather than an exception.
     */
    public static <T> T fromJson(String json, Class<T> tClass) {
        T data = null;
        try {
            if (gson != null) {
                data = gson.fromJson(json, tClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
