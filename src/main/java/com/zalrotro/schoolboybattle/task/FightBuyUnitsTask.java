/*
 * Buys units given as a map from unit key to count, sent as string values. On success the user is
 * stored and a sticky BuyUnitsSuccess is posted.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

import java.util.HashMap;
import java.util.Map;

public class FightBuyUnitsTask extends ChangeUserTask {

    public static class BuyUnitsSuccess {
        
    }

    public FightBuyUnitsTask(Map<String, Integer> units) {
        for (String k : units.keySet()) {
            int v = units.get(k);
            // Counts of zero or less are dropped, so {a=3, b=0} is sent as {a="3"}. Each count is
            // unboxed to int, so counts must be non-null.
            if (v > 0) unitsStr.put(k, String.valueOf(v));
        }
    }

    /**
     * Field initializers run before the constructor body whatever their position, so the map
     * exists when the loop fills it.
     */
    private final Map<String, String> unitsStr = new HashMap<>();

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		return api.fightBuyUnits(unitsStr);
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new BuyUnitsSuccess());
	}

}
