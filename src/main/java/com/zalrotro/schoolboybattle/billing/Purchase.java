package com.zalrotro.schoolboybattle.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase, or the SKU details of a product, read from the JSON the billing service
 * returns. The signature is not checked here: the server checks each purchase
 * (FightCheckPurchaseTask).
 */
public class Purchase {

    private final String sku;
    private final String token;
    private final String price;

    /**
     * @throws JSONException when json is not a JSON object
     */
    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getPrice() {
        return price;
    }
}
