/*
 * Reports a share to the server through api.fightShare with the post id, share type, level and
 * vkId, then posts a sticky FightShareEvent naming the share type. Instances come only from
 * newLevelTask and selfieTask, which fix the type to one of the two constants.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;

public class FightShareTask extends BaseApiTask<Object> {
    public static final String NEW_LEVEL_TYPE = "new_level";
    public static final String SELFIE_TYPE = "selfie";

    /**
     * Carries the share type so a subscriber can tell a new-level share from a selfie share.
     */
    public static class FightShareEvent {
        private final String shareType;

        public FightShareEvent(String shareType) {
            this.shareType = shareType;
        }

        public String getShareType() {
            return shareType;
        }
    }

    private int postId;
    private String shareType;
    private int level;
    private int vkId;

    /**
     * Private, so shareType can only ever be NEW_LEVEL_TYPE or SELFIE_TYPE.
     */
    private FightShareTask(int postId, String shareType, int level, int vkId) {
        this.postId = postId;
        this.shareType = shareType;
        this.level = level;
        this.vkId = vkId;
    }

    public static FightShareTask newLevelTask(int postId, int level, int vkId) {
        return new FightShareTask(postId, NEW_LEVEL_TYPE, level, vkId);
    }

    public static FightShareTask selfieTask(int postId, int level, int vkId) {
        return new FightShareTask(postId, SELFIE_TYPE, level, vkId);
    }

    @Override
    protected SBBaseModel<Object> onApiRun() throws Exception {
        // The payload is typed Object and is never read; success only triggers the event.
        return api.fightShare(postId, shareType, level, vkId);
    }

    @Override
    public void onSuccess(SBBaseModel<Object> res) {
        super.onSuccess(res);
        eventBus.postSticky(new FightShareEvent(shareType));
    }
}
