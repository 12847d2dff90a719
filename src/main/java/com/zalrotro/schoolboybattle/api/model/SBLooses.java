/*
 * Parcelable record of xp, war_coins and an SBArmyItem list, parsed by Gson.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SBLooses implements Parcelable {

    private long xp;
    @SerializedName("war_coins")
    private long warCoins;
    private List<SBArmyItem> army;

    public long getXp() {
        return xp;
    }

    public long getWarCoins() {
        return warCoins;
    }

    /**
     * Returns the stored list itself, possibly null, unlike SBHero's mantras getter.
     */
    public List<SBArmyItem> getArmy() {
        return army;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.xp);
        dest.writeLong(this.warCoins);
        // The army list is written last with a length prefix, so the two longs before it must be
        // read first. A null list is written as -1 and comes back as null from
        // createTypedArrayList.
        dest.writeTypedList(this.army);
    }

    public SBLooses() {
    }

    protected SBLooses(Parcel in) {
        this.xp = in.readLong();
        this.warCoins = in.readLong();
        this.army = in.createTypedArrayList(SBArmyItem.CREATOR);
    }

    public static final Creator<SBLooses> CREATOR = new Creator<SBLooses>() {
        @Override
        public SBLooses createFromParcel(Parcel source) {
            return new SBLooses(source);
        }

        @Override
        public SBLooses[] newArray(int size) {
            return new SBLooses[size];
        }
    };
}
