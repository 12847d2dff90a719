package com.zalrotro.schoolboybattle.ui.helper;

import android.app.IntentService;
import android.content.Intent;

import com.zalrotro.schoolboybattle.App;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Started by SplashActivity before sign-up: gets the push token from Google's instance id and
 * stores it, so FightSignUpTask sends it instead of "no_token".
 */
public class RegistrationIntentService extends IntentService {

    /**
     * The project number the push messages come from (a placeholder).
     */
    private static final String SENDER_ID = "000000000000";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            App.getInstance().getFightDataManager().setGCMToken(token);
        } catch (IOException e) {
            // without a token the stored "no_token" stays and sign-up goes on
        }
    }
}
