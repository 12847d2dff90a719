/*
 * Lets the user pick an army unit and split its count between the backpack and the slot with a
 * slider. Units come from the user returned by the app's fight data manager. For each choice the
 * dialog keeps two references, found by id: the entry in the army list and the entry in the
 * backpack list. Each selection recomputes the slider range from both counts, and submitting hands
 * the chosen unit and the slot count to the hosting HeroFightActivity. Sticky task events drive
 * the loading overlay and close the dialog on success.
 */
package com.zalrotro.schoolboybattle.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrotro.schoolboybattle.App;
import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBUser;
import com.zalrotro.schoolboybattle.task.FightSetArmyQuantityTask;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArmyItemBackpackDialog extends BackpackDialog<SBArmyItem> {
    private static final String ARMY_PARAM = "ARMY_PARAM";

    /**
     * Units in the slot; tracks the slider position.
     */
    private int slotCount;
    /**
     * Sum of the slot and backpack counts, used as the slider maximum.
     */
    private int allCount;

    /**
     * Entry from the user's army list with the chosen id, or the argument item when one was
     * passed; null when the unit is not in the slot.
     */
    private SBArmyItem armyItem;
    /**
     * Entry from the user's backpack list with the chosen id, or null when the backpack holds
     * none.
     */
    private SBArmyItem backpackArmyItem;

    private SeekBar seekBar;
    private TextView backpack;
    private TextView slot;
    private View submit;

    /**
     * Passes the unit through the arguments bundle so it survives recreation; a null unit makes
     * updateData pick a default.
     */
    public static void showDialog(FragmentManager fm, SBArmyItem armyItem) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARMY_PARAM, armyItem);
        ArmyItemBackpackDialog dialog = new ArmyItemBackpackDialog();
        dialog.setArguments(bundle);
        BackpackDialog.show(fm, dialog, TAG);
    }


    @Override
    public void updateData() {
        armyItem = getArguments().getParcelable(ARMY_PARAM);

        // Without an argument the first backpack unit is chosen, else the first army unit; with
        // neither, the slider is never set up.
        if (armyItem == null) {
            SBUser user = App.getInstance().getFightDataManager().getUser();
            SBArmyItem item = null;
            if (user.getArmyBackpack().size() > 0) {
                item = user.getArmyBackpack().get(0);
            } else if (user.getArmy().size() > 0) {
                item = user.getArmy().get(0);
            }
            if (item == null) return;

            setSlotItem(item);
            setBackpackItem(item);
        } else {
            // Here armyItem keeps the argument object itself, and only the backpack match is
            // looked up.
            setBackpackItem(armyItem);
        }
        enableSeekBar();
    }

    private void setBackpackItem(SBArmyItem find) {
        // Cleared first so an id missing from the backpack leaves null, which enableSeekBar reads
        // as a count of zero.
        backpackArmyItem = null;
        if (find == null) return;

        List<SBArmyItem> list = App.getInstance().getFightDataManager().getUser().getArmyBackpack();
        for (SBArmyItem sbArmyItem : list) {
            if (sbArmyItem.getId().equals(find.getId())) {
                backpackArmyItem = sbArmyItem;
                return;
            }
        }
    }

    private void setSlotItem(SBArmyItem find) {
        // Same lookup against the army list; no match leaves null and a slot count of zero.
        armyItem = null;
        if (find == null) return;

        List<SBArmyItem> list = App.getInstance().getFightDataManager().getUser().getArmy();
        for (SBArmyItem sbArmyItem : list) {
            if (sbArmyItem.getId().equals(find.getId())) {
                armyItem = sbArmyItem;
                return;
            }
        }
    }


    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusTaskChangedEvent event) {
        // Removed so the sticky event is not delivered again when the dialog registers on its next
        // start.
        eventBus.removeStickyEvent(event);

        // Only the set-quantity task toggles the overlay: RUN shows loading, any other status
        // hides it.
        if (event.getTaskTag().equals("SET_ARMY_QUANTITY_TASK")) {
            view.setLoading(event.getTaskStatus() == StatusTaskChangedEvent.TaskStatus.RUN);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FightSetArmyQuantityTask.SetArmyQuantitySuccess event) {
        // Consumed like the status event, then the activity refreshes the user display before the
        // dialog closes.
        eventBus.removeStickyEvent(event);
        ((HeroFightActivity) getActivity()).updateUserUI();
        dismissAllowingStateLoss();
    }


    private void enableSeekBar() {
        View root = getView();
        // Returns before the view exists, since the stub and the texts live inside it.
        if (root == null) return;

        slotCount = armyItem != null ? armyItem.getCount() : 0;
        allCount = backpackArmyItem != null ? backpackArmyItem.getCount() : 0;
        // Example: 3 in the slot and 5 in the backpack give allCount 8, with the slider starting
        // at 3.
        allCount = allCount + slotCount;

        // A ViewStub can be inflated only once, so its views are looked up on the first call and
        // reused afterwards.
        if (seekBar == null) {
            ViewStub stub = (ViewStub) root.findViewById(R.id.backpack_army_stub);
            View stubView = stub.inflate();
            seekBar = (SeekBar) stubView.findViewById(R.id.dialog_backpack_slider_slider);
            backpack = (TextView) stubView.findViewById(R.id.dialog_backpack_slider_backpack_text);
            slot = (TextView) stubView.findViewById(R.id.dialog_backpack_slider_slot_text);
            submit = stubView.findViewById(R.id.dialog_backpack_slider_submit);
        }

        // The listener is detached while max and progress are reset, so the old callback cannot
        // overwrite slotCount mid-update.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(allCount);
        seekBar.setProgress(slotCount);
        setProgressText(backpack, slot);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                slotCount = progress;
                setProgressText(backpack, slot);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Falls back to the backpack entry when the unit is not in the slot; slotCount is the
        // requested slot quantity.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HeroFightActivity)getActivity()).setArmyQuantity(armyItem != null ? armyItem : backpackArmyItem, slotCount);
            }
        });

    }

    private void setProgressText(TextView backpack, TextView slot) {
        // The backpack shows what the slider leaves over: a total of 8 at position 6 shows 2 in
        // the backpack and 6 in the slot.
        backpack.setText(String.valueOf(allCount - slotCount));
        slot.setText(String.valueOf(slotCount));
    }

    @Override
    public List<SBArmyItem> getItems() {
        SBUser user = App.getInstance().getFightDataManager().getUser();
        // Backpack units come first, then army units whose id is not yet listed: backpack [A, B]
        // and army [B, C] give [A, B, C].
        List<SBArmyItem> result = new ArrayList<>();
        result.addAll(user.getArmyBackpack());
        List<SBArmyItem> armies = user.getArmy();

        for (SBArmyItem sbArmyItem : armies) {
            boolean exist = false;
            for (SBArmyItem item : result) {
                if (item.getId().equals(sbArmyItem.getId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                result.add(sbArmyItem);
            }
        }
        return result;
    }

    @Override
    public void bindItemToHolder(final SBArmyItem item, Holder holder) {
        ImageButton imageButton = (ImageButton) holder.itemView;
        Picasso.with(holder.itemView.getContext()).load(item.getPreviewBattle()).into(imageButton);

        SBArmyItem armyItem;
        // The highlight follows the slot entry and falls back to the backpack entry.
        if (this.armyItem != null) {
            armyItem = this.armyItem;
        } else {
            armyItem = backpackArmyItem;
        }
        holder.itemView.setSelected(armyItem != null && armyItem.getId().equals(item.getId()));
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding runs on a later layout pass, after the fields below are updated, so
                // the new highlight shows.
                adapter.notifyDataSetChanged();
                setSlotItem(item);
                setBackpackItem(item);
                // Recomputes the counts and the slider range for the newly picked unit.
                enableSeekBar();
            }
        });
    }

    @Override
    public void openShop() {
        RecruitArmyActivity.start(getActivity());
    }
}
