/*
 * Shows a bonus reward with its title, description and revenue. The static show does nothing if a
 * dialog with the same tag is already present; otherwise it passes the bonus as a parcelable
 * argument, which onViewCreated reads back to fill the views. The OK button only dismisses the
 * dialog.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBBonus;
import com.zalrotro.schoolboybattle.utils.UiUtils;

public class BonusDialog extends NoTitlteDialog {

    private static final String BONUS_DIALOG_TAG = "BonusDialogTag";
    /**
     * This key is public, so code outside this class can refer to the same argument.
     */
    public static final String BONUS_PARAM = "BONUS_PARAM";

    public static void show(FragmentManager manager, SBBonus bonus) {
        if (manager.findFragmentByTag(BONUS_DIALOG_TAG) == null) {
            BonusDialog bonusDialog = new BonusDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(BONUS_PARAM, bonus);
            bonusDialog.setArguments(bundle);

            show(manager, bonusDialog, BONUS_DIALOG_TAG);
        }
    }

    @Override
    public int layoutId() {
        return R.layout.dialog_bonus;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCloseDialog(view);

        SBBonus bonus = getArguments().getParcelable(BONUS_PARAM);

        TextView title = (TextView) view.findViewById(R.id.dialog_bonus_title);
        TextView desc = (TextView) view.findViewById(R.id.dialog_bonus_desc);
        TextView money = (TextView) view.findViewById(R.id.dialog_bonus_money);

        title.setText(bonus.getTitle());
        desc.setText(bonus.getDesc());

        // Formatting of the revenue amount is handed to UiUtils.moneyText together with the
        // crystal and coin drawables.
        UiUtils.moneyText(money, bonus.getRevenue(), R.drawable.crystal, R.drawable.coins);

        view.findViewById(R.id.dialog_bonus_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing with state loss allowed avoids an exception when the click arrives
                // after the activity's state was saved.
                dismissAllowingStateLoss();
            }
        });
    }
}
