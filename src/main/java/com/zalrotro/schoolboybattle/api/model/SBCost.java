/*
 * Holds an amount of money with the name of its currency, and carries it between Android
 * components as a Parcelable. writeToParcel writes the amount and then the currency. The protected
 * Parcel constructor reads them back in that same order, and CREATOR uses it to rebuild single
 * values and arrays.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A price or an amount of money: crystals when the currency is "CRYSTALS", game coins otherwise.
 */
public class SBCost implements Parcelable {

    public static final String CRYSTALS = "CRYSTALS";

    private long amount;
    private String currency;

    public SBCost(long amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * True only for exactly "CRYSTALS". A null currency gives false, because equals is called on
     * the constant.
     */
    public boolean isCrystals() {
        return CRYSTALS.equals(currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.amount);
        dest.writeString(this.currency);
    }

    protected SBCost(Parcel in) {
        this.amount = in.readLong();
        this.currency = in.readString();
    }

    public static final Creator<SBCost> CREATOR = new Creator<SBCost>() {
        @Override
        public SBCost createFromParcel(Parcel source) {
            return new SBCost(source);
        }

        @Override
        public SBCost[] newArray(int size) {
            return new SBCost[size];
        }
    };
}
