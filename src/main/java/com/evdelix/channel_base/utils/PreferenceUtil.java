/*
 * Stores and reads ints in one private SharedPreferences file shared by all callers.
 */
package com.evdelix.channel_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static final String NAME = "channel_base";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates memory at once and writes to disk later, so getInt right after sees the
        // value.
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /** 0 when nothing is stored */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }
}
