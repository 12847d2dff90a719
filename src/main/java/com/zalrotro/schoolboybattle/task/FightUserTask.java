/*
 * Reloads the current user with api.fightUser() and lets ChangeUserTask process it in
 * super.onSuccess. It then posts an empty sticky SuccessFightUser signal.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightUserTask extends ChangeUserTask {
    public class SuccessFightUser {
    }

    @Override
    protected SBBaseModel<SBUser> onApiRun() throws Exception {
        return api.fightUser();
    }

    @Override
    public void onSuccess(SBBaseModel<SBUser> res) {
        super.onSuccess(res);
        eventBus.postSticky(new SuccessFightUser());
    }
}
