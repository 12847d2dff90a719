/*
 * Parcelable mantra definition parsed by Gson. It combines static data (title, preview images,
 * mana cost, force, learning time, access level, allowed hero, accelerate cost and text) with
 * learning state. Only isStartLearning and completed can change, through their setters, so a
 * caller can mark progress on this object without rebuilding it; every other field is final.
 * writeToParcel and the Parcel constructor cover all fifteen fields in the same order, with the
 * two booleans packed as single bytes.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBMantra implements Parcelable {

    @SerializedName("_id")
    private final SBMongoId id;
    private final String title;
    private final String preview;

    @SerializedName(value = "preview_store")
    private final String previewStore;

    @SerializedName(value = "preview_inactive_store")
    private final String previewInactiveStore;

    @SerializedName(value = "mana_cost")
    private final long manaCost;
    private final long force;

    @SerializedName(value = "time_learning")
    private final long timeLearning;

    /**
     * Gson fills this from is_start_learning; the getter and setter drop the "is" prefix and work
     * on this field directly.
     */
    @SerializedName(value = "is_start_learning")
    private boolean isStartLearning;
    private boolean completed;

    @SerializedName(value = "access_level")
    private final int accessLevel;

    /**
     * heroAllowed is a single String, not a list, read from hero_allowed.
     */
    @SerializedName(value = "hero_allowed")
    private final String heroAllowed;

    /**
     * elapsed_time and time_learning are both kept as raw longs, with no unit conversion here.
     */
    @SerializedName(value = "elapsed_time")
    private final long elapsedTime;

    @SerializedName(value = "alert_accelerate_text")
    private final String alertAccelerateText;

    @SerializedName(value = "accelerate_cost")
    private final SBCost accelerateCost;

    /**
     * Parameters follow the field declaration order one to one, the same order the Parcel uses,
     * which makes mismatches easy to spot when a field is added.
     */
    public SBMantra(SBMongoId id, String title, String preview, String previewStore, String previewInactiveStore, long manaCost, long force, long timeLearning, boolean isStartLearning, boolean completed, int accessLevel, String heroAllowed, long elapsedTime, String alertAccelerateText, SBCost accelerateCost) {
        this.id = id;
        this.title = title;
        this.preview = preview;
        this.previewStore = previewStore;
        this.previewInactiveStore = previewInactiveStore;
        this.manaCost = manaCost;
        this.force = force;
        this.timeLearning = timeLearning;
        this.isStartLearning = isStartLearning;
        this.completed = completed;
        this.accessLevel = accessLevel;
        this.heroAllowed = heroAllowed;
        this.elapsedTime = elapsedTime;
        this.alertAccelerateText = alertAccelerateText;
        this.accelerateCost = accelerateCost;
    }

    public SBMongoId getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPreview() {
        return preview;
    }

    public String getPreviewStore() {
        return previewStore;
    }

    public String getPreviewInactiveStore() {
        return previewInactiveStore;
    }

    public long getManaCost() {
        return manaCost;
    }

    public long getForce() {
        return force;
    }

    public long getTimeLearning() {
        return timeLearning;
    }

    public boolean isStartLearning() {
        return isStartLearning;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public String getHeroAllowed() {
        return heroAllowed;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public String getAlertAccelerateText() {
        return alertAccelerateText;
    }

    public SBCost getAccelerateCost() {
        return accelerateCost;
    }

    /**
     * Changes only this instance; a copy sent through a Parcel earlier keeps the value it had when
     * it was written.
     */
    public void setStartLearning(boolean startLearning) {
        isStartLearning = startLearning;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.id, flags);
        dest.writeString(this.title);
        dest.writeString(this.preview);
        dest.writeString(this.previewStore);
        dest.writeString(this.previewInactiveStore);
        dest.writeLong(this.manaCost);
        dest.writeLong(this.force);
        dest.writeLong(this.timeLearning);
        // Each flag is stored as one byte, 1 for true and 0 for false; the reader below treats any
        // nonzero byte as true.
        dest.writeByte(this.isStartLearning ? (byte) 1 : (byte) 0);
        dest.writeByte(this.completed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.accessLevel);
        dest.writeString(this.heroAllowed);
        dest.writeLong(this.elapsedTime);
        dest.writeString(this.alertAccelerateText);
        // The cost goes last, after the alert text, and is read back last with SBCost's class
        // loader.
        dest.writeParcelable(this.accelerateCost, flags);
    }

    protected SBMantra(Parcel in) {
        // The final fields can be assigned here because this constructor runs once per instance;
        // every field must be read in the write order above.
        this.id = in.readParcelable(SBMongoId.class.getClassLoader());
        this.title = in.readString();
        this.preview = in.readString();
        this.previewStore = in.readString();
        this.previewInactiveStore = in.readString();
        this.manaCost = in.readLong();
        this.force = in.readLong();
        this.timeLearning = in.readLong();
        this.isStartLearning = in.readByte() != 0;
        this.completed = in.readByte() != 0;
        this.accessLevel = in.readInt();
        this.heroAllowed = in.readString();
        this.elapsedTime = in.readLong();
        this.alertAccelerateText = in.readString();
        this.accelerateCost = in.readParcelable(SBCost.class.getClassLoader());
    }

    public static final Creator<SBMantra> CREATOR = new Creator<SBMantra>() {
        @Override
        public SBMantra createFromParcel(Parcel source) {
            return new SBMantra(source);
        }

        @Override
        public SBMantra[] newArray(int size) {
            return new SBMantra[size];
        }
    };
}
