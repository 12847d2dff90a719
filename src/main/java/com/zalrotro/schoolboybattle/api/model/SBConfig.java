/*
 * Gson-mapped tree of remote game configuration. The root SBConfig holds level backgrounds, the
 * store catalogue, building limits and ad/share settings, each as a nested static class read
 * through getters. Each field name, or its @SerializedName value, is the JSON key, so renaming an
 * unannotated field changes which key fills it. Several ad classes carry an "android" member of
 * their own type or a wrapper, so the same fields can appear one level deeper under that key.
 * Apart from StoreGPItem's price string and Secad's nested reference, every field is final and set
 * once, by the constructor or by the parser.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class SBConfig {

    /**
     * Holds an on/off flag, an int chance and a float limit. The android field refers to another
     * Secad, so a JSON object may nest the same three fields under an "android" key; it is null
     * when that key is absent.
     */
    public static class Secad {
        private final boolean status;
        private final int chance;
        private final float limit;
        /**
         * The only non-final field in this class; it is assigned by the constructor or the parser
         * and read through getAndroid.
         */
        private Secad android;

        public Secad(boolean status, int chance, float limit, Secad android) {
            this.status = status;
            this.chance = chance;
            this.limit = limit;
            this.android = android;
        }

        public Secad getAndroid() {
            return android;
        }

        public float getLimit() {
            return limit;
        }

        public boolean isStatus() {
            return status;
        }

        public int getChance() {
            return chance;
        }
    }

    /**
     * Wraps a single flag read from the "android" key; it is the type of Setting's
     * isFullScreenAdsShowWhenReturn.
     */
    public static class FullScreenAdsShowWhenReturn {
        private final boolean android;

        public FullScreenAdsShowWhenReturn(boolean android) {
            this.android = android;
        }

        public boolean isAndroid() {
            return android;
        }
    }

    /**
     * Full-screen ad settings: a master status flag, separate adMob and chartBoost flags and a
     * float limit. The self-typed android field lets the same shape repeat under an "android" key.
     */
    public static class AdsFullScreen {
        private final boolean status;
        private final boolean adMob;
        private final boolean chartBoost;
        private final float limit;
        private final AdsFullScreen android;

        public AdsFullScreen(boolean status, boolean adMob, boolean chartBoost, float limit, AdsFullScreen android) {
            this.status = status;
            this.adMob = adMob;
            this.chartBoost = chartBoost;
            this.limit = limit;
            this.android = android;
        }

        public boolean isStatus() {
            return status;
        }

        public boolean isAdMob() {
            return adMob;
        }

        public boolean isChartBoost() {
            return chartBoost;
        }

        public float getLimit() {
            return limit;
        }

        public AdsFullScreen getAndroid() {
            return android;
        }
    }

    /**
     * Nests AdAndroid under the "android" key; the two long values t and c are only stored and
     * returned here.
     */
    public static class AdSetting {

        private final AdAndroid android;

        public AdSetting(AdAndroid android) {
            this.android = android;
        }

        public AdAndroid getAndroid() {
            return android;
        }

        public static class AdAndroid {

            // Field names match the JSON keys
            private final long t;
            private final long c;

            public AdAndroid(long t, long c) {
                this.t = t;
                this.c = c;
            }

            public long getT() {
                return t;
            }

            public long getC() {
                return c;
            }
        }

    }

    /**
     * Groups the ad sections, the review flag and the share text. The constructor takes its
     * arguments in a different order from the field declarations, with reviewTime before
     * isFullScreenAdsShowWhenReturn and shareText, so callers building one by hand must follow the
     * parameter list.
     */
    public static class Setting {
        private final AdsFullScreen adsFullScreen;
        /**
         * Unannotated, so Gson fills it from the key "isFullScreenAdsShowWhenReturn", prefix
         * included.
         */
        private final FullScreenAdsShowWhenReturn isFullScreenAdsShowWhenReturn;
        private final Secad secad;
        private final AdSetting adSettings;
        @SerializedName(value = "share_text")
        private final String shareText;
        private final boolean reviewTime;

        public Setting(AdsFullScreen adsFullScreen, Secad secad, AdSetting adSettings, boolean reviewTime, FullScreenAdsShowWhenReturn isFullScreenAdsShowWhenReturn, String shareText) {
            this.adsFullScreen = adsFullScreen;
            this.secad = secad;
            this.adSettings = adSettings;
            this.reviewTime = reviewTime;
            this.isFullScreenAdsShowWhenReturn = isFullScreenAdsShowWhenReturn;
            this.shareText = shareText;
        }

        public AdsFullScreen getAdsFullScreen() {
            return adsFullScreen;
        }

        public Secad getSecad() {
            return secad;
        }

        public AdSetting getAdSettings() {
            return adSettings;
        }

        public boolean isReviewTime() {
            return reviewTime;
        }

        public FullScreenAdsShowWhenReturn getIsFullScreenAdsShowWhenReturn() {
            return isFullScreenAdsShowWhenReturn;
        }

        public String getShareText() {
            return shareText;
        }
    }

    /**
     * Carries one int read from max_allowed_level_for_upgrade; it stays 0 if the key is missing
     * from the parsed data.
     */
    public static class Buildings {
        @SerializedName(value = "max_allowed_level_for_upgrade")
        private final int maxAllowedLevelForUpgrade;

        public Buildings(int maxAllowedLevelForUpgrade) {
            this.maxAllowedLevelForUpgrade = maxAllowedLevelForUpgrade;
        }

        public int getMaxAllowedLevelForUpgrade() {
            return maxAllowedLevelForUpgrade;
        }
    }

    /**
     * Ties a time-limited discount to a replacement SBCost. expirationDate is kept as a raw long
     * and discountValue as an int, with no conversion or range check here.
     */
    public static class Discount {

        @SerializedName(value = "expiration_date")
        private final long expirationDate;

        @SerializedName(value = "discount_value")
        private final int discountValue;

        private final SBCost cost;

        public Discount(long expirationDate, int discountValue, SBCost cost) {
            this.expirationDate = expirationDate;
            this.discountValue = discountValue;
            this.cost = cost;
        }

        public long getExpirationDate() {
            return expirationDate;
        }

        public int getDiscountValue() {
            return discountValue;
        }

        public SBCost getCost() {
            return cost;
        }
    }

    /**
     * Base catalogue entry used in every store list and slot map. Items are ordered by their long
     * value, so sorting a list of them puts the smallest value first.
     */
    public static class StoreItem implements Comparable<StoreItem> {

        private final String id;
        private final String title;
        private final String description;
        private final String icon;
        private final SBCost cost;
        private final long value;

        public StoreItem(String id, String title, String description, String icon, SBCost cost, long value) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.icon = icon;
            this.cost = cost;
            this.value = value;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getIcon() {
            return icon;
        }

        public SBCost getCost() {
            return cost;
        }

        public long getValue() {
            return value;
        }

        @Override
        public int compareTo(@NonNull StoreItem another) {
            // Compares the longs directly instead of returning a difference, which could not fit
            // in an int. For value 5 against 10 the second test gives -1, for 10 against 5 the
            // first gives 1, and equal values give 0.
            return value > another.value ? 1 : value < another.value ? -1 : 0;
        }
    }

    /**
     * Store entry for the crystal list; it adds a google_id, an optional Discount and a price
     * string that is filled in later.
     */
    public static class StoreGPItem extends StoreItem {

        @SerializedName(value = "google_id")
        private final String googleId;
        private final Discount discount;
        /**
         * Not set by the constructor. It stays null until setGpPrice stores a value, unless the
         * parsed data held a "gpPrice" key.
         */
        private String gpPrice;

        public StoreGPItem(String title, String description, String icon, SBCost cost, String google_id, Discount discount, long value) {
            // StoreItem receives an empty id here, so items built through this constructor all
            // share the same id; googleId is the per-item identifier passed in.
            super("", title, description, icon, cost, value);
            this.googleId = google_id;
            this.discount = discount;
        }

        public String getGpPrice() {
            return gpPrice;
        }

        public void setGpPrice(String gpPrice) {
            this.gpPrice = gpPrice;
        }

        public String getGoogleId() {
            return googleId;
        }

        public Discount getDiscount() {
            return discount;
        }
    }

    /**
     * Four store sections. The two slot maps are keyed by Integer, which Gson converts from the
     * JSON object's string keys, while the two coin stores are lists. The crystal list holds
     * StoreGPItem, so its entries also carry googleId, discount and price.
     */
    public static class Store {

        @SerializedName(value = "unit_slot")
        private final HashMap<Integer, StoreItem> unitSlot;
        @SerializedName(value = "artifact_slot")
        private final HashMap<Integer, StoreItem> artifactSlot;
        @SerializedName(value = "crystal_coins_store")
        private final List<StoreGPItem> crystalCoinsStore;
        @SerializedName(value = "gold_coins_store")
        private final List<StoreItem> goldCoinsStore;

        public Store(HashMap<Integer, StoreItem> unitSlot, HashMap<Integer, StoreItem> artifactSlot, List<StoreGPItem> crystalCoinsStore, List<StoreItem> goldCoinsStore) {
            this.unitSlot = unitSlot;
            this.artifactSlot = artifactSlot;
            this.crystalCoinsStore = crystalCoinsStore;
            this.goldCoinsStore = goldCoinsStore;
        }

        /**
         * Returns the live map, not a copy, so changes a caller makes are seen by every other
         * holder of this Store.
         */
        public HashMap<Integer, StoreItem> getUnitSlot() {
            return unitSlot;
        }

        public HashMap<Integer, StoreItem> getArtifactSlot() {
            return artifactSlot;
        }

        public List<StoreGPItem> getCrystalCoinsStore() {
            return crystalCoinsStore;
        }

        public List<StoreItem> getGoldCoinsStore() {
            return goldCoinsStore;
        }
    }

    /**
     * Links a background image URL to a level band from start_level to end_level. The constructor
     * takes endLevel before startLevel, the reverse of the getter order, so swapped arguments
     * would compile without any error.
     */
    public static class Background {
        private final String url;
        @SerializedName(value = "end_level")
        private final int endLevel;
        @SerializedName(value = "start_level")
        private final int startLevel;

        public Background(String url, int endLevel, int startLevel) {
            this.url = url;
            this.endLevel = endLevel;
            this.startLevel = startLevel;
        }

        public int getStartLevel() {
            return startLevel;
        }

        public int getEndLevel() {
            return endLevel;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Root fields read from the keys backgrounds, store, buildings and settings; each is null when
     * its key is absent.
     */
    private final List<Background> backgrounds;
    private final Store store;
    private final Buildings buildings;
    private final Setting settings;

    public SBConfig(List<Background> backgrounds, Store store, Buildings buildings, Setting settings) {
        this.backgrounds = backgrounds;
        this.store = store;
        this.buildings = buildings;
        this.settings = settings;
    }

    public List<Background> getBackgrounds() {
        return backgrounds;
    }

    public Store getStore() {
        return store;
    }

    public Buildings getBuildings() {
        return buildings;
    }

    public Setting getSettings() {
        return settings;
    }
}
