/*
 * Sends a new quantity for one army unit by passing a map from the unit's id to that quantity to
 * api.fightSetArmyQuantity. After ChangeUserTask's handling, it posts an empty sticky
 * SetArmyQuantitySuccess.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

import java.util.HashMap;
import java.util.Map;

public class FightSetArmyQuantityTask extends ChangeUserTask {
    public static class SetArmyQuantitySuccess {
    }

    /**
     * Filled once in the constructor with a single entry. For example, quantity 5 for unit id "u"
     * gives {"u" → "5"}; the quantity always travels as a string.
     */
    private final Map<String, String> params = new HashMap<>();

    public FightSetArmyQuantityTask(SBArmyItem item, int quantity) {
        params.put(item.getId().getId(), String.valueOf(quantity));
    }

    @Override
    protected SBBaseModel<SBUser> onApiRun() throws Exception {
        return api.fightSetArmyQuantity(params);
    }

    @Override
    public void onSuccess(SBBaseModel<SBUser> res) {
        super.onSuccess(res);
        eventBus.postSticky(new SetArmyQuantitySuccess());
    }
}
