/*
 * Shared string keys for one item and for shop categories, including premium variants of four
 * categories.
 */
package com.zalrotro.schoolboybattle.utils;

public interface SBConstants {

    String ITEM_BUSINESS_TOTEM = "business_totem";

    String CATEGORY_IMPRESS = "impress";
    String CATEGORY_CLASSMATE = "classmate";
    String CATEGORY_GADGET = "gadgets";
    String CATEGORY_TRANSPORT = "transport";
    String CATEGORY_BUSINESS = "business";
    String CATEGORY_HEALTH = "health";
    String CATEGORY_MOOD = "mood";
    String CATEGORY_STUDY = "study";
    /**
     * Each premium key is its base key's value plus the suffix _premium; for example, the gadget
     * key "gadgets" becomes "gadgets_premium".
     */
    String CATEGORY_IMPRESS_PREMIUM = "impress_premium";
    String CATEGORY_CLASSMATE_PREMIUM = "classmate_premium";
    String CATEGORY_GADGET_PREMIUM = "gadgets_premium";
    String CATEGORY_TRANSPORT_PREMIUM = "transport_premium";

}
