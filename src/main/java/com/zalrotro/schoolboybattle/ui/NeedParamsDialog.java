/*
 * Dialog shown when the player lacks currency for a purchase: it shows the missing amount and
 * suggests one store item to buy. Crystal costs draw from the Google Play purchases held by the
 * activity's PaymentHelper, and coin costs draw from the gold-coin store in config. Tapping the
 * suggested item closes the dialog and hands the item and the source tag to the host activity's
 * buyMoney. The host must be a BaseFightActivity.
 */
package com.zalrotro.schoolboybattle.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBCost;
import com.zalrotro.schoolboybattle.ui.helper.PaymentHelper;
import com.zalrotro.schoolboybattle.utils.CodeUtils;

import java.util.Collections;
import java.util.List;

public class NeedParamsDialog extends NoTitlteDialog {

    private static final String DATA_PARAM = "DATA_PARAM";
    public static final String SOURCE_PARAM = "SOURCE_PARAM";

    /**
     * Cost and source travel in the fragment arguments, so they survive the dialog being
     * re-created.
     */
    public static NeedParamsDialog newInstance(SBCost cost, String type) {
        Bundle b = new Bundle();
        b.putParcelable(DATA_PARAM, cost);
        b.putString(SOURCE_PARAM, type);
        NeedParamsDialog dialog = new NeedParamsDialog();
        dialog.setArguments(b);
        return dialog;
    }

    @Override
    public int layoutId() {
        return R.layout.need_params_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCloseDialog(view);

        Bundle b = getArguments();
        SBCost cost = b.getParcelable(DATA_PARAM);
        final String source = b.getString(SOURCE_PARAM);

        // The cast requires the hosting activity to be a BaseFightActivity; its paymentHelper,
        // fightDM and buyMoney are used below.
        final BaseFightActivity activity = (BaseFightActivity) getActivity();

        TextView money = (TextView) view.findViewById(R.id.need_params_money_value);
        money.setText(CodeUtils.amountToString(cost));
        money.setCompoundDrawablesWithIntrinsicBounds(null,
                null,
                ContextCompat.getDrawable(activity, cost.isCrystals() ? R.drawable.diamonds_icon : R.drawable.coin_icon),
                null
        );

        PaymentHelper helper = activity.paymentHelper;

        SBConfig.Store store = activity.fightDM.getConfig().getStore();

        List<? extends SBConfig.StoreItem> items = null;
        if (cost.isCrystals()) {
            items = helper.getGooglePlayPurchases();
        } else {
            items = store.getGoldCoinsStore();
        }
        // With a null or empty list, no item is bound and the dialog shows only the amount.
        if (items != null && items.size() != 0) {
            // cheapest item that covers the cost, otherwise the largest one
            SBConfig.StoreItem selected = Collections.max(items);
            // The search starts from the item Collections.max picks by natural ordering. With
            // values 100, 500 and 1000 and a cost of 300, it settles on 500; with a cost of 2000,
            // nothing qualifies and the starting item stays. Equal values do not replace the
            // current choice.
            for (SBConfig.StoreItem item : items) {
                if (item.getValue() >= cost.getAmount() && item.getValue() < selected.getValue()) {
                    selected = item;
                }
            }

            ShopFightActivity.ItemHolder holder = new ShopFightActivity.ItemHolder(view.findViewById(R.id.need_param_item));
            holder.bindStoreItem(new ShopWarcoinsActivity.ListItem(selected, selected instanceof SBConfig.StoreGPItem ? ShopWarcoinsActivity.ItemType.GP : ShopWarcoinsActivity.ItemType.COIN));

            final SBConfig.StoreItem finalSelected = selected;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                    // The source tag passes through unchanged from newInstance to the purchase.
                    activity.buyMoney(finalSelected, source);
                }
            });
        }


    }
}
