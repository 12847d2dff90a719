/*
 * Fetches the army units with api.fightGetUnits(). After the superclass onSuccess, it posts the
 * list as a sticky FightGetUnitsSuccess.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBArmyItem;
import com.zalrotro.schoolboybattle.api.model.SBBaseModel;

import java.util.List;

public class FightGetUnitsTask extends BaseApiTask<List<SBArmyItem>> {
    @Override
    protected SBBaseModel<List<SBArmyItem>> onApiRun() throws Exception {
        return api.fightGetUnits();
    }

    /**
     * Event that wraps the unit list from the response payload, shared by reference.
     */
    public static class FightGetUnitsSuccess {
        private final List<SBArmyItem> list;

        public FightGetUnitsSuccess(List<SBArmyItem> list) {
            this.list = list;
        }

        public List<SBArmyItem> getList() {
            return list;
        }
    }

    @Override
    public void onSuccess(SBBaseModel<List<SBArmyItem>> res) {
        super.onSuccess(res);
        eventBus.postSticky(new FightGetUnitsSuccess(res.getPayload()));
    }
}
