/*
 * Holds one building's state as read from JSON: identity, icons, basic and current costs, revenue,
 * storage volumes, level data, k-prefixed coefficients, construction progress, manager and
 * acceleration offers with their alert texts, and availability. Apart from setCompleted, no method
 * here changes a field after it is filled from JSON or a Parcel. writeToParcel and the Parcel
 * constructor handle the same 27 fields in the same order, so any change to the field set must be
 * made in both places together.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBBuilding implements Parcelable {

    @SerializedName("_id")
    private SBMongoId id;
    private String icon;
    @SerializedName("icon_gray")
    private String iconGray;
    @SerializedName("construction_time")
    private long constructionTime;
    /**
     * "cost_basic" and "cost" are separate JSON keys, and storage volume has the same basic and
     * current pair below. This class never computes one value from the other.
     */
    @SerializedName("cost_basic")
    private SBCost costBasic;
    @SerializedName("cost")
    private SBCost cost;
    private long earned;
    private SBCost revenue;
    private String title;
    @SerializedName("volume_storage")
    private long volumeStorage;
    @SerializedName("volume_storage_basic")
    private long volumeStorageBasic;
    private long level;
    @SerializedName("access_level")
    private long accessLevel;
    private long order;
    /**
     * The four k-prefixed doubles come straight from JSON keys that start with "k_", and this
     * class applies no formula to them. Their getters keep the lowercase k, as in getkCost.
     */
    @SerializedName("k_construction_time")
    private double kConstructionTime;
    @SerializedName("k_cost")
    private double kCost;
    @SerializedName("k_revenue")
    private double kRevenue;
    @SerializedName("k_volume_storage")
    private double kVolumeStorage;

    /**
     * Has no SerializedName, so Gson matches the JSON key "completed". It is the only field with a
     * setter.
     */
    private boolean completed;
    private boolean manager;
    @SerializedName("elapsed_time")
    private long elapsedTime;
    @SerializedName("manager_cost")
    private SBCost managerCost;
    @SerializedName("alert_manager_text")
    private String alertManagerText;
    @SerializedName("alert_accelerate_text")
    private String alertAccelerateText;
    @SerializedName("accelerate_cost")
    private SBCost accelerateCost;
    @SerializedName("alert_confirm_text")
    private String alertConfirmText;
    private boolean available;

    public SBMongoId getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconGray() {
        return iconGray;
    }

    public long getConstructionTime() {
        return constructionTime;
    }

    public SBCost getCost() {
        return cost;
    }

    public SBCost getCostBasic() {
        return costBasic;
    }

    public long getEarned() {
        return earned;
    }

    public SBCost getRevenue() {
        return revenue;
    }

    public String getTitle() {
        return title;
    }

    public long getVolumeStorage() {
        return volumeStorage;
    }

    public long getVolumeStorageBasic() {
        return volumeStorageBasic;
    }

    public long getLevel() {
        return level;
    }

    public long getAccessLevel() {
        return accessLevel;
    }

    public long getOrder() {
        return order;
    }

    public double getkConstructionTime() {
        return kConstructionTime;
    }

    public double getkCost() {
        return kCost;
    }

    public double getkRevenue() {
        return kRevenue;
    }

    public double getkVolumeStorage() {
        return kVolumeStorage;
    }

    public boolean isManager() {
        return manager;
    }

    public boolean isCompleted() {
        return completed;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public SBCost getManagerCost() {
        return managerCost;
    }

    public String getAlertManagerText() {
        return alertManagerText;
    }

    public String getAlertAccelerateText() {
        return alertAccelerateText;
    }

    public SBCost getAccelerateCost() {
        return accelerateCost;
    }

    public String getAlertConfirmText() {
        return alertConfirmText;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * This is the only mutator in the class. A change made here survives parceling because
     * completed is written and read like any other field.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in declaration order, with longs, doubles and strings interleaved with the
     * nested SBCost and SBMongoId Parcelables. The booleans completed, manager and available are
     * each written as one byte, 1 or 0. Moving one line here without moving its partner in the
     * Parcel constructor makes every later read pick up the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.id, flags);
        dest.writeString(this.icon);
        dest.writeString(this.iconGray);
        dest.writeLong(this.constructionTime);
        dest.writeParcelable(this.costBasic, flags);
        dest.writeParcelable(this.cost, flags);
        dest.writeLong(this.earned);
        dest.writeParcelable(this.revenue, flags);
        dest.writeString(this.title);
        dest.writeLong(this.volumeStorage);
        dest.writeLong(this.volumeStorageBasic);
        dest.writeLong(this.level);
        dest.writeLong(this.accessLevel);
        dest.writeLong(this.order);
        dest.writeDouble(this.kConstructionTime);
        dest.writeDouble(this.kCost);
        dest.writeDouble(this.kRevenue);
        dest.writeDouble(this.kVolumeStorage);
        dest.writeByte(this.completed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.manager ? (byte) 1 : (byte) 0);
        dest.writeLong(this.elapsedTime);
        dest.writeParcelable(this.managerCost, flags);
        dest.writeString(this.alertManagerText);
        dest.writeString(this.alertAccelerateText);
        dest.writeParcelable(this.accelerateCost, flags);
        dest.writeString(this.alertConfirmText);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
    }

    /**
     * No-argument constructor that Gson can use. When JSON keys are missing, numbers stay 0,
     * booleans stay false and objects stay null.
     */
    public SBBuilding() {
    }

    /**
     * Reads back in writeToParcel's order. Each of the five SBCost fields is read with the SBCost
     * class loader, and a nonzero byte restores a boolean as true.
     */
    protected SBBuilding(Parcel in) {
        this.id = in.readParcelable(SBMongoId.class.getClassLoader());
        this.icon = in.readString();
        this.iconGray = in.readString();
        this.constructionTime = in.readLong();
        this.costBasic = in.readParcelable(SBCost.class.getClassLoader());
        this.cost = in.readParcelable(SBCost.class.getClassLoader());
        this.earned = in.readLong();
        this.revenue = in.readParcelable(SBCost.class.getClassLoader());
        this.title = in.readString();
        this.volumeStorage = in.readLong();
        this.volumeStorageBasic = in.readLong();
        this.level = in.readLong();
        this.accessLevel = in.readLong();
        this.order = in.readLong();
        this.kConstructionTime = in.readDouble();
        this.kCost = in.readDouble();
        this.kRevenue = in.readDouble();
        this.kVolumeStorage = in.readDouble();
        this.completed = in.readByte() != 0;
        this.manager = in.readByte() != 0;
        this.elapsedTime = in.readLong();
        this.managerCost = in.readParcelable(SBCost.class.getClassLoader());
        this.alertManagerText = in.readString();
        this.alertAccelerateText = in.readString();
        this.accelerateCost = in.readParcelable(SBCost.class.getClassLoader());
        this.alertConfirmText = in.readString();
        this.available = in.readByte() != 0;
    }

    /**
     * Creator that the Android framework looks up to rebuild buildings from a Parcel and to
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<SBBuilding> CREATOR = new Parcelable.Creator<SBBuilding>() {
        public SBBuilding createFromParcel(Parcel source) {
            return new SBBuilding(source);
        }

        public SBBuilding[] newArray(int size) {
            return new SBBuilding[size];
        }
    };
}
