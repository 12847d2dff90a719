/*
 * Buys a shop item by its type and inner id. After ChangeUserTask stores the updated user, a
 * sticky BuyItemSuccess is posted with the same item instance that was passed in.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBShopItem;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightBuyItem extends ChangeUserTask {

	private final SBShopItem item;

	public static class BuyItemSuccess {
		private final SBShopItem item;

		public BuyItemSuccess(SBShopItem item) {
			this.item = item;
		}

		public SBShopItem getItem() {
			return item;
		}
	}

	public FightBuyItem(SBShopItem item) {
		this.item = item;
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		return api.fightBuyItem(item.getType(), item.getId().getId());
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		// Holds the requested item, not anything read from the response.
		eventBus.postSticky(new BuyItemSuccess(item));
	}

}
