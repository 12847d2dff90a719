package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads' full-screen ad screen: the empty ad closes at once.
 */
public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
