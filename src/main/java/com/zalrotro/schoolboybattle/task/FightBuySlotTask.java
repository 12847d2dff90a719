/*
 * Buys one extra slot, artifact or army as chosen at construction. A sticky FightBuySlotEvent is
 * posted after the returned user is stored.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightBuySlotTask extends ChangeUserTask {

	private final boolean artifact;

	public static class FightBuySlotEvent {
	}

	public FightBuySlotTask(boolean artifact) {
		this.artifact = artifact;
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		// true selects the artifact-slot endpoint, false the army-slot endpoint.
		return artifact ? api.fightBuyArtifactSlot() : api.fightBuyArmySlot();
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new FightBuySlotEvent());
	}

}
