/*
 * Drives a bottom banner and full-screen interstitial ads for a fight screen, gated by server
 * settings read once from activity.fightDM's config. The constructor finds the optional banner
 * views, initialises each full-screen manager and starts loading the banner. The owning activity
 * must forward onResume, onPause and onDestroy. The banner becomes visible only after it has
 * loaded and once enough minutes have passed since the last recorded banner click, which is stored
 * in fightDM. onResume may show one ready full-screen ad chosen at random.
 */
package com.zalrotro.schoolboybattle.ad;

import android.app.Activity;
import android.view.View;

import com.zalrotro.schoolboybattle.R;
import com.zalrotro.schoolboybattle.api.model.SBConfig;
import com.zalrotro.schoolboybattle.ui.BaseFightActivity;
import com.zalrotro.schoolboybattle.ui.widget.FrameLL;
import com.zalrotro.schoolboybattle.utils.CodeUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class AdHelper {

    private AdView adView;
    private FrameLL frameLL;
    private final BaseFightActivity activity;
    private SBConfig.Setting setting;
    /**
     * Set to true by the banner's onAdLoaded callback; nothing in this class sets it back to
     * false.
     */
    private boolean mIsBannerLoaded = false;

    /**
     * Contract for a full-screen ad source: init once with the activity, ask isReady before show,
     * and show only when ready.
     */
    private interface FullScreenAdManager {
        void init(Activity activity);

        boolean isReady();

        void show();
    }

    /**
     * Interstitial manager. init only creates and configures the ad; the first load is triggered
     * by isReady, and each close triggers a reload so another ad is prepared.
     */
    private FullScreenAdManager mFullScreenAdmobManager = new FullScreenAdManager() {

        private InterstitialAd mInterstitialAd;

        @Override
        public void init(Activity activity) {
            mInterstitialAd = new InterstitialAd(activity);
            mInterstitialAd.setAdUnitId(activity.getString(R.string.ad_unit_id));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                    load();
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
        }

        private void load() {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("44C3D6C99304253A0E2ECB2AC1A6DF46")
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }

        @Override
        public boolean isReady() {
            // When the config turns this source off, the method returns false without touching the
            // interstitial, so no load starts.
            boolean ready = false;
            if (setting.getAdsFullScreen().getAndroid().isAdMob()) {
                ready = mInterstitialAd.isLoaded();
                // Starts a load only when nothing is loaded or in flight, so repeated isReady
                // calls do not stack requests.
                if (!ready && !mInterstitialAd.isLoading()) {
                    load();
                }
            }
            return ready;
        }

        @Override
        public void show() {
            mInterstitialAd.show();
        }
    };

    /**
     * Pool that onResume filters to the ready managers before picking one at random.
     */
    private FullScreenAdManager[] mFullScreenAdManagers = new FullScreenAdManager[]{
            mFullScreenAdmobManager,
    };

    public AdHelper(BaseFightActivity activity) {
        frameLL = (FrameLL) activity.findViewById(R.id.frameLL);
        adView = (AdView) activity.findViewById(R.id.ad_view);
        // Both views are optional. The banner is attached to the frame only when both exist, and
        // banner logic elsewhere is skipped when adView is null.
        if (frameLL != null && adView != null) {
            frameLL.setView(adView);
        }

        this.activity = activity;
        // Settings are captured once here, so config changes after construction are not seen by
        // this helper.
        setting = activity.fightDM.getConfig().getSettings();

        for (FullScreenAdManager fullScreenAdManager : mFullScreenAdManagers) {
            fullScreenAdManager.init(activity);
        }

        if (adView != null) {
            loadBanner();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    // Opening the banner counts as a click. It stamps the time, which hides the
                    // banner for the configured number of minutes, then requests a fresh banner.
                    bottomBannerClick();
                    loadBanner();
                }

                @Override
                public void onAdLoaded() {
                    mIsBannerLoaded = true;
                    tryShowBottomBanner();
                }
            });
        }
    }

    public void checkSecret() {
        if (adView != null) {
            SBConfig.Secad secad = setting.getSecad().getAndroid();
            // The frame is shown only if the banner is currently visible, the secad flag is on,
            // and CodeUtils.checkLimit accepts the configured limit; otherwise it is gone.
            if (adView.getVisibility() == View.VISIBLE
                    && secad.isStatus()
                    && CodeUtils.checkLimit(secad.getLimit())) {
                frameLL.setVisibility(View.VISIBLE);
            } else {
                frameLL.setVisibility(View.GONE);
            }
        }
    }

    private void tryShowBottomBanner() {
        if (adView != null) {
            // Hiding also collapses the surrounding frame, so a banner that is not shown leaves no
            // empty space.
            if (mIsBannerLoaded && isBottomBannerVisible()) {
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
                frameLL.setVisibility(View.GONE);
            }
        }
    }

    private void bottomBannerClick() {
        activity.fightDM.setLastBottomBannerLastClick(System.currentTimeMillis());
    }

    private boolean isBottomBannerVisible() {
        long timeClosed = setting.getAdSettings().getAndroid().getT();

        // Whole minutes since the last click, truncated. With T = 30, a click 45 minutes ago gives
        // 45 > 30, so the banner is shown; at 30 minutes 59 seconds the result is 30, which is not
        // greater, so it stays hidden.
        long deltaM = (System.currentTimeMillis()
                - activity.fightDM.getLastBottomBannerLastClick()) / 1000 / 60;
        return deltaM > timeClosed;
    }

    public void onResume(boolean showFullScreenAds) {
        if (adView != null) {
            tryShowBottomBanner();

            // Resumes the banner and requests a new one unless a load is already running.
            adView.resume();

            if (!adView.isLoading()) {
                loadBanner();
            }
        }

        // Readiness is checked even when showFullScreenAds is false, so interstitial loads are
        // still started for later resumes.
        ArrayList<FullScreenAdManager> readyManagers = new ArrayList<>();
        for (FullScreenAdManager fullScreenAdManager : mFullScreenAdManagers) {
            if (fullScreenAdManager.isReady()) {
                readyManagers.add(fullScreenAdManager);
            }
        }

        // A full-screen ad is shown only if the caller allows it, the config status is on, the
        // limit check passes, the show-on-return flag is set, and at least one manager is ready.
        if (showFullScreenAds) {
            SBConfig.AdsFullScreen android = setting.getAdsFullScreen().getAndroid();
            if (android.isStatus() && CodeUtils.checkLimit(android.getLimit())) {
                if (setting.getIsFullScreenAdsShowWhenReturn().isAndroid()) {
                    if (!readyManagers.isEmpty()) {
                        CodeUtils.getRandomItem(readyManagers).show();
                    }
                }
            }
        }
    }

    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    private void loadBanner() {
        if (adView != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("44C3D6C99304253A0E2ECB2AC1A6DF46")
                    .build();
            adView.loadAd(adRequest);
        }
    }

    public void hideBanner() {
        if (adView != null) {
            // Only the banner is hidden; the frame's visibility is left unchanged.
            adView.setVisibility(View.GONE);
        }
    }
}
