/*
 * Holds one army unit as Gson reads it from JSON through the SerializedName keys: its cost, count,
 * title, description, features and several preview strings for the store, the slot and each battle
 * pose. Instances pass between Android components as Parcelables. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and the platform rebuilds objects
 * through CREATOR. compareTo orders items by the order field, so sorting a list puts it in
 * ascending order of that value.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBArmyItem implements Parcelable, Comparable<SBArmyItem> {

    public static final String FIRST_SCHOOLBOY = "first_schoolboy";
    public static final String BIG_BROTHER = "big_brother";
    public static final String HOMELESS = "homeless";
    public static final String REDNECK = "redneck";

    /**
     * The JSON key "_id" fills the identifier object, while the plain "id" key below fills type,
     * so the two names are easy to swap by mistake.
     */
    @SerializedName("_id")
    private SBMongoId id;
    @SerializedName("id")
    private String type;
    private SBCost cost;
    private int count;
    private String title;
    private String description;
    private SBFeatures features;
    @SerializedName("preview_store")
    private String previewStore;
    @SerializedName("preview_battle")
    private String previewBattle;
    @SerializedName("preview_slot")
    private String previewSlot;
    @SerializedName("preview_battle_right")
    private String previewBattleRight;
    @SerializedName("preview_battle_right_block")
    private String previewBattleRightBlock;
    @SerializedName("preview_battle_right_kick")
    private String previewBattleRightKick;
    @SerializedName("preview_battle_left")
    private String previewBattleLeft;
    @SerializedName("preview_battle_left_kick")
    private String previewBattleLeftKick;
    @SerializedName("preview_battle_left_block")
    private String previewBattleLeftBlock;
    @SerializedName("preview_battle_rip")
    private String previewBattleRip;
    /**
     * This is the sort key for compareTo. Because it is a primitive, it stays 0 when the JSON
     * omits it.
     */
    private int order;

    public SBMongoId getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public SBCost getCost() {
        return cost;
    }

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public SBFeatures getFeatures() {
        return features;
    }

    public String getPreviewStore() {
        return previewStore;
    }

    public String getPreviewBattle() {
        return previewBattle;
    }

    public String getPreviewSlot() {
        return previewSlot;
    }

    public String getPreviewBattleRight() {
        return previewBattleRight;
    }

    public String getPreviewBattleRightBlock() {
        return previewBattleRightBlock;
    }

    public String getPreviewBattleRightKick() {
        return previewBattleRightKick;
    }

    public String getPreviewBattleLeft() {
        return previewBattleLeft;
    }

    public String getPreviewBattleLeftKick() {
        return previewBattleLeftKick;
    }

    public String getPreviewBattleLeftBlock() {
        return previewBattleLeftBlock;
    }

    public String getPreviewBattleRip() {
        return previewBattleRip;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int compareTo(SBArmyItem another) {
        return this.order > another.order ? 1 : this.order < another.order ? -1 : 0;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order, and the Parcel constructor reads them back in exactly
     * that sequence. Adding, removing or reordering a field here without the same change there
     * shifts every later read and corrupts the object. The nested id, cost and features are
     * written with writeParcelable, which also stores their class names so the reader can rebuild
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.id, flags);
        dest.writeString(this.type);
        dest.writeParcelable(this.cost, flags);
        dest.writeInt(this.count);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeParcelable(this.features, flags);
        dest.writeString(this.previewStore);
        dest.writeString(this.previewBattle);
        dest.writeString(this.previewSlot);
        dest.writeString(this.previewBattleRight);
        dest.writeString(this.previewBattleRightBlock);
        dest.writeString(this.previewBattleRightKick);
        dest.writeString(this.previewBattleLeft);
        dest.writeString(this.previewBattleLeftKick);
        dest.writeString(this.previewBattleLeftBlock);
        dest.writeString(this.previewBattleRip);
        dest.writeInt(this.order);
    }

    /**
     * No-argument constructor that Gson can use to create the instance before it fills the fields
     * from JSON.
     */
    public SBArmyItem() {
    }

    /**
     * Mirrors writeToParcel: each read must match the write at the same position. Each nested
     * Parcelable is read with its own class's loader so that its creator can be found.
     */
    protected SBArmyItem(Parcel in) {
        this.id = in.readParcelable(SBMongoId.class.getClassLoader());
        this.type = in.readString();
        this.cost = in.readParcelable(SBCost.class.getClassLoader());
        this.count = in.readInt();
        this.title = in.readString();
        this.description = in.readString();
        this.features = in.readParcelable(SBFeatures.class.getClassLoader());
        this.previewStore = in.readString();
        this.previewBattle = in.readString();
        this.previewSlot = in.readString();
        this.previewBattleRight = in.readString();
        this.previewBattleRightBlock = in.readString();
        this.previewBattleRightKick = in.readString();
        this.previewBattleLeft = in.readString();
        this.previewBattleLeftKick = in.readString();
        this.previewBattleLeftBlock = in.readString();
        this.previewBattleRip = in.readString();
        this.order = in.readInt();
    }

    /**
     * Static creator that the Android framework looks up to rebuild items from a Parcel and to
     * allocate typed arrays.
     */
    public static final Parcelable.Creator<SBArmyItem> CREATOR = new Parcelable.Creator<SBArmyItem>() {
        public SBArmyItem createFromParcel(Parcel source) {
            return new SBArmyItem(source);
        }

        public SBArmyItem[] newArray(int size) {
            return new SBArmyItem[size];
        }
    };
}
