/*
 * Groups the shop's weapons, defenses and artifacts, each a list of SBShopItem, and makes them
 * Parcelable. The three lists are written and read back in the same order, with each list rebuilt
 * through the item CREATOR.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Данные магазина с видами оружия, защитами и артефактами
 */
public class SBShop implements Parcelable {

    private List<SBShopItem> weapons;
    private List<SBShopItem> defenses;
    private List<SBShopItem> artifacts;

    /**
     * Never returns null: a missing list yields a new empty ArrayList on each call, so items added
     * to that list are not stored in the shop.
     */
    public List<SBShopItem> getWeapons() {
        return weapons != null ? weapons : new ArrayList<SBShopItem>();
    }

    public List<SBShopItem> getDefences() {
        return defenses != null ? defenses : new ArrayList<SBShopItem>();
    }

    public List<SBShopItem> getArtifacts() {
        return artifacts != null ? artifacts : new ArrayList<SBShopItem>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.weapons);
        dest.writeTypedList(this.defenses);
        dest.writeTypedList(this.artifacts);
    }

    public SBShop() {
    }

    /**
     * createTypedArrayList returns null for a list that was written as null, and the getters then
     * turn that null into an empty list.
     */
    protected SBShop(Parcel in) {
        this.weapons = in.createTypedArrayList(SBShopItem.CREATOR);
        this.defenses = in.createTypedArrayList(SBShopItem.CREATOR);
        this.artifacts = in.createTypedArrayList(SBShopItem.CREATOR);
    }

    public static final Parcelable.Creator<SBShop> CREATOR = new Parcelable.Creator<SBShop>() {
        @Override
        public SBShop createFromParcel(Parcel source) {
            return new SBShop(source);
        }

        @Override
        public SBShop[] newArray(int size) {
            return new SBShop[size];
        }
    };
}
