/*
 * Runs Google Play in-app purchases for the crystal coin store through the In-app Billing v3
 * service bound in onCreate. Once the service connects, a background SkuDetailsTask fetches prices
 * and posts a sticky SkuDetailsEvent. onSkuDetailsLoaded then matches those prices to the config's
 * store items and passes them to the listener. buy launches the Play purchase flow;
 * onActivityResult starts FightCheckPurchaseTask and consumes the item, and the sticky check event
 * ends in onCheckedPurchase. The host activity must forward onCreate, onResume, onPause,
 * onActivityResult and onDestroy, so the bus and service are registered and released in step.
 */
package com.zalrotro.schoolboybattle.ui.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.billing.Purchase;
import com.zalrotro.schoolboybattle.task.FightCheckPurchaseTask;
import com.zalrotro.schoolboybattle.task.Task;
import com.zalrotro.schoolboybattle.task.TaskManager;
import com.zalrotro.schoolboybattle.ui.BaseFightActivity;
import com.zalrotro.schoolboybattle.utils.UiUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaymentHelper {

	private static final String SKU_TYPE = "inapp";
	private static final String CHECK_PURCHASE_TASK = "CHECK_PURCHASE_TASK";
	private static final int BUY_REQUEST = 1001;
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int API = 3;
	/**
	 * Static, so the matched price list and its timestamp outlive a recreated helper or activity
	 * and are shared by every instance.
	 */
	private static List<SBConfig.StoreGPItem> googlePlayPurchases = null;
	private static long lastUpdate;
	/**
	 * Five minutes in milliseconds (300000); prices older than this are fetched again.
	 */
	private static final long CACHE_LIVE = 5 * 60 * 1000;
	private static final String SKU_DETAILS_TASK = "SKU_DETAILS_TASK";
	public TaskManager taskManager = TaskManager.instance;
	public EventBus bus = EventBus.getDefault();
	private IInAppBillingService service;
	private SecureRandom secureRandom = new SecureRandom();
	private BaseFightActivity activity;
	private PaymentListenr paymentListener;
	/**
	 * Random payload sent with the latest buy request and later passed to the purchase check task.
	 */
	private String lastDeveloperToken;

	public interface PaymentListenr {
		void onSkuDetailsLoaded(List<SBConfig.StoreGPItem> googlePlayPurchases);

		void onCheckedPurchase(String productId);
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Prices are requested as soon as the binding arrives; no other call is needed.
			service = IInAppBillingService.Stub.asInterface(binder);
			updateSkuDetails();
		}
	};

	public void onCreate(BaseFightActivity activity) {
		this.activity = activity;
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	public void onResume() {
		// Registering here delivers any sticky price or purchase-check event that was posted while
		// the activity was paused.
		bus.register(this);
	}

	public void onPause() {
		bus.unregister(this);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BUY_REQUEST) {
			// A missing RESPONSE_CODE extra counts as success, so only the activity result code
			// decides.
			int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
				try {
					Purchase purchase = new Purchase(purchaseData, dataSignature);
					// The check task starts before the consume call and carries the payload that
					// buy sent. Failures in parsing, starting the task or consuming are all
					// swallowed by the catch below.
					taskManager.startTask(
							new FightCheckPurchaseTask(purchase.getSku(), purchase.getToken(),
									lastDeveloperToken), CHECK_PURCHASE_TASK);
					service.consumePurchase(3, activity.getPackageName(), purchase.getToken());
				} catch (Exception ignore) {
				}
			}
		}
	}

	public void onDestroy() {
		if (service != null) {
			// Unbinds only while connected; once onServiceDisconnected has set service to null,
			// the binding is left alone.
			activity.unbindService(serviceConnection);
			service = null;
		}
		this.activity = null;
		this.paymentListener = null;
	}

	public void setPaymentListener(PaymentListenr paymentListener) {
		this.paymentListener = paymentListener;
	}

	public void buy(String productId) {
		if (service != null) {
			// 130 random bits written in base 32 give a token of at most 26 characters, new for
			// every purchase.
			lastDeveloperToken = new BigInteger(130, secureRandom).toString(32);
			try {
				Bundle buyIntentBundle =
						service.getBuyIntent(API, activity.getPackageName(), productId, SKU_TYPE,
								lastDeveloperToken);
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// The result arrives in onActivityResult under BUY_REQUEST, which the activity
				// must forward here.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), BUY_REQUEST,
						new Intent(), 0, 0, 0);
			} catch (Exception e) {
				UiUtils.showException(activity, e);
			}
		}
	}

	private void updateSkuDetails() {
		// Skips the request when the service is not connected or when an earlier task with this
		// tag is still running.
		boolean avaliable = (service != null) && !taskManager.isRunning(SKU_DETAILS_TASK);
		// Example: with CACHE_LIVE at 300000 and lastUpdate at 1000000, a call at 1200000 reuses
		// the cached list, while a call at 1300001 fetches again. A null list is always fetched.
		boolean updateFlag = googlePlayPurchases == null || (System.currentTimeMillis() -
				lastUpdate > CACHE_LIVE);
		if (avaliable && updateFlag) {
			taskManager.startTask(
					new SkuDetailsTask(service, activity.fightDM.getConfig().getStore()
							.getCrystalCoinsStore(),
							activity.getPackageName()), SKU_DETAILS_TASK);

		}
	}

	public List<SBConfig.StoreGPItem> getGooglePlayPurchases() {
		return googlePlayPurchases;
	}


	public static class SkuDetailsTask implements Task<List<Purchase>> {

		private final List<SBConfig.StoreGPItem> warCoinsStore;
		private final String packageName;
		private IInAppBillingService service;

		public SkuDetailsTask(IInAppBillingService service, List<SBConfig.StoreGPItem> warCoinsStore,
				String packageName) {
			this.service = service;
			this.warCoinsStore = warCoinsStore;
			this.packageName = packageName;
		}

		@Override
		public String getTag() {
			return SKU_DETAILS_TASK;
		}

		@Override
		public void setTag(String tag) {
		}

		@Override
		public List<Purchase> onRun() throws Exception {
			// Consumes any purchases already owned before fetching prices, so an item left
			// unconsumed earlier can be bought again.
			consumePurchases(service, packageName);
			if (service != null) {
				// Collects the Play product id of every store item, so all prices come back in one
				// getSkuDetails call.
				ArrayList<String> skuList = new ArrayList<>(warCoinsStore.size());
				for (SBConfig.StoreGPItem warCoinsStoreItem : warCoinsStore) {
					skuList.add(warCoinsStoreItem.getGoogleId());
				}
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				Bundle details = service.getSkuDetails(API, packageName, SKU_TYPE, querySkus);
				// Any response code other than 0 becomes an exception; because onFail is empty, a
				// failed fetch leaves the cached list unchanged.
				if (details.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
					ArrayList<Purchase> result = new ArrayList<>();
					for (String responseItem : details.getStringArrayList("DETAILS_LIST")) {
						Purchase purchase = new Purchase(responseItem, "");
						result.add(purchase);
					}
					return result;
				} else {
					throw new IllegalStateException("fail details");
				}
			} else {
				throw new IllegalStateException("null service");
			}
		}

		@Override
		public void onSuccess(List<Purchase> result) {
			// Sticky, so the result stays on the default bus until a helper registers and removes
			// it.
			EventBus.getDefault().postSticky(new SkuDetailsEvent(result));
		}

		@Override
		public void onFail(Exception e) {
		}
	}

	public static class SkuDetailsEvent {
		private final List<Purchase> result;

		public SkuDetailsEvent(List<Purchase> result) {
			this.result = result;
		}

		public List<Purchase> getResult() {
			return result;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public final void onSkuDetailsLoaded(SkuDetailsEvent event) {
		// Removing the sticky event stops it from being delivered again on the next register.
		activity.bus.removeStickyEvent(event);
		List<Purchase> purchases = event.getResult();
		List<SBConfig.StoreGPItem> storeGPItems = new ArrayList<>();
		List<SBConfig.StoreGPItem> warCoinsStore =
				activity.fightDM.getConfig().getStore().getCrystalCoinsStore();
		// Each returned price is matched to store items by Play id. Store items with no returned
		// details are left out, and the list follows the order of the returned details.
		for (Purchase purchase : purchases) {
			for (SBConfig.StoreGPItem storeGPItem : warCoinsStore) {
				if (purchase.getSku().equals(storeGPItem.getGoogleId())) {
					storeGPItem.setGpPrice(purchase.getPrice());
					storeGPItems.add(storeGPItem);
				}
			}
		}
		googlePlayPurchases = storeGPItems;
		if (paymentListener != null) {
			paymentListener.onSkuDetailsLoaded(googlePlayPurchases);
		}
		// The timestamp is set only here, so a failed fetch does not reset the cache age.
		lastUpdate = System.currentTimeMillis();
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public final void onCheckedPurchase(FightCheckPurchaseTask.FightCheckPurchaseEvent event) {
		bus.removeStickyEvent(event);
		Toast.makeText(activity, "Покупка успешно совершена", Toast.LENGTH_SHORT).show();
		if (paymentListener != null) {
			paymentListener.onCheckedPurchase(event.getProductId());
		}
	}

	/**
	 * Lists all owned in-app items and consumes each one. A remote error while listing returns
	 * quietly, and a failure on one item is skipped so the rest are still consumed.
	 */
	public static void consumePurchases(IInAppBillingService service, String packageName) {
		Bundle listPurchases;
		try {
			listPurchases = service.getPurchases(API, packageName, SKU_TYPE, "");
		} catch (RemoteException e) {
			return;
		}
		ArrayList<String> listData = listPurchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		if (listData != null) {
			for (String data : listData) {
				try {
					Purchase purchase = new Purchase(data, "");
					service.consumePurchase(API, packageName, purchase.getToken());
				} catch (Exception ignore) {
				}
			}
		}
	}
}
