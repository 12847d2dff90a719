/*
 * Holds the server's description of a player's new level, read from JSON by Gson through the
 * annotated keys and passed between Android components as a Parcelable. A Parcel carries no field
 * names, so writeToParcel and the Parcel constructor must list the seven fields in the same order.
 * The CREATOR field is what the platform calls to rebuild an instance.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Данные о новом уровне
 */
public class SBNewLevel implements Parcelable {

    /*
        new_level - Новый уровень игрока
        is_new - признак нового уровня (true/false)
        features - Фичи, которые стали доступны по достижении этого уровня.
        post_data - Черновик поста для публикации на стене ВК.
        share_earning - Вознаграждение за рассказ друзьям.
        share_additional_text - Описательный текст по рассказу друзьям.
        share_title - Заголовок рассказа друзьям.
     */

    @SerializedName("new_level")
    private final int newLevel;
    @SerializedName("is_new")
    private boolean isNew;
    /**
     * This field has no annotation, so Gson matches it to the JSON key of the same name, features.
     */
    private final SBFeatures features;
    @SerializedName("post_data")
    private final SBPostData postData;
    @SerializedName("share_earning")
    private final SBCost shareEarning;
    @SerializedName("share_additional_text")
    private final String shareAdditionalText;//Описательный текст по рассказу друзьям
    @SerializedName("share_title")
    private final String shareTitle;//Заголовок рассказа друзьям

    /**
     * Plain constructor that sets every field; the CREATOR uses the Parcel constructor below
     * instead.
     */
    public SBNewLevel(int newLevel, boolean isNew, SBFeatures features, SBPostData postData, SBCost shareEarning, String shareAdditionalText, String shareTitle) {
        this.newLevel = newLevel;
        this.isNew = isNew;
        this.features = features;
        this.postData = postData;
        this.shareEarning = shareEarning;
        this.shareAdditionalText = shareAdditionalText;
        this.shareTitle = shareTitle;
    }

    public int getNewLevel() {
        return newLevel;
    }

    public boolean isNew() {
        return isNew;
    }

    public SBFeatures getFeatures() {
        return features;
    }

    public SBPostData getPostData() {
        return postData;
    }

    public SBCost getShareEarning() {
        return shareEarning;
    }

    public String getShareAdditionalText() {
        return shareAdditionalText;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.newLevel);
        // The flag is stored as one byte, 1 for true and 0 for false, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
        // flags are passed on to the nested Parcelables; a null features, post data or earning is
        // written as a null marker and read back as null.
        dest.writeParcelable(this.features, flags);
        dest.writeParcelable(this.postData, flags);
        dest.writeParcelable(this.shareEarning, flags);
        dest.writeString(this.shareAdditionalText);
        dest.writeString(this.shareTitle);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: an int, a byte, three Parcelables, then two
     * strings. Moving one read shifts every value after it.
     */
    protected SBNewLevel(Parcel in) {
        this.newLevel = in.readInt();
        this.isNew = in.readByte() != 0;
        // Each nested type is loaded with its own class loader so the Parcel can create it.
        this.features = in.readParcelable(SBFeatures.class.getClassLoader());
        this.postData = in.readParcelable(SBPostData.class.getClassLoader());
        this.shareEarning = in.readParcelable(SBCost.class.getClassLoader());
        this.shareAdditionalText = in.readString();
        this.shareTitle = in.readString();
    }

    public static final Parcelable.Creator<SBNewLevel> CREATOR = new Parcelable.Creator<SBNewLevel>() {
        @Override
        public SBNewLevel createFromParcel(Parcel source) {
            return new SBNewLevel(source);
        }

        @Override
        public SBNewLevel[] newArray(int size) {
            return new SBNewLevel[size];
        }
    };
}
