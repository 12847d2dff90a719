/*
 * Sends the fixed action name "accelerate" for one mantra through the general mantra-action
 * endpoint. After the user is stored, a sticky AccelerateMantraEvent follows.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBMantra;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightAccelerateMantraTask extends ChangeUserTask {

	private final SBMantra mantra;

	public FightAccelerateMantraTask(SBMantra mantra) {
		this.mantra = mantra;
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		// Only the inner id of the mantra's id object is sent.
		return api.fightMantraAction("accelerate", mantra.getId().getId());
	}

	public static final class AccelerateMantraEvent {
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new AccelerateMantraEvent());
	}

}
