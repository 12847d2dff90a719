package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the VK SDK's access token: the signed-in user's id, email and token. The current
 * one is kept in preferences.
 */
public class VKAccessToken {
    private static final String PREFS = "vk_stand_in_session";

    private static SharedPreferences prefs;
    private static VKAccessToken current;

    public final String userId;
    public final String email;
    /**
     * No expiry is kept here, unlike the VK SDK's token, whose expiresIn can make it expire.
     */
    public final String accessToken;

    public VKAccessToken(String userId, String email, String accessToken) {
        this.userId = userId;
        this.email = email;
        this.accessToken = accessToken;
    }

    public static VKAccessToken currentToken() {
        return current;
    }

    static void load(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("accessToken", null);
        current = token == null ? null
                : new VKAccessToken(prefs.getString("userId", null), prefs.getString("email", null), token);
    }

    /**
     * A null token ends the session.
     */
    static void save(VKAccessToken token) {
        current = token;
        if (prefs != null) {
            if (token == null) {
                prefs.edit().clear().apply();
            } else {
                prefs.edit().putString("userId", token.userId).putString("email", token.email)
                        .putString("accessToken", token.accessToken).apply();
            }
        }
    }
}
