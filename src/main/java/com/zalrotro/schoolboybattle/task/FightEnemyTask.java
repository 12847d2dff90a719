/*
 * Starts a fight against one enemy user, sending the inner id of its id object. The response is a
 * battle result rather than a user, so this extends BaseApiTask directly. It does ChangeUserTask's
 * storing and bonus check itself, using the result's player.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBBattleResult;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightEnemyTask extends BaseApiTask<SBBattleResult> {

	private final SBUser enemy;

	public FightEnemyTask(SBUser enemy) {
		this.enemy = enemy;
	}

	@Override
	protected SBBaseModel<SBBattleResult> onApiRun() throws Exception {
		return api.fightEnemy(enemy.getId().getId());
	}

	public static class FightEnemySuccessEvent {
		private final SBBattleResult result;

		public FightEnemySuccessEvent(SBBattleResult payload) {
			this.result = payload;
		}

		public SBBattleResult getResult() {
			return result;
		}
	}

	@Override
	public void onSuccess(SBBaseModel<SBBattleResult> result) {
		super.onSuccess(result);
		SBBattleResult payload = result.getPayload();
		// Stored before the success event is posted, so its subscribers see the post-battle user.
		app.getFightDataManager().setUser(payload.getPlayer());
		checkBonus(payload.getPlayer());
		eventBus.postSticky(new FightEnemySuccessEvent(payload));
	}
}
