/*
 * Loads the mantra list with api.fightGetMantras(). Once the superclass onSuccess has run, it
 * publishes the payload as a sticky GetMantrasEvent.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBMantra;

import java.util.List;

public class FightGetMantrasTask extends BaseApiTask<List<SBMantra>> {
    @Override
    protected SBBaseModel<List<SBMantra>> onApiRun() throws Exception {
        return api.fightGetMantras();
    }

    @Override
    public void onSuccess(SBBaseModel<List<SBMantra>> res) {
        super.onSuccess(res);
        eventBus.postSticky(new GetMantrasEvent(res.getPayload()));
    }

    /**
     * The list can be read through the public final field or through getResult, and both give the
     * same reference.
     */
    public final static class GetMantrasEvent {
        public final List<SBMantra> result;

        public GetMantrasEvent(List<SBMantra> result) {
            this.result = result;
        }

        public List<SBMantra> getResult() {
            return result;
        }
    }
}
