/*
 * Puts a shop item into a fight slot, optionally from a backpack position, through
 * api.fightSelectItem. After ChangeUserTask's success handling, it posts the same item and slot as
 * a sticky SelectItemSuccess.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightSelectItemTask extends ChangeUserTask {
    private final SBShopItem item;
    private final String slotId;
    /**
     * Nullable, and a null value sends no backpack index.
     */
    private final Integer backpackIndex;

    public FightSelectItemTask(SBShopItem item, String slotId, Integer backpackIndex) {
        this.item = item;
        this.slotId = slotId;
        this.backpackIndex = backpackIndex;
    }

    /**
     * The item may be null here when the task was built without one.
     */
    public static class SelectItemSuccess {
        private final SBShopItem item;
        private final String slotId;

        public SelectItemSuccess(SBShopItem item, String slotId) {
            this.item = item;
            this.slotId = slotId;
        }

        public SBShopItem getItem() {
            return item;
        }

        public String getSlotId() {
            return slotId;
        }
    }

    @Override
    protected SBBaseModel<SBUser> onApiRun() throws Exception {
        // A null item is sent as the literal string "null"; otherwise the item's id is sent.
        // backpackIndex 3 is sent as "3", and a null index is sent as null.
        return api.fightSelectItem(slotId, item != null ? item.getId().getId() : "null", backpackIndex != null ? backpackIndex.toString() : null);
    }

    @Override
    public void onSuccess(SBBaseModel<SBUser> res) {
        super.onSuccess(res);
        eventBus.postSticky(new SelectItemSuccess(item, slotId));
    }
}
