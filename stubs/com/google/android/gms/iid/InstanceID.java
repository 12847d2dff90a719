package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google's instance id, which gives the push token: one token made per app install
 * and kept in preferences.
 */
public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("iid_stand_in", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras)
            throws IOException {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = "standin-" + UUID.randomUUID();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
