/*
 * Asks the user to confirm an action, showing the prompt text and the cost on the OK button, and
 * runs the given listener once the dialog has been dismissed. Unlike the other dialogs, the inputs
 * are kept in plain fields rather than in the arguments, and show passes a null tag, so there is
 * no duplicate check and the fields are empty after the system recreates the fragment.
 */
package com.zalrotro.schoolboybattle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.ui.widget.TypefaceTextView;
import com.zalrotro.schoolboybattle.utils.UiUtils;

public class ConfirmationDialog extends NoTitlteDialog {
    private View.OnClickListener okListener;
    private String textStr;
    private SBCost cost;

    public static void show(BaseFightActivity activity, String text, SBCost cost, View.OnClickListener okListener) {
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        confirmationDialog.okListener = okListener;
        confirmationDialog.textStr = text;
        confirmationDialog.cost = cost;
        show(activity.getFragmentManager(), confirmationDialog, null);
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_confirmation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCloseDialog(view);

        // An empty or null text, or a missing listener, such as after recreation has cleared the
        // fields, makes the dialog dismiss itself.
        if (TextUtils.isEmpty(textStr) || okListener == null) {
            dismissAllowingStateLoss();
        }

        TypefaceTextView text = (TypefaceTextView) view.findViewById(R.id.dialog_confirmation_text);
        TypefaceTextView ok = (TypefaceTextView) view.findViewById(R.id.dialog_confirmation_ok);

        text.setText(textStr);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the confirmed action starts
                // with the dialog already closing.
                dismissAllowingStateLoss();
                okListener.onClick(v);
            }
        });

        // The cost is written onto the OK button itself, so the button shows what confirming will
        // cost.
        UiUtils.moneyText(ok, cost);
    }
}
