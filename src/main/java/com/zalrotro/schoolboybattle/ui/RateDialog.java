/*
 * Asks the user for a rating and sends the result to the API on a background thread. A rating of
 * four or more opens the app's store page; a lower one opens an email composer prefilled with the
 * device id. Closing the dialog without choosing a rating reports -1. The selected flag lets
 * onDismiss tell a real answer from a plain close.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;

public class RateDialog extends NoTitlteDialog {

    public static final String RATE_DIALOG = "RateDialog";

    /**
     * True once a rating was chosen or a configuration change is tearing the dialog down;
     * onDismiss reads it and then resets it.
     */
    private boolean selected;

    @Override
    public int layoutId() {
        return R.layout.dialog_rate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCloseDialog(view);

        RatingBar bar = (RatingBar) view.findViewById(R.id.dialog_rate_bar);
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override public void onRatingChanged(RatingBar rb, float rate, boolean fromUser) {
                // The threshold compares the float rating directly, so 4.0 and above count as a
                // positive answer.
                if(rate >= 4) {
                    String appPackageName = getActivity().getPackageName();
                    try {
                        // Tries the store app's market scheme first and falls back to the web
                        // store page when no activity handles it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.email_subject));
                    intent.putExtra(Intent.EXTRA_TEXT, String.format(getActivity().getString(R.string.email_text), App.getInstance().getApiInterceptor().getDeviceId()));
                    startActivity(Intent.createChooser(intent, getActivity().getString(R.string.send_feedback)));
                }

                // The rating is truncated to an int, so 3.5 is sent as 3; selected is set before
                // dismissing so onDismiss does not also send -1.
                feedback((int) rate);
                selected = true;
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A re-creation's teardown dismisses the dialog too, which is no answer from the user.
        if (getActivity().isChangingConfigurations()) selected = true;
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(selected) {
            selected = false;
        } else {
            feedback(-1);
        }
    }

    /**
     * The tag lookup keeps a second copy from being added while one is already attached.
     */
    public static void show(FragmentManager fragmentManager) {
        if(fragmentManager.findFragmentByTag(RATE_DIALOG) == null) {
            RateDialog dialog = new RateDialog();
            show(fragmentManager, dialog, RATE_DIALOG);
        }
    }

    /**
     * The API call runs on a new thread to keep network work off the main thread; any exception is
     * ignored, so a failed report is dropped without notice.
     */
    private void feedback(final int val) {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    App.getInstance().getApi().feedback(val);
                } catch (Exception e) {
                }
            }
        }).start();
    }

}
