package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBMantra;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightStudyMantraTask extends ChangeUserTask {
    public static final class StudyMantraEvent {
    }

    private final SBMantra matra;

    public FightStudyMantraTask(SBMantra matra) {
        this.matra = matra;
    }

    @Override
    protected SBBaseModel<SBUser> onApiRun() throws Exception {
        // Uses the "learn" action of the mantra endpoint. The mantra passed in must be non-null
        // with an id.
        return api.fightMantraAction("learn", matra.getId().getId());
    }

    @Override
    public void onSuccess(SBBaseModel<SBUser> res) {
        super.onSuccess(res);
        eventBus.postSticky(new StudyMantraEvent());
    }
}
