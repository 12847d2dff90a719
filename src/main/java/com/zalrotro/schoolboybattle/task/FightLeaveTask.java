/*
 * Leaves the current battle through api.fightLeaveBattle() and lets ChangeUserTask handle the
 * returned SBUser in super.onSuccess. It then posts an empty sticky FightLeaveTaskEvent as a
 * signal.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightLeaveTask extends ChangeUserTask {
    public static class FightLeaveTaskEvent {
    }

    @Override
    protected SBBaseModel<SBUser> onApiRun() throws Exception {
        return api.fightLeaveBattle();
    }

    @Override
    public void onSuccess(SBBaseModel<SBUser> res) {
        super.onSuccess(res);
        eventBus.postSticky(new FightLeaveTaskEvent());
    }
}
