package com.SelneTix.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's one Gson. String fields also accept JSON numbers and booleans (StringTypeAdapter).
 */
public final class GsonUtil {

    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(String.class, new StringTypeAdapter())
            .create();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}
