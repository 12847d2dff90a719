/*
 * Buys coins either as a store pack or as a raw amount with a source string, depending on the
 * constructor used. On success the user is stored and a sticky BuyCoinsEvent is posted.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightBuyCoinsTask extends ChangeUserTask {

	private long coins;
	private String source;
	private SBConfig.StoreItem item;

	public static class BuyCoinsEvent {
	}

	public FightBuyCoinsTask(SBConfig.StoreItem item) {
		this.item = item;
	}

	public FightBuyCoinsTask(long coins, String source) {
		this.coins = coins;
		this.source = source;
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		// The amount constructor leaves item null. For example, new FightBuyCoinsTask(500, s)
		// calls fightBuyCoins(500, s), while the item constructor uses the pack endpoint.
		return item != null ? api.fightBuyCoinsPack(item.getId())
				: api.fightBuyCoins(coins, source);
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new BuyCoinsEvent());
	}

}
