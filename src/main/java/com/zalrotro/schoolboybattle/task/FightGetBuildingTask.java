/*
 * Loads the list of buildings from the server and publishes it as a sticky GetBuildingEvent. It
 * does not change the stored user.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBuilding;

import java.util.List;

public class FightGetBuildingTask extends BaseApiTask<List<SBBuilding>> {

	@Override
	protected SBBaseModel<List<SBBuilding>> onApiRun() throws Exception {
		return api.fightGetBuildings();
	}

	public static class GetBuildingEvent {
		private final List<SBBuilding> buildings;

		public GetBuildingEvent(List<SBBuilding> buildings) {
			this.buildings = buildings;
		}

		public List<SBBuilding> getBuildings() {
			return buildings;
		}
	}

	@Override
	public void onSuccess(SBBaseModel<List<SBBuilding>> result) {
		super.onSuccess(result);
		// Passed straight from the response, so a null payload reaches subscribers as null.
		eventBus.postSticky(new GetBuildingEvent(result.getPayload()));
	}

}
