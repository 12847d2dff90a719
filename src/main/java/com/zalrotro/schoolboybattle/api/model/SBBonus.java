/*
 * Immutable bonus description (title, text, revenue cost, image, delay and status flag) read from
 * JSON or from a Parcel. writeToParcel and the Parcel constructor share one field order, and the
 * status flag is stored as a single byte.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBBonus implements Parcelable {

    @SerializedName("title")
    private final String title;
    @SerializedName("desc")
    private final String desc;
    @SerializedName("revenue")
    private final SBCost revenue;
    @SerializedName("image")
    private final String image;
    @SerializedName("delay")
    private final int delay;
    @SerializedName("status")
    private final boolean status;

    /**
     * Positional constructor whose parameter order matches both the field order and the parcel
     * order.
     */
    public SBBonus(String title, String desc, SBCost revenue, String image, int delay, boolean status) {
        this.title = title;
        this.desc = desc;
        this.revenue = revenue;
        this.image = image;
        this.delay = delay;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public SBCost getRevenue() {
        return revenue;
    }

    public String getImage() {
        return image;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes status as byte 1 for true and 0 for false, which is the form the Parcel constructor
     * decodes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeParcelable(this.revenue, flags);
        dest.writeString(this.image);
        dest.writeInt(this.delay);
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in write order. Any nonzero status byte becomes true, so only 0 reads as
     * false.
     */
    protected SBBonus(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        this.revenue = in.readParcelable(SBCost.class.getClassLoader());
        this.image = in.readString();
        this.delay = in.readInt();
        this.status = in.readByte() != 0;
    }

    /**
     * Creator that the framework uses to rebuild bonuses from a Parcel and to allocate arrays of
     * them.
     */
    public static final Parcelable.Creator<SBBonus> CREATOR = new Parcelable.Creator<SBBonus>() {
        public SBBonus createFromParcel(Parcel source) {
            return new SBBonus(source);
        }

        public SBBonus[] newArray(int size) {
            return new SBBonus[size];
        }
    };
}
