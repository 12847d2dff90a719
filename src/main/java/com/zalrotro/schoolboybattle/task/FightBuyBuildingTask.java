/*
 * Buys one building by the inner id of its id object. ChangeUserTask stores the updated user and
 * checks its bonus, then a sticky BuyBuildingEvent with no payload is posted.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBuilding;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightBuyBuildingTask extends ChangeUserTask {

	private final SBBuilding building;

	public FightBuyBuildingTask(SBBuilding building) {
		this.building = building;
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		return api.fightBuyBuilding(building.getId().getId());
	}

	public static class BuyBuildingEvent {
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new BuyBuildingEvent());
	}
}
