/*
 * Logger that uses a class's simple name as its log tag. Debug messages are dropped, and only
 * error writes to the Android log.
 */
package com.garvonia.androidpermissions.util;

import android.util.Log;

public class TagLogger {
    private final String tag;

    private TagLogger(Class clazz) {
        this.tag = clazz.getSimpleName();
    }

    public static TagLogger forClass(Class clazz) {
        return new TagLogger(clazz);
    }

    public void debug(String message) {
        // Debug output is disabled.
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
