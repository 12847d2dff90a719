/*
 * Asks the server for skipped battles and posts only the missed-battle count from the payload, as
 * a sticky FightGetSkipedBattleSuccess.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBSkippedBattle;

public class FightGetSkipedBattle extends BaseApiTask<SBSkippedBattle> {
    @Override
    protected SBBaseModel<SBSkippedBattle> onApiRun() throws Exception {
        return api.fightSkippedBattle();
    }

    public static class FightGetSkipedBattleSuccess {
        private final long count;

        public FightGetSkipedBattleSuccess(long count) {
            this.count = count;
        }

        public long getCount() {
            return count;
        }
    }

    @Override
    public void onSuccess(SBBaseModel<SBSkippedBattle> res) {
        super.onSuccess(res);
        // Only getMissedBattles() is forwarded, and the rest of the SBSkippedBattle payload is
        // dropped.
        eventBus.postSticky(new FightGetSkipedBattleSuccess(res.getPayload().getMissedBattles()));
    }

    /**
     * Empty override, so this task adds nothing of its own when postFailEvent is called.
     */
    @Override
    protected void postFailEvent(Exception e) {
    }
}
