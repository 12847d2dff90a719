/*
 * Sends a purchase's product id, token and developer payload to the server for checking. On
 * success, ChangeUserTask stores the returned user and a sticky FightCheckPurchaseEvent carries
 * back the product id.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.api.model.SBBaseModel;
import com.zalrotro.schoolboybattle.api.model.SBUser;

public class FightCheckPurchaseTask extends ChangeUserTask {

    private final String productId;

    private final String purchaseToken;

    private final String devPayload;

	public FightCheckPurchaseTask(String productId, String purchaseToken, String devPayload) {
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.devPayload = devPayload;
	}

	/**
	 * Exposes only the product id. The token and payload stay in the task.
	 */
	public static class FightCheckPurchaseEvent {
		private final String productId;

		public FightCheckPurchaseEvent(String productId) {
			this.productId = productId;
		}

		public String getProductId() {
			return productId;
		}
	}

	@Override
	protected SBBaseModel<SBUser> onApiRun() throws Exception {
		return api.fightCheckPurchase(productId, purchaseToken, devPayload);
	}

	@Override
	public void onSuccess(SBBaseModel<SBUser> result) {
		super.onSuccess(result);
		eventBus.postSticky(new FightCheckPurchaseEvent(productId));
	}
}
