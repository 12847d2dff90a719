/*
 * Base for server actions that return the updated user. On success it schedules any active bonus
 * event and stores the new user in the fight data manager.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public abstract class ChangeUserTask extends BaseApiTask<SBUser> {

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		checkBonus(result.getPayload());
		app.getFightDataManager().setUser(result.getPayload());
	}

}
