package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, which starts crash reporting kits: it does nothing.
 */
public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
