/*
 * Parcelable hero stats parsed by Gson: health, force and defense values, mana fields, level, xp,
 * progress, and an accelerate cost with its alert text. The Parcel constructor reads in exactly
 * the order and width that writeToParcel writes: int for manaProgress, level and progress, and
 * long for the other numbers. A new field must therefore be added at the same position in both
 * methods.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBFeatures implements Parcelable {

    private long health;
    private long force;
    @SerializedName("mana_progress")
    private int manaProgress;
    private long defense;
    @SerializedName("magical_force")
    private long magicalForce;
    @SerializedName("magical_defense")
    private long magicalDefense;
    @SerializedName("mana_volume")
    private long manaVolume;
    private int level;
    private long xp;
    private int progress;
    @SerializedName("alert_accelerate_text")
    private String alertAccelerateText;
    @SerializedName("mana_accelerate_cost")
    private SBCost manaAccelerateCost;

    public long getHealth() {
        return health;
    }

    public long getForce() {
        return force;
    }

    public int getManaProgress() {
        return manaProgress;
    }

    public SBCost getManaAccelerateCost() {
        return manaAccelerateCost;
    }

    public long getDefense() {
        return defense;
    }

    public long getMagicalForce() {
        return magicalForce;
    }

    public long getMagicalDefense() {
        return magicalDefense;
    }

    public long getManaVolume() {
        return manaVolume;
    }

    public int getLevel() {
        return level;
    }

    public long getXp() {
        return xp;
    }

    public int getProgress() {
        return progress;
    }

    public String getAlertAccelerateText() {
        return alertAccelerateText;
    }

    public SBFeatures() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.health);
        dest.writeLong(this.force);
        dest.writeInt(this.manaProgress);
        dest.writeLong(this.defense);
        dest.writeLong(this.magicalForce);
        dest.writeLong(this.magicalDefense);
        dest.writeLong(this.manaVolume);
        dest.writeInt(this.level);
        dest.writeLong(this.xp);
        dest.writeInt(this.progress);
        // The cost is written before the alert text, although the fields are declared the other
        // way round. The reader below follows this write order, and that order is what must stay
        // in step.
        dest.writeParcelable(this.manaAccelerateCost, flags);
        dest.writeString(this.alertAccelerateText);
    }

    protected SBFeatures(Parcel in) {
        this.health = in.readLong();
        this.force = in.readLong();
        this.manaProgress = in.readInt();
        this.defense = in.readLong();
        this.magicalForce = in.readLong();
        this.magicalDefense = in.readLong();
        this.manaVolume = in.readLong();
        this.level = in.readInt();
        this.xp = in.readLong();
        this.progress = in.readInt();
        // Loaded with SBCost's class loader so the nested Parcelable's CREATOR can be found; null
        // is restored when none was written.
        this.manaAccelerateCost = in.readParcelable(SBCost.class.getClassLoader());
        this.alertAccelerateText = in.readString();
    }

    public static final Creator<SBFeatures> CREATOR = new Creator<SBFeatures>() {
        @Override
        public SBFeatures createFromParcel(Parcel source) {
            return new SBFeatures(source);
        }

        @Override
        public SBFeatures[] newArray(int size) {
            return new SBFeatures[size];
        }
    };
}
