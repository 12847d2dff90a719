/*
 * Parcelable hero record parsed by Gson: a Mongo-style id under "_id", SBFeatures stats, name,
 * description, five preview image strings, an SBCost and a list of SBMantra. writeToParcel and the
 * Parcel constructor go through the fields in one shared order. Nested Parcelables are restored
 * through their class loaders or through their CREATOR.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SBHero implements Parcelable {

    @SerializedName("_id")
    private SBMongoId id;
    private SBFeatures features;

    private String name;
    private String description;

    @SerializedName(value = "preview_icon")
    private String previewIcon;
    @SerializedName(value = "preview_small")
    private String previewSmall;
    @SerializedName(value = "preview_battle")
    private String previewBattle;
    /**
     * The JSON key is "preview_reslut" as spelled here; only data under that exact key fills
     * previewResult.
     */
    @SerializedName(value = "preview_reslut")
    private String previewResult;
    @SerializedName(value = "preview_profile")
    private String previewProfile;

    private SBCost cost;
    private List<SBMantra> mantras;

    public SBCost getCost() {
        return cost;
    }

    public SBMongoId getId() {
        return id;
    }

    public SBFeatures getFeatures() {
        return features;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    public String getPreviewSmall() {
        return previewSmall;
    }

    public String getPreviewBattle() {
        return previewBattle;
    }

    public String getPreviewResult() {
        return previewResult;
    }

    public String getPreviewProfile() {
        return previewProfile;
    }

    public List<SBMantra> getMantras() {
        // A missing mantras list yields a new empty ArrayList on each call, so callers can iterate
        // without a null check. Items added to that returned list are not kept in the hero.
        return mantras == null ? new ArrayList<>() : mantras;
    }

    public SBHero() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.id, flags);
        dest.writeParcelable(this.features, flags);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.previewIcon);
        dest.writeString(this.previewSmall);
        dest.writeString(this.previewBattle);
        dest.writeString(this.previewResult);
        dest.writeString(this.previewProfile);
        dest.writeParcelable(this.cost, flags);
        // Writes the list as it stands, null included, not the fallback from getMantras.
        // createTypedArrayList then returns null for a null list, so getMantras still substitutes
        // an empty one after unparcelling.
        dest.writeTypedList(this.mantras);
    }

    protected SBHero(Parcel in) {
        this.id = in.readParcelable(SBMongoId.class.getClassLoader());
        this.features = in.readParcelable(SBFeatures.class.getClassLoader());
        this.name = in.readString();
        this.description = in.readString();
        this.previewIcon = in.readString();
        this.previewSmall = in.readString();
        this.previewBattle = in.readString();
        this.previewResult = in.readString();
        this.previewProfile = in.readString();
        this.cost = in.readParcelable(SBCost.class.getClassLoader());
        this.mantras = in.createTypedArrayList(SBMantra.CREATOR);
    }

    public static final Creator<SBHero> CREATOR = new Creator<SBHero>() {
        @Override
        public SBHero createFromParcel(Parcel source) {
            return new SBHero(source);
        }

        @Override
        public SBHero[] newArray(int size) {
            return new SBHero[size];
        }
    };
}
