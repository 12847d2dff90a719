/*
 * Fetches the VK rating with api.ratingVk(). After the superclass success handling, it posts the
 * payload as a sticky VkRatingEvent.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBRatingVk;

public class VkRatingTask extends BaseApiTask<SBRatingVk> {
    @Override
    protected SBBaseModel<SBRatingVk> onApiRun() throws Exception {
        return api.ratingVk();
    }

    /**
     * Event that carries the SBRatingVk payload unchanged.
     */
    public static class VkRatingEvent {
        private final SBRatingVk ratingVk;

        public VkRatingEvent(SBRatingVk ratingVk) {
            this.ratingVk = ratingVk;
        }

        public SBRatingVk getRatingVk() {
            return ratingVk;
        }
    }

    @Override
    public void onSuccess(SBBaseModel<SBRatingVk> res) {
        super.onSuccess(res);
        eventBus.postSticky(new VkRatingEvent(res.getPayload()));
    }
}
