package com.zalrotro.schoolboybattle.utils;

import android.os.Build;

import java.io.File;

/**
 * Tells the server at sign-up whether the device looks rooted.
 */
public class RootUtil {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su"
    };

    /**
     * True for a build signed with test keys or when an su binary lies in one of the usual places.
     */
    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
