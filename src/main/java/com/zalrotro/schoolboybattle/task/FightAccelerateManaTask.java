/*
 * Requests mana acceleration with no parameters. After ChangeUserTask stores the returned user, an
 * empty sticky AccelerateMana event is posted.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightAccelerateManaTask extends ChangeUserTask {

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		return api.fightAccelerateMana();
	}

	public static class AccelerateMana {
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new AccelerateMana());
	}
}
