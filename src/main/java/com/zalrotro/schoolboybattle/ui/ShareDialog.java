/*
 * Confirmation dialog that runs the caller's click listener after the player presses OK.
 */
package com.zalrotro.schoolboybattle.ui;

import android.os.Bundle;
import android.view.View;

import com.zalrotro.schoolboybattle.R;

public class ShareDialog extends NoTitlteDialog {

    private View.OnClickListener okListener;

    public static void show(BaseFightActivity activity, View.OnClickListener okListener) {
        ShareDialog dialog = new ShareDialog();
        // The listener is kept only in this field and not in the fragment arguments, so a dialog
        // the system recreates has it null.
        dialog.okListener = okListener;
        ShareDialog.show(activity.getFragmentManager(), dialog, null);
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_share;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Without a listener the dialog dismisses itself. Otherwise OK closes the dialog and then
        // calls the listener.
        if (okListener == null) {
            dismissAllowingStateLoss();
        }
        bindCloseDialog(v);
        v.findViewById(R.id.dialog_confirmation_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                okListener.onClick(v);
            }
        });
    }
}
