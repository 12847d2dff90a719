package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store's purchase screen that BUY_INTENT opens. It closes at once and pays
 * nothing: it answers a flow canceled by the user.
 */
public class BillingPurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 1 is the billing answer for a flow the user canceled.
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        finish();
    }
}
