/*
 * Shows a shop item for the fight screen and buys it through a background task. The item's stats
 * are shown, and the price button appears only if the hero's level reaches the item's level;
 * otherwise a need-level message replaces it. Submit checks money with the activity and starts a
 * FightBuyItem task under a fixed tag. Results come back as sticky EventBus events received while
 * the dialog is started: task status toggles the loading view, and a success event closes the
 * dialog and the activity.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBFeatures;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.zalrotro.schoolboybattle.task.FightBuyItem;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.zalrotro.schoolboybattle.utils.UiUtils;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FightShopItemDialog extends FightItemDialog<SBShopItem> {
    private static final String TAG = FightShopItemDialog.class.getSimpleName();
    private static final String BUY_TASK = "BUY_TASK";

    public static void show(final FragmentManager fragmentManager, final SBShopItem shopItem) {
        FightShopItemDialog dialog = new FightShopItemDialog();
        dialog.putData(shopItem);
        show(fragmentManager, dialog, TAG);
    }

    private TaskManager taskManager = TaskManager.instance;
    private EventBus bus = EventBus.getDefault();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title.setText(data.getTitle());
        Picasso.with(getActivity())
               .load(data.getIcon())
               .into(image);
        description.setText(data.getDescription());
        SBFeatures features = data.getFeatures();
        force.setText(String.valueOf(features.getForce()));
        protect.setText(String.valueOf(features.getDefense()));
        health.setText(String.valueOf(features.getHealth()));
        magicalDefense.setText(String.valueOf(features.getMagicalDefense()));
        magicalForce.setText(String.valueOf(features.getMagicalForce()));
        manaVolume.setText(String.valueOf(features.getManaVolume()));

        BaseFightActivity activity = (BaseFightActivity) getActivity();
        // The hero must be at least the item's level: a level 5 hero can buy a level 5 item, but a
        // level 4 hero sees the need-level text with 5.
        if (activity.fightDM.getUser().getHero().getFeatures().getLevel() >= data.getFeatures().getLevel()) {
            needLevel.setVisibility(View.GONE);
            submit.setVisibility(View.VISIBLE);
            submit.setText(String.format(getActivity().getString(R.string.dialog_shop_item_cost), CodeUtils.amountToString(data.getCost())));
            UiUtils.currencyDrawable(submit, data.getCost());
        } else {
            submit.setVisibility(View.GONE);
            needLevel.setVisibility(View.VISIBLE);
            needLevel.setText(String.format(activity.getString(R.string.need_level),
                    data.getFeatures().getLevel()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop; sticky events posted while stopped are
        // delivered on the next registration.
        bus.register(this);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void itemBought(FightBuyItem.BuyItemSuccess event) {
        // Removed on delivery so the same success is not replayed on a later registration.
        bus.removeStickyEvent(event);
        dismissAllowingStateLoss();
        // getActivity is checked for null because the dialog has just been dismissed and may be
        // detached.
        BaseFightActivity activity = (BaseFightActivity) getActivity();
        if (activity != null) {
            activity.updateTopPanel();
            Toast.makeText(activity, String.format(activity.getString(R.string.item_bought), event.getItem().getTitle()), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent event) {
        // The sticky event is removed whichever task it names, and only the buy task's status
        // changes the loader.
        bus.removeStickyEvent(event);
        if (BUY_TASK.equals(event.getTaskTag())) {
            // The loader shows while the task status is RUN and hides for any other status.
            loadingView.setLoading(event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN);
        }
    }

    @Override
    protected void submit() {
        BaseFightActivity activity = (BaseFightActivity) getActivity();
        // The task starts only if checkMoney accepts the cost; otherwise nothing happens here.
        if (activity.checkMoney(data.getCost(), "item")) {
            taskManager.startTask(new FightBuyItem(data), BUY_TASK);
        }

    }
}
