package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the Google Play Store's billing service. It answers unpaid: details with a price
 * for every product id asked, a buy intent whose flow pays nothing, no owned purchases.
 */
public class BillingServiceStandIn extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new StandInStub(this);
    }

    /**
     * The binder the service hands out.
     */
    public static class StandInStub extends IInAppBillingService.Stub {
        private final Context context;

        public StandInStub(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Prices come from the list position ($1.99 for the first id, $2.99 for the second), and
         * every id gets details; the Play Store gives only products set up for the app, at their
         * set prices.
         */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
            ArrayList<String> details = new ArrayList<>();
            try {
                for (int i = 0; i < ids.size(); i++) {
                    details.add(new JSONObject()
                            .put("productId", ids.get(i))
                            .put("type", type)
                            .put("price", "$" + (i + 1) + ".99")
                            .put("title", "Crystals " + ids.get(i))
                            .put("description", "Crystal pack").toString());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Intent intent = new Intent(context, BillingPurchaseActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return bundle;
        }

        /**
         * Always 0, whatever the token; the Play Store rejects a token that is not owned.
         */
        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 0;
        }
    }
}
