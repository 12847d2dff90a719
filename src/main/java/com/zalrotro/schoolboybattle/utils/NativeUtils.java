/*
 * Calling any static member, even the empty loadLibs, loads the NativeUtils native library that
 * backs encode.
 */
package com.zalrotro.schoolboybattle.utils;

public class NativeUtils {

    static {
        System.loadLibrary("NativeUtils");
    }

    public static void loadLibs(){

    }

    public static native String encode(String[] strs);
}
