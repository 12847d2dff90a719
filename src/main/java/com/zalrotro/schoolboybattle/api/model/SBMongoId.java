/*
 * Wraps a string identifier read from the "$id" key. It gives value equality and Parcelable
 * support, so ids can serve as map keys and be passed between components.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBMongoId implements Parcelable {

    /**
     * Holds "_id", the same key under which SBHero and SBMantra store this object.
     */
    public static final String ROOT_ID = "_id";

    @SerializedName(value = "$id")
    private final String id;

    public String getId() {
        return id;
    }

    public SBMongoId(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null) {
            if (other == this) {
                result = true;
            } else if (other instanceof SBMongoId) {
                final SBMongoId otherId = (SBMongoId) other;
                // Two ids are equal when their strings are equal. id must be non-null, because
                // both this method and hashCode call methods on it.
                result = id.equals(otherId.id);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the string's hash so that equal ids hash alike, matching equals.
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
    }

    protected SBMongoId(Parcel in) {
        this.id = in.readString();
    }

    public static final Creator<SBMongoId> CREATOR = new Creator<SBMongoId>() {
        @Override
        public SBMongoId createFromParcel(Parcel source) {
            return new SBMongoId(source);
        }

        @Override
        public SBMongoId[] newArray(int size) {
            return new SBMongoId[size];
        }
    };
}
