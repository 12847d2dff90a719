/*
 * Shows a shop list of slot upgrades, gold-coin packs and Google Play products, and routes each
 * tap to the matching purchase flow. updateWarcoinsData rebuilds the whole row list from the fight
 * data manager's config and user and from the payment helper. It runs on create, when product
 * details load, and after a slot purchase finishes. Coin and Play rows go to buyMoney. Slot rows
 * open a confirmation dialog, check the balance, then start a FightBuySlotTask whose completion
 * comes back through onBoughtSlot.
 */
package com.zalrotro.schoolboybattle.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.task.FightBuySlotTask;
import com.zalrotro.schoolboybattle.ui.helper.PaymentHelper;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.zalrotro.schoolboybattle.ui.helper.TimerView;

import java.util.ArrayList;
import java.util.List;

public class ShopWarcoinsActivity extends BaseFightActivity {

    public static void start(Context c) {
        c.startActivity(new Intent(c, ShopWarcoinsActivity.class));
    }

    private ListAdapter listAdapter;


    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_warcoins);

        bindBackButton();
        // The adapter has to exist before updateWarcoinsData runs, because that method ends by
        // handing the adapter the new rows.
        listAdapter = new ListAdapter();

        updateWarcoinsData();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.shop_warcoins_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
        // When Play product details load, the whole list is rebuilt so the Play rows can appear; a
        // checked purchase only refreshes the top panel.
        paymentHelper.setPaymentListener(new PaymentHelper.PaymentListenr() {
            @Override
            public void onSkuDetailsLoaded(List<SBConfig.StoreGPItem> purchasesSkuDetails) {
                updateWarcoinsData();
            }

            @Override
            public void onCheckedPurchase(String sku) {
                updateTopPanel();
            }
        });
    }

    /**
     * Rows are ordered unit slot, artifact slot, coin packs, then Play products; each call builds
     * a fresh list and replaces the adapter's.
     */
    public void updateWarcoinsData() {
        SBConfig.Store store = fightDM.getConfig().getStore();
        ArrayList<ListItem> items = new ArrayList<>();

        // Slot prices are keyed by the number of the slot to buy next: a user with 3 unit slots
        // looks up key 4, and if the map has no such key no unit-slot row is added.
        int count = fightDM.getUser().getUnitsSlotsCount() + 1;
        if (store.getUnitSlot().containsKey(count)) {
            items.add(new ListItem(store.getUnitSlot().get(count), ItemType.ARMY));
        }

        count = fightDM.getUser().getArtifactsSlotsCount() + 1;
        if (store.getArtifactSlot().containsKey(count)) {
            items.add(new ListItem(store.getArtifactSlot().get(count), ItemType.ARTIFACT));
        }

        for (SBConfig.StoreItem item : store.getGoldCoinsStore()) {
            items.add(new ListItem(item, ItemType.COIN));
        }


        // A null result adds no Play rows, so the list still shows the slots and coin packs.
        List<SBConfig.StoreGPItem> purchases = paymentHelper.getGooglePlayPurchases();
        if (purchases != null) {
            for (SBConfig.StoreGPItem item : purchases) {
                items.add(new ListItem(item, ItemType.GP));
            }
        }
        listAdapter.setList(items);

    }

    /**
     * After a slot purchase the owned count has grown, so rebuilding replaces the slot row with
     * the next price or drops it.
     */
    @Override
    public void onBoughtSlot(FightBuySlotTask.FightBuySlotEvent event) {
        super.onBoughtSlot(event);
        updateWarcoinsData();
    }

    /**
     * Wraps a store item with its row type and a countdown value in milliseconds that is exposed
     * through TimerView.Data.
     */
    public static class ListItem implements TimerView.Data {
        private final SBConfig.StoreItem item;
        private final ItemType itemType;
        private long time = 0;


        public ListItem(SBConfig.StoreItem item, ItemType itemType) {
            this.item = item;
            this.itemType = itemType;
            // Only Play items with a discount get a nonzero time; for example, an expiration 600
            // seconds ahead gives 600 * 1000 = 600000 ms. Every other item keeps a time of 0.
            if (item instanceof SBConfig.StoreGPItem) {

                SBConfig.Discount discount = ((SBConfig.StoreGPItem) item)
                        .getDiscount();
                if (discount != null) {
                    // remaining discount time in milliseconds
                    time = discount.getExpirationDate() * 1000L - System.currentTimeMillis();
                }

            }
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public void setTime(long time) {
            this.time = time;
        }

        public SBConfig.StoreItem getItem() {
            return item;
        }
    }

    public enum ItemType {
        ARTIFACT, ARMY, GP, COIN
    }

    /**
     * Reuses the cell layout and holder of ShopFightActivity.
     */
    private class ListAdapter extends RecyclerView.Adapter<ShopFightActivity.ItemHolder> {

        private List<ListItem> list = new ArrayList<>();

        @Override
        public ShopFightActivity.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.fight_shop_cell, parent, false);
            return new ShopFightActivity.ItemHolder(item);
        }

        @Override
        public void onBindViewHolder(ShopFightActivity.ItemHolder holder, int position) {
            final ListItem item = list.get(position);
            holder.bindStoreItem(item);

            holder.itemView.setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // COIN and GP fall through to the same money purchase with the "shop" source
                    // tag, while ARMY and ARTIFACT go to the slot confirmation.
                    switch (item.itemType) {
                        case COIN:
                        case GP:
                            buyMoney(item.item, "shop");
                            break;
                        case ARMY:
                        case ARTIFACT:
                            buyItem(item);
                            break;
                    }
                }
            }));

        }

        /**
         * Nothing is bought until the dialog is confirmed and checkMoney passes; the task's
         * boolean is true for an artifact slot and false for a unit slot.
         */
        public void buyItem(final ListItem item) {
            final SBConfig.StoreItem shopItem = item.item;
            ConfirmationDialog.show(ShopWarcoinsActivity.this, shopItem.getTitle() + "?", shopItem.getCost(),
                    new SoundClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkMoney(shopItem.getCost(), "shop")) {
                                switch (item.itemType) {
                                    case ARMY:
                                        taskManager.startTask(new FightBuySlotTask(false), BUY_SLOT_TASK);
                                        break;
                                    case ARTIFACT:
                                        taskManager.startTask(new FightBuySlotTask(true), BUY_SLOT_TASK);
                                        break;
                                }
                            }
                        }
                    })
            );

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        public void setList(List<ListItem> list) {
            this.list = list;
            notifyDataSetChanged();
        }
    }
}
