/*
 * Loads the jni_tool native library on class load and exposes two native string getters.
 */
package com.talrelix.moneyball.utils;

public class JNITool {
    static {
        System.loadLibrary("jni_tool");
    }

    public native String getMiBitmapIvCode();

    public native String getMiBitmapCode();
}
