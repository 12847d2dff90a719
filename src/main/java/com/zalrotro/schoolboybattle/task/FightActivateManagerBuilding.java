/*
 * Activates the manager of one building, identified by the inner id of its id object.
 * ChangeUserTask stores the returned user and checks its bonus before the event is posted.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBuilding;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightActivateManagerBuilding extends ChangeUserTask {

	private final SBBuilding building;

	public FightActivateManagerBuilding(SBBuilding building) {
		this.building = building;
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		return api.fightActivateBuildingManager(building.getId().getId());
	}

	/**
	 * Carries no data: when it is posted, super.onSuccess has already set the updated user.
	 */
	public static class ActivateManagerBuildingEvent {
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new ActivateManagerBuildingEvent());
	}
}
