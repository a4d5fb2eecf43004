/*
 * Writes debug and warning messages to the Android log under one shared tag.
 */
package com.evdelix.channel_base.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "channel_base";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
