/*
 * Dialog for choosing what goes into one equipment slot of the fight hero. Its arguments hold a
 * slot id and, for the backpack slot, an optional index. updateData reads them, looks up the item
 * now in that slot, and shows it with a clear button, while getItems lists the backpack items
 * allowed in the slot. Picking an item and clearing the slot both go through
 * HeroFightActivity.selectItem with the slot and index. A select-success event refreshes both
 * views, and status events tagged with the slot id drive the loading indicator.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBEquipment;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.FightSelectItemTask;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.zalrotro.schoolboybattle.ui.helper.SoundClickListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopItemBackpackDialog extends BackpackDialog<SBShopItem>{

    private static final String SLOT_ID = "SLOT_ID";
    private static final String BACKPACK_INDEX = "BACKPACK_INDEX";

    private String slotId;
    /**
     * Stays null unless updateData runs for the backpack slot; it is passed unchanged to
     * selectItem.
     */
    private Integer backpackIndex = null;


    public static void showDialog(FragmentManager fm, String slotId, Integer backpackIndex) {
        Bundle bundle = new Bundle();
        bundle.putString(SLOT_ID, slotId);
        // With no index the key is left out, and updateData then reads -1, which matches no
        // backpack item.
        if(backpackIndex != null) {
            bundle.putInt(BACKPACK_INDEX, backpackIndex);
        }

        ShopItemBackpackDialog dialog = new ShopItemBackpackDialog();
        dialog.setArguments(bundle);

        show(fm, dialog, TAG);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FightSelectItemTask.SelectItemSuccess event) {
        // Clearing the sticky event stops a later subscriber from refreshing again on the same
        // selection; the in-slot view and the item list are then both rebuilt.
        eventBus.removeStickyEvent(event);
        updateData();
        updateList();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent event) {
        eventBus.removeStickyEvent(event);

        // Only tasks tagged with this dialog's slot id affect the loading view: RUN shows it, and
        // any other status hides it.
        if(event.getTaskTag().equals(slotId)) {
            view.setLoading(event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN);
        }
    }

    @Override
    public void updateData() {

            Bundle arguments = getArguments();
            // getItems and both click handlers use slotId, so updateData must run before any of
            // them.
            slotId = arguments.getString(SLOT_ID);

            SBShopItem equipmentItem = null;
            SBEquipment equipment = App.getInstance().getFightDataManager().getUser().getEquipment();
            switch (slotId) {
                case HeroFightActivity.SLOT_HEAD:
                    equipmentItem = equipment.getHead();
                    break;
                case HeroFightActivity.SLOT_BODY:
                    equipmentItem = equipment.getBody();
                    break;
                case HeroFightActivity.SLOT_LEFT_HAND:
                    equipmentItem = equipment.getHandLeft();
                    break;
                case HeroFightActivity.SLOT_RIGHT_HAND:
                    equipmentItem = equipment.getHandRight();
                    break;
                case HeroFightActivity.SLOT_BACKPACK:
                    ArrayList<SBShopItem> backpack = equipment.getBackpack();
                    // An index that is missing or out of range leaves no item; for example, with
                    // two backpack items an index of 2 hides the in-slot view.
                    backpackIndex = arguments.getInt(BACKPACK_INDEX, -1);
                    if (backpackIndex >= 0 && backpackIndex < backpack.size()) {
                        equipmentItem = backpack.get(backpackIndex);
                    }
                break;
            }

            // The slot fields are set even before the dialog view exists; only the in-slot display
            // needs the view.
            if(view != null) {
                View backpackInSlot = view.findViewById(R.id.backpack_in_slot);

                if (equipmentItem != null) {
                    backpackInSlot.setVisibility(View.VISIBLE);
                    ImageView inSlotImage = ((ImageView) view.findViewById(R.id.backpack_in_slot_image));
                    Picasso.with(getActivity()).load(equipmentItem.getIcon()).into(inSlotImage);

                    // Clearing sends a null item for this slot and index.
                    view.findViewById(R.id.backpack_in_slot_clear).setOnClickListener(new SoundClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((HeroFightActivity) getActivity()).selectItem(null, slotId, backpackIndex);
                        }
                    }));

                } else {
                    backpackInSlot.setVisibility(View.GONE);
                }
            }
    }

    @Override
    public List<SBShopItem> getItems() {
        SBUser user = App.getInstance().getFightDataManager().getUser();
        ArrayList<SBShopItem> list = new ArrayList<>();
        // Working on a copy keeps the removals below from touching the user's own backpack list.
        list.addAll(user.getBackpack());
        for (Iterator<SBShopItem> iterator = list.iterator(); iterator.hasNext();) {
            SBShopItem item = iterator.next();
            boolean found = false;
            // An item stays only if its allowed slots include this dialog's slot.
            for (String itemSlot : item.getAllowedSlots()) {
                if(slotId.equals(itemSlot)) {
                    found = true;
                    break;
                }
            }
            if(!found){
                iterator.remove();
            }
        }
        return list;
    }

    @Override
    public void bindItemToHolder(final SBShopItem item,  final Holder holder) {
        final ImageButton imageButton = (ImageButton) holder.itemView;
        Picasso.with(holder.itemView.getContext()).load(item.getIcon()).into(imageButton);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                ((HeroFightActivity) getActivity()).selectItem(item,slotId,backpackIndex);
            }
        });
    }

    @Override
    public void openShop() {
        // The slot id chooses the shop's opening page; the backpack slot opens the artefact page.
        ShopFightActivity.start(getActivity(), slotId);
    }
}
