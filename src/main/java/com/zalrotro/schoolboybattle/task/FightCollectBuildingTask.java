/*
 * Collects from one building by the inner id of its id object. ChangeUserTask stores the returned
 * user and checks its bonus, then an empty sticky CollectBuildingEvent is posted.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBuilding;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightCollectBuildingTask extends ChangeUserTask {

	private final SBBuilding building;

	public FightCollectBuildingTask(SBBuilding building) {
		this.building = building;
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		return api.fightCollectBuilding(building.getId().getId());
	}

	public static class CollectBuildingEvent {

	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new CollectBuildingEvent());
	}

}
