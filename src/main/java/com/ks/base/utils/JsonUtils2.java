/*
 * Wraps Gson and org.json calls so that conversion and parse errors are printed and turned into an
 * empty string, null, false, zero or a caller-given default instead of being thrown. Serialization
 * goes through toJson3 with HTML escaping off, or through the shared Gson from GsonUtils. Parsing
 * uses that shared Gson, fresh Gson instances or JsonParser. The typed getters read one key from
 * an already parsed JsonObject, so callers usually pair them with parseJsonObject.
 */
package com.ks.base.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class JsonUtils2 {
    /**
     * Null input gives an empty string, and so does a serialization failure, since jsonStr starts
     * as ""; with HTML escaping off, characters such as < and = stay literal instead of becoming
     * unicode escapes.
     */
    public static String toJson3(Object object) {
        if (object == null) {
            return "";
        }
        String jsonStr = "";
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            jsonStr = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Unlike toJson3, null input goes straight to the shared Gson, which renders it as the text
     * null; only an exception yields a null result.
     */
    public static String toJsonOrNull(Object object) {
        try {
            return GsonUtils.getGson().toJson(object);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both on a parse failure and when Gson itself yields null, for example for an
     * empty string, so callers cannot tell the two apart.
     */
    public static <T> T fromJson3(String json, Class<T> type) {
        T bean = null;
        try {
            bean = GsonUtils.getGson().fromJson(json, type);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return bean;
    }

    /**
     * 解析Map<String, T>
     *
     * @param json json字符串
     * @return 解析结果，失败时为null
     */
    public static <T> Map<String, T> parseMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Map<String, T> map = null;
        try {
            map = new Gson().fromJson(json, new TypeToken<Map<String, T>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 不推荐使用
     *
     * @param json json字符串
     * @param t    列表元素类型
     * @param <T>  元素类型
     * @return 解析结果，失败时为null
     */
    public static <T> List<T> parseList(String json, Class<T> t) {
        try {
            // The runtime type List<t> is built by hand because Gson needs the element class to
            // create objects of t rather than generic maps.
            Type type = new ListType<T>(t);
            return new Gson().fromJson(json, type);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * Minimal ParameterizedType describing List<elementType>, with List as the raw type and no
     * owner because List is a top-level interface.
     */
    private static class ListType<T> implements ParameterizedType {
        Class<T> elementType;

        public ListType(Class<T> elementType) {
            this.elementType = elementType;
        }

        @NotNull
        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{elementType};
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @NotNull
        @Override
        public Type getRawType() {
            return List.class;
        }
    }

    public static JsonObject parseJsonObject(String jsonString) {
        try {
            // getAsJsonObject throws when the root is an array or a primitive, so such input also
            // ends in null, like malformed text.
            return new JsonParser().parse(jsonString).getAsJsonObject();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return null;
    }

    /**
     * 获取json数据
     */
    public static String getJsonString(JSONObject data, String key) {
        String value = null;
        if (data == null) {
            return value;
        }
        // A missing key returns null without throwing; Android's org.json getString converts
        // non-string values such as numbers to their text.
        if (data.has(key)) {
            try {
                value = data.getString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * A missing key gives def; a JSON null, an object or a multi-element array makes getAsString
     * throw, which also ends in def, while the number 5 comes back as "5".
     */
    public static String getString(JsonObject pageObject, String key, String def) {
        if (pageObject == null) {
            return def;
        }
        try {
            JsonElement jsonElement = pageObject.get(key);
            if (jsonElement != null){
                return jsonElement.getAsString();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return def;
    }

    /**
     * A string value "12" is parsed to 12, while "abc" fails the parse and returns def, as do
     * missing keys and null values.
     */
    public static int getInt(JsonObject pageObject, String key, int def) {
        if (pageObject == null) {
            return def;
        }
        try {
            JsonElement jsonElement = pageObject.get(key);
            if (jsonElement != null){
                return jsonElement.getAsInt();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return def;
    }

    /**
     * getAsBoolean parses text with Boolean.parseBoolean, so the string "TRUE" gives true while
     * the number 1 gives false; missing or unreadable values also give false.
     */
    public static boolean getBoolean(JsonObject pageObject, String key) {
        if (pageObject == null) {
            return false;
        }
        try {
            JsonElement jsonElement = pageObject.get(key);
            if (jsonElement != null){
                return jsonElement.getAsBoolean();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same reading rule as getInt with 0 as the fixed default, so a stored 0 and a
     * missing key look alike.
     */
    public static int getIntOrZero(JsonObject pageObject, String key) {
        if (pageObject == null) {
            return 0;
        }
        try {
            JsonElement jsonElement = pageObject.get(key);
            if (jsonElement != null){
                return jsonElement.getAsInt();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return 0;
    }

    /**
     * Works like getString with null as the default, so callers can tell an absent or unreadable
     * value from an empty string.
     */
    public static String getStringOrNull(JsonObject pageObject, String key) {
        if (pageObject == null) {
            return null;
        }
        try {
            JsonElement jsonElement = pageObject.get(key);
            if (jsonElement != null){
                return jsonElement.getAsString();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }
}
