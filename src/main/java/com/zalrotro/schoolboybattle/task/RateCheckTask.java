/*
 * Asks the server whether to show the rate dialog. When the payload status is true, it waits the
 * payload's delay in seconds on the worker thread before returning. onSuccess then posts a sticky
 * ShowRateDialog.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBRateCheck;
import com.zalrotro.schoolboybattle.utils.CodeUtils;

public class RateCheckTask extends BaseApiTask<SBRateCheck> {
    public static class ShowRateDialog {

    }

    @Override
    protected SBBaseModel<SBRateCheck> onApiRun() throws Exception {
        // Passes 0 for a release build and 1 otherwise.
        SBBaseModel<SBRateCheck> result = api.fightCheckRate(CodeUtils.isRelease() ? 0 : 1);
        if (result.isOK()) {
            SBRateCheck payload = result.getPayload();
            if (payload.isStatus()) {
                // The delay is in seconds, so a delay of 10 sleeps 10000 ms.
                Thread.sleep(payload.getDelay() * 1000);
            }
        }
        return result;
    }

    @Override
    public void onSuccess(SBBaseModel<SBRateCheck> res) {
        super.onSuccess(res);
        if (res.getPayload().isStatus()) {
            eventBus.postSticky(new ShowRateDialog());
        }
    }

    /**
     * Empty override, so this task adds nothing of its own when postFailEvent is called.
     */
    @Override
    protected void postFailEvent(Exception e) {
    }
}
