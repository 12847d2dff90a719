/*
 * Fetches one battle's result by id. Unlike ChangeUserTask subclasses, it stores no user and
 * checks no bonus. It only republishes the payload after the base FINISH status.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBattleResult;

public class FightBattleDataTask extends BaseApiTask<SBBattleResult> {

	private final String battleId;

	public FightBattleDataTask(String battleId) {
		this.battleId = battleId;
	}

	@Override
	protected SBBaseModel<SBBattleResult> onApiRun() throws Exception {
		return api.fightBattleData(battleId);
	}

	/**
	 * Sticky, so a screen registering after the request finishes still gets the last result.
	 */
	public static final class FightBattleDataEvent {
		private final SBBattleResult result;

		public FightBattleDataEvent(SBBattleResult result) {
			this.result = result;
		}

		public SBBattleResult getResult() {
			return result;
		}
	}

	@Override
	public void onSuccess(SBBaseModel<SBBattleResult> result) {
		super.onSuccess(result);
		eventBus.postSticky(new FightBattleDataEvent(result.getPayload()));
	}

}
