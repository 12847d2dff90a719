package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener. Every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
