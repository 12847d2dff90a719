/*
 * Parcelable equipment loadout filled by Gson: four SBShopItem slots, two of them read from
 * hand_left and hand_right, plus an ArrayList backpack. writeToParcel and the Parcel constructor
 * must handle the fields in the same order (head, hands, body, then backpack), because a Parcel is
 * read back by position.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SBEquipment implements Parcelable {

    private SBShopItem head;
    @SerializedName("hand_left")
    private SBShopItem handLeft;
    @SerializedName("hand_right")
    private SBShopItem handRight;
    private SBShopItem body;
    private ArrayList<SBShopItem> backpack;

    public SBShopItem getHead() {
        return head;
    }

    public SBShopItem getHandLeft() {
        return handLeft;
    }

    public SBShopItem getHandRight() {
        return handRight;
    }

    public SBShopItem getBody() {
        return body;
    }

    public ArrayList<SBShopItem> getBackpack() {
        return backpack;
    }

    public SBEquipment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.head, flags);
        dest.writeParcelable(this.handLeft, flags);
        dest.writeParcelable(this.handRight, flags);
        dest.writeParcelable(this.body, flags);
        // writeTypedList stores a length first, -1 for a null list, and createTypedArrayList below
        // turns that back into null. An absent backpack therefore comes back as null rather than
        // as an empty list.
        dest.writeTypedList(this.backpack);
    }

    protected SBEquipment(Parcel in) {
        // Each slot may be null; readParcelable returns null where writeParcelable recorded one.
        this.head = in.readParcelable(SBShopItem.class.getClassLoader());
        this.handLeft = in.readParcelable(SBShopItem.class.getClassLoader());
        this.handRight = in.readParcelable(SBShopItem.class.getClassLoader());
        this.body = in.readParcelable(SBShopItem.class.getClassLoader());
        this.backpack = in.createTypedArrayList(SBShopItem.CREATOR);
    }

    public static final Creator<SBEquipment> CREATOR = new Creator<SBEquipment>() {
        @Override
        public SBEquipment createFromParcel(Parcel source) {
            return new SBEquipment(source);
        }

        @Override
        public SBEquipment[] newArray(int size) {
            return new SBEquipment[size];
        }
    };
}
