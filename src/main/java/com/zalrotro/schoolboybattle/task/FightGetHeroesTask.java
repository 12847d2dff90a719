/*
 * Loads the list of heroes and republishes it unchanged after the base FINISH status. No user or
 * bonus is touched.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBHero;

import java.util.List;

public class FightGetHeroesTask extends BaseApiTask<List<SBHero>> {

	@Override
	protected SBBaseModel<List<SBHero>> onApiRun() throws Exception {
		return api.fightGetHeroes();
	}

	/**
	 * Sticky, so the last list stays on the bus for subscribers that register later.
	 */
	public static class GetHeroesSuccess {
		private final List<SBHero> heroes;

		public GetHeroesSuccess(List<SBHero> heroes) {
			this.heroes = heroes;
		}

		public List<SBHero> getHeroes() {
			return heroes;
		}
	}

	@Override
	public void onSuccess(SBBaseModel<List<SBHero>> result) {
		super.onSuccess(result);
		eventBus.postSticky(new GetHeroesSuccess(result.getPayload()));
	}

}
