/*
 * Fetches the player's fight history with api.fightHistory() on a worker thread. After the
 * superclass onSuccess has run, it posts the response payload, wrapped in a
 * FightGetHistorySuccess, with postSticky.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBattleHistory;

import java.util.List;

public class FightGetHistory extends BaseApiTask<List<SBBattleHistory>> {
    @Override
    protected SBBaseModel<List<SBBattleHistory>> onApiRun() throws Exception {
        return api.fightHistory();
    }

    /**
     * Event that holds the history list exactly as taken from the payload, passed by reference
     * without a copy.
     */
    public static class FightGetHistorySuccess {
        private final List<SBBattleHistory> list;

        public FightGetHistorySuccess(List<SBBattleHistory> list) {
            this.list = list;
        }

        public List<SBBattleHistory> getList() {
            return list;
        }
    }


    @Override
    public void onSuccess(SBBaseModel<List<SBBattleHistory>> res) {
        super.onSuccess(res);
        eventBus.postSticky(new FightGetHistorySuccess(res.getPayload()));
    }
}
