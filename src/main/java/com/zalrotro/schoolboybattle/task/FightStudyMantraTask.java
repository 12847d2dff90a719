/*
 * Learns a mantra by calling api.fightMantraAction with the action "learn" and the mantra's id. It
 * hands the returned user to ChangeUserTask's success handling, then posts an empty sticky
 * StudyMantraEvent.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBMantra;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightStudyMantraTask extends ChangeUserTask {
    public static final class StudyMantraEvent {
    }

    private final SBMantra mantra;

    public FightStudyMantraTask(SBMantra mantra) {
        this.mantra = mantra;
    }

    @Override
    protected SBBaseModel<SBUser> onApiRun() throws Exception {
        // The mantra and its id are first dereferenced here on the worker thread, not in the
        // constructor, so a null mantra surfaces as a failure of the run.
        return api.fightMantraAction("learn", mantra.getId().getId());
    }

    @Override
    public void onSuccess(SBBaseModel<SBUser> res) {
        super.onSuccess(res);
        eventBus.postSticky(new StudyMantraEvent());
    }
}
