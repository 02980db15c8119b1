/*
 * Treats a bike id as an e-bike id when it is non-empty and starts with any prefix listed in
 * EBIKE_BIKE_ID_HEAD.
 */
package com.zallerex.blescanner.utils;

import android.text.TextUtils;

public class ScanUtils {


    public static final String [] EBIKE_BIKE_ID_HEAD = new String[]{"866", "867"};


    public static Boolean isEBike(String bikeId) {
        if (TextUtils.isEmpty(bikeId)) {
            return false;
        }
        boolean ret = false;
        for (String s : EBIKE_BIKE_ID_HEAD) {
            if (bikeId.startsWith(s)) {
                ret = true;
                break;
            }
        }

        return ret;
    }
}
