/*
 * Turns failures into short toasts and fills TextViews with prices and currency icons. API errors
 * show their server message, network errors show a connection string, and anything else falls back
 * to a generic message. Outside release builds, exception details are appended to the message. API
 * error code 2010 instead clears the stored player id and reopens the splash screen. Price helpers
 * put a crystal or coin drawable at the right end of the text and show the formatted amount, or an
 * OK label when no cost is given.
 */
package com.zalrotro.schoolboybattle.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.exceptions.ApiException;
import com.zalrotro.schoolboybattle.api.exceptions.NetworkException;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.task.events.FailTaskEvent;
import com.zalrotro.schoolboybattle.ui.BaseFightActivity;
import com.zalrotro.schoolboybattle.ui.SplashActivity;
import com.vk.sdk.api.VKError;

public class UiUtils {

    public static void showTaskException(BaseFightActivity baseFightActivity, FailTaskEvent event) {
        showException(baseFightActivity, event.getException());
    }

    public static void showException(BaseFightActivity baseFightActivity, Exception exception) {
        String message = null;

        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            // For code 2010 no toast appears: the player id is set to an empty string,
            // SplashActivity starts, and the method returns early.
            if (apiException.getSbError().getErrorCode() == 2010) {
                baseFightActivity.fightDM.setPlayerId("");
                SplashActivity.start(baseFightActivity);
                return;
            }
            message = apiException.getSbError().getMessage();
        } else if (exception instanceof NetworkException) {
            message = baseFightActivity.getResources().getString(R.string.task_error_connection);
        }
        // Reached for an API error with a null or empty message and for any exception that is
        // neither an API nor a network one.
        if (TextUtils.isEmpty(message)) {
            message = baseFightActivity.getResources().getString(R.string.unknown_error);
        }
        // In non-release builds the exception's getMessage and toString follow after a blank line,
        // so the text is longer than in release builds.
        if (!CodeUtils.isRelease()) {
            message = message + "\n\n" + exception.getMessage() + '\n' + exception.toString();
        }
        Toast.makeText(baseFightActivity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showVkError(Context context, VKError error) {
        // A null error keeps the generic message; otherwise the VKError's toString text is shown.
        String message = context.getString(R.string.unknown_error);
        if (error != null) {
            message = error.toString();
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void moneyText(TextView text, SBCost cost) {
        if (cost != null) {
            currencyDrawable(text, cost);
            text.setText(CodeUtils.amountToString(cost));
        } else {
            // With a null cost the OK label is shown, and any drawable already set on the view
            // stays in place.
            text.setText(text.getContext().getString(R.string.ok));
        }
    }

    public static void moneyText(TextView text, SBCost cost, int crystalRes, int coinRes) {
        if (cost != null) {
            currencyDrawable(text, cost, crystalRes, coinRes);
            text.setText(CodeUtils.amountToString(cost));
        } else {
            text.setText(text.getContext().getString(R.string.ok));
        }
    }

    public static void currencyDrawable(TextView text, SBCost cost){
        currencyDrawable(text, cost, R.drawable.diamonds_icon, R.drawable.coin_icon);
    }

    public static void currencyDrawable(TextView text, SBCost cost, int crystalRes, int coinRes) {
        // A null cost or view makes this a no-op, so no drawable is changed.
        if (cost != null && text != null) {
            Drawable d = cost.isCrystals() ? ContextCompat.getDrawable(text.getContext(), crystalRes) :
                    ContextCompat.getDrawable(text.getContext(), coinRes);
            // Only the right-hand compound drawable is set, and the left, top and bottom slots are
            // cleared to null.
            text.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }
    }
}
