package com.zalrotro.schoolboybattle.playgames;

import android.app.Activity;
import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in failure handling for PlayGamesHelper.
 */
public class BaseGameUtils {

    /**
     * Starts the result's resolution (its result comes back under requestCode); when the
     * resolution cannot start, connects again. A result without a resolution shows the message.
     */
    public static void resolveConnectionFailure(Activity activity, GoogleApiClient client,
                                                ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
            } catch (IntentSender.SendIntentException e) {
                client.connect();
            }
        } else {
            Toast.makeText(activity, fallbackErrorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the string errorDescription for a failed sign-in activity.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        Toast.makeText(activity, errorDescription, Toast.LENGTH_LONG).show();
    }
}
