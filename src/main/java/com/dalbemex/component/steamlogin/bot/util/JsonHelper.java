package com.dalbemex.component.steamlogin.bot.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonHelper {

    /**
     * One shared instance; Gson is thread-safe, so concurrent calls can use it.
     */
    private static final Gson GSON = new Gson();

    /**
     * Returns null for null, empty or malformed JSON instead of throwing.
     */
    public static <T> T Deserialize(Class<T> cls, String json) {
        if (json == null) {
            return null;
        }
        try {
            // fromJson returns null for empty input, so callers check for null in either case.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
