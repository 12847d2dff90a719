package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' full-screen ad. A load answers at once with an empty ad; show()
 * opens AdActivity, which closes by itself, and the listener hears opened and then closed.
 */
public class InterstitialAd {
    private final Context context;
    private AdListener adListener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The id is ignored; the real ad needs one set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        context.startActivity(new Intent(context, AdActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (adListener != null) {
            adListener.onAdOpened();
        }
        // onAdClosed comes on the next main-thread turn, not when the ad screen closes.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
