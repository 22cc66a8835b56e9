package com.yy.base.utils.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers: org.json objects for payloads, Gson for typed objects.
 */
public final class JsonParser {

    /**
     * Gson instances are thread-safe, so one is shared by all calls.
     */
    private static final Gson sGson = new Gson();

    private JsonParser() {
    }

    public static JSONObject obtainJSONObject() {
        return new JSONObject();
    }

    /**
     * The object in json, or an empty object when json is empty or not a JSON object.
     */
    public static JSONObject obtainJSONObject(String json) {
        // Null and "" skip the parser. This overload never returns null.
        if (json == null || json.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // A JSON array or broken text also gives an empty object.
            return new JSONObject();
        }
    }

    /**
     * The value of key in the JSON object json, as text, or "" when it is missing or json is bad.
     */
    public static String getValueFromKey(String json, String key) {
        // optString gives non-string values as text: a value of 7 gives "7".
        return obtainJSONObject(json).optString(key);
    }

    /**
     * Gson's parse of json, or null when json is empty or bad.
     */
    public static <T> T parseJsonObject(String json, Class<T> clazz) {
        try {
            // Gson gives null for null or empty input. Fields absent from json keep their
            // defaults.
            return sGson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T parseJsonTye(String json, Class<T> clazz) {
        // Does the same as parseJsonObject.
        return parseJsonObject(json, clazz);
    }
}
