/*
 * Asks the server to accelerate one building, sending the inner id of its id object. On success, a
 * sticky AccelerateBuildingEvent follows ChangeUserTask's storing of the user.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBuilding;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightAccelerateBuildingTask extends ChangeUserTask {

	private final SBBuilding building;

	public FightAccelerateBuildingTask(SBBuilding building) {
		this.building = building;
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		return api.fightAccelerateBuilding(building.getId().getId());
	}

	public static class AccelerateBuildingEvent {
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		// Posted after super.onSuccess, so the new user is already stored.
		eventBus.postSticky(new AccelerateBuildingEvent());
	}

}
