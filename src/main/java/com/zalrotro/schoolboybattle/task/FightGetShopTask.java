/*
 * Requests the fight shop through api.fightGetShop(). After the superclass success handling, it
 * posts the resulting SBShop as a sticky GetFightShopSuccess event.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBShop;

public class FightGetShopTask extends BaseApiTask<SBShop> {
    @Override
    protected SBBaseModel<SBShop> onApiRun() throws Exception {
        return api.fightGetShop();
    }

    @Override
    public void onSuccess(SBBaseModel<SBShop> res) {
        super.onSuccess(res);
        eventBus.postSticky(new GetFightShopSuccess(res.getPayload()));
    }

    /**
     * Carries the shop payload to event subscribers unchanged.
     */
    public static class GetFightShopSuccess {
        private final SBShop shop;

        public GetFightShopSuccess(SBShop shop) {
            this.shop = shop;
        }

        public SBShop getShop() {
            return shop;
        }
    }
}
