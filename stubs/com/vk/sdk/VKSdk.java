package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VK SDK entry point. Login starts VKSignInActivity for a result, as the real SDK
 * starts the VK app; onActivityResult turns that result into the session's token, which is kept in
 * preferences until logout.
 */
public class VKSdk {
    public static final int LOGIN_REQUEST_CODE = 61992;

    static final List<VKAccessTokenTracker> trackers = new ArrayList<>();

    public static void initialize(Context context) {
        wakeUpSession(context);
    }

    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(activity, VKSignInActivity.class)
                .putExtra(VKSignInActivity.SCOPE, scope), LOGIN_REQUEST_CODE);
    }

    public static void logout() {
        setToken(null);
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }

    /**
     * Restores the saved session, if any.
     */
    public static boolean wakeUpSession(Context context) {
        VKAccessToken.load(context);
        return isLoggedIn();
    }

    /**
     * False for request codes other than the login's. A RESULT_OK with a token signs in and
     * reports it to the callback; anything else reports an error.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
            VKCallback<VKAccessToken> callback) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra(VKSignInActivity.ACCESS_TOKEN) != null) {
            VKAccessToken token = new VKAccessToken(data.getStringExtra(VKSignInActivity.USER_ID),
                    data.getStringExtra(VKSignInActivity.EMAIL),
                    data.getStringExtra(VKSignInActivity.ACCESS_TOKEN));
            setToken(token);
            callback.onResult(token);
        } else {
            callback.onError(new VKError("Sign-in canceled"));
        }
        return true;
    }

    private static void setToken(VKAccessToken token) {
        VKAccessToken oldToken = VKAccessToken.currentToken();
        VKAccessToken.save(token);
        for (VKAccessTokenTracker tracker : trackers) {
            tracker.onVKAccessTokenChanged(oldToken, token);
        }
    }
}
