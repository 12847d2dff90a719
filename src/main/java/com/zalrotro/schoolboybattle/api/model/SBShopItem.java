/*
 * Describes one shop item: its id, the slots it may occupy, its cost, description, features, icon,
 * title and type. Gson fills the item and it can be sent as a Parcelable. Apart from id and
 * allowedSlots, each field matches the JSON key of its own name. writeToParcel and the Parcel
 * constructor must keep the same eight-field order.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The fields are not final and no constructor takes arguments, so values come only from Gson or
 * from a Parcel.
 */
public class SBShopItem implements Parcelable {

    @SerializedName("_id")
    private SBMongoId id;
    @SerializedName("allowed_slots")
    private ArrayList<String> allowedSlots;
    private SBCost cost;
    private String description;
    private SBFeatures features;
    private String icon;
    private String title;
    private String type;

    public SBMongoId getId() {
        return id;
    }

    public ArrayList<String> getAllowedSlots() {
        return allowedSlots;
    }

    public SBCost getCost() {
        return cost;
    }

    public String getDescription() {
        return description;
    }

    public SBFeatures getFeatures() {
        return features;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.id, flags);
        // writeStringList pairs with createStringArrayList below; a null list is written as null
        // and read back as null.
        dest.writeStringList(this.allowedSlots);
        dest.writeParcelable(this.cost, flags);
        dest.writeString(this.description);
        dest.writeParcelable(this.features, flags);
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeString(this.type);
    }

    /**
     * The empty constructor leaves every field null until Gson or the Parcel constructor sets it.
     */
    public SBShopItem() {
    }

    protected SBShopItem(Parcel in) {
        // Each nested Parcelable is read with its own class loader.
        this.id = in.readParcelable(SBMongoId.class.getClassLoader());
        this.allowedSlots = in.createStringArrayList();
        this.cost = in.readParcelable(SBCost.class.getClassLoader());
        this.description = in.readString();
        this.features = in.readParcelable(SBFeatures.class.getClassLoader());
        this.icon = in.readString();
        this.title = in.readString();
        this.type = in.readString();
    }

    public static final Parcelable.Creator<SBShopItem> CREATOR = new Parcelable.Creator<SBShopItem>() {
        @Override
        public SBShopItem createFromParcel(Parcel source) {
            return new SBShopItem(source);
        }

        @Override
        public SBShopItem[] newArray(int size) {
            return new SBShopItem[size];
        }
    };
}
