/*
 * Selects the hero with the given id through api.selectHero. It runs ChangeUserTask's success
 * handling on the returned user, then posts an empty sticky SelectHeroSuccess.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightSelectHeroTask extends ChangeUserTask {
    private final String heroId;

    public FightSelectHeroTask(String heroId) {
        this.heroId = heroId;
    }

    /**
     * Declared as an inner non-static class, so each event instance holds a reference to the task
     * that created it.
     */
    public class SelectHeroSuccess {
    }


    @Override
    protected SBBaseModel<SBUser> onApiRun() throws Exception {
        return api.selectHero(heroId);
    }

    @Override
    public void onSuccess(SBBaseModel<SBUser> res) {
        super.onSuccess(res);

        eventBus.postSticky(new SelectHeroSuccess());
    }
}
