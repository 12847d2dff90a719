package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a GoogleApiClient is built with.
 */
public class Api {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
