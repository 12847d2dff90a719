/*
 * Carries the image, link and text for a VK wall post and lets them cross Android component
 * boundaries as a Parcelable. The three strings are written and read back in the same order, and a
 * null string comes back as null.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Данные для поста на стену ВК
 */
public class SBPostData implements Parcelable {

    private final String image;
    private final String link;
    private final String text;

    public SBPostData(String image, String link, String text) {
        this.image = image;
        this.link = link;
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeString(this.link);
        dest.writeString(this.text);
    }

    /**
     * Must read image, link and text in the order writeToParcel writes them, or the values land in
     * the wrong fields.
     */
    protected SBPostData(Parcel in) {
        this.image = in.readString();
        this.link = in.readString();
        this.text = in.readString();
    }

    public static final Parcelable.Creator<SBPostData> CREATOR = new Parcelable.Creator<SBPostData>() {
        @Override
        public SBPostData createFromParcel(Parcel source) {
            return new SBPostData(source);
        }

        @Override
        public SBPostData[] newArray(int size) {
            return new SBPostData[size];
        }
    };
}
