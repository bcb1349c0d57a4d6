/*
 * Gson-based helpers that serialize objects, parse JSON text into maps, typed lists, objects or a
 * given class, and read single fields from a Gson JsonObject or an org.json JSONObject. The
 * helpers catch and print exceptions and return null, an empty string, false, 0 or a caller
 * default instead of throwing. The methods ending in 2 use the shared GsonProvider instance.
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

public class JsonUtils {

    /**
     * HTML escaping is off, so characters such as < > & and = appear literally instead of as
     * unicode escapes. A null object and a serialization error both give an empty string.
     */
    public static String toJsonNoEscape(Object object) {
        if (object == null) {
            return "";
        }
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            return gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike toJsonNoEscape, null input is not special-cased, and an exception yields null rather
     * than an empty string.
     */
    public static String toJson2(Object object) {
        String result = null;
        try {
            Gson gson = GsonProvider.getGson();
            result = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static <T> Map<String, T> parseMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // T is erased at runtime, so the token carries an unresolved type variable and Gson
            // fills values with its default Object mapping, such as Double for numbers; the T in
            // the result is not checked.
            Type t = new TypeToken<Map<String, T>>(){}.getType();
            Map<String, T> map = new Gson().fromJson(json, t);
            return map;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> List<T> parseList(String json, Class<T> cls) {
        try {
            // A runtime ParameterizedType stands in for List<cls>, since a TypeToken cannot
            // capture a Class passed as an argument.
            ListType listType = new ListType(cls);
            List<T> list = new Gson().fromJson(json, listType);
            return list;
        } catch(Exception e)  {
            e.printStackTrace();
        }
        return null;
    }

    public static JsonObject parseJsonObject(String json) {
        JsonObject jsonObject = null;
        try {
            JsonParser parser = new JsonParser();
            // A root that is an array or primitive makes getAsJsonObject throw, which ends in the
            // null return.
            jsonObject = parser.parse(json).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String optString(JSONObject obj, String tag) {
        if (obj == null) {
            return null;
        }
        if (obj.has(tag)) {
            try {
                return obj.getString(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A missing key, null object, JSON null or non-numeric value all give 0, the same as a real 0;
     * a string such as "12" parses to 12.
     */
    public static int getInt(JsonObject obj, String tag) {
        if (obj == null) {
            return 0;
        }
        try {
            JsonElement je = obj.get(tag);
            if (je != null) {
                return je.getAsInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A string primitive goes through Boolean.parseBoolean, so "true" gives true while "1" or the
     * number 1 gives false.
     */
    public static boolean getBoolean(JsonObject obj, String tag) {
        if (obj == null) {
            return false;
        }
        try {
            JsonElement je = obj.get(tag);
            if (je != null) {
                return je.getAsBoolean();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getString(JsonObject obj, String tag) {
        if (obj == null) {
            return null;
        }
        try {
            JsonElement je = obj.get(tag);
            if (je != null) {
                return je.getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An explicit JSON null makes getAsString throw, so it also yields dft; a number comes back as
     * its text.
     */
    public static String getStringOrDefault(JsonObject obj, String tag, String dft) {
        if (obj == null) {
            return dft;
        }
        try {
            JsonElement je = obj.get(tag);
            if (je != null) {
                return je.getAsString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dft;
    }

    public static int getIntOrDefault(JsonObject obj, String tag, int dft) {
        if (obj == null) {
            return dft;
        }
        try {
            JsonElement je = obj.get(tag);
            if (je != null) {
                return je.getAsInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dft;
    }

    /**
     * Owner is null because List is top-level, and the raw type List lets Gson pick its collection
     * adapter, which builds an ArrayList by default.
     */
    private static class ListType<T> implements ParameterizedType {
        Class<T> clazz;

        public ListType(Class<T> cls) {
            this.clazz = cls;
        }

        @NotNull
        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] { clazz };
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

    public static <T> T fromJson2(String json, Class<T> clazz) {
        T t = null;
        try {
            t = GsonProvider.getGson().fromJson(json, clazz);
        } catch(Exception e){
            e.printStackTrace();
        }
        return t;
    }
}
