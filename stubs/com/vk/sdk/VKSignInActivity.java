package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the VK app's sign-in screen that VKSdk.login starts. It signs in at once as this
 * install's VK user (an id made once and kept) and answers RESULT_OK with the id, email and a new
 * token.
 */
public class VKSignInActivity extends Activity {
    public static final String SCOPE = "scope";
    public static final String USER_ID = "user_id";
    public static final String EMAIL = "email";
    public static final String ACCESS_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences account = getSharedPreferences("vk_stand_in_account", MODE_PRIVATE);
        int userId = account.getInt(USER_ID, 0);
        if (userId == 0) {
            userId = 100000 + new Random().nextInt(900000);
            account.edit().putInt(USER_ID, userId).apply();
        }
        setResult(RESULT_OK, new Intent()
                .putExtra(USER_ID, String.valueOf(userId))
                .putExtra(EMAIL, "id" + userId + "@example.com")
                .putExtra(ACCESS_TOKEN, UUID.randomUUID().toString()));
        finish();
    }
}
