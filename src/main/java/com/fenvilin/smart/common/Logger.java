/*
 * Thin wrappers that send debug, info and warning messages to the Android log under one shared
 * tag.
 */
package com.fenvilin.smart.common;

import android.util.Log;

public class Logger {


    public static void log_debug(String msg){
        Log.d("StrongWiFi router", msg);
    }
    public static void log_info(String msg){
        Log.i("StrongWiFi router", msg);
    }
    public static void log_warn(String msg){
        Log.w("StrongWiFi router", msg);
    }

}
