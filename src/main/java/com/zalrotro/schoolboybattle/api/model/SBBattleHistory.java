/*
 * Immutable record of one past battle, filled from JSON keys such as "battle_id" and
 * "earned_coins" or rebuilt from a Parcel. Every field is final and assigned once, either by the
 * public constructor or by the Parcel constructor. writeToParcel emits the fields in the order
 * that the Parcel constructor reads them.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SBBattleHistory implements Parcelable {

    private final String id;
    @SerializedName("battle_id")
    private final String battleId;
    private final String winner;
    @SerializedName("earned_xp")
    private final long earnedXp;
    @SerializedName("earned_coins")
    private final long earnedCoins;
    @SerializedName("enemy_avatar")
    private final String enemyAvatar;
    private final long timestamp;
    @SerializedName("enemy_name")
    private final String enemyName;
    private final String details;

    /**
     * The parameter order differs from the field declaration order because winner comes before
     * battle_id. Positional callers must follow this signature, not the field list.
     */
    public SBBattleHistory(String id, String winner, String battle_id, long earnedXp, long earnedCoins, String enemyAvatar, long timestamp, String enemyName, String details) {
        this.id = id;
        this.winner = winner;
        this.battleId = battle_id;
        this.earnedXp = earnedXp;
        this.earnedCoins = earnedCoins;
        this.enemyAvatar = enemyAvatar;
        this.timestamp = timestamp;
        this.enemyName = enemyName;
        this.details = details;
    }

    public String getId() {
        return id;
    }

    public String getBattleId() {
        return battleId;
    }

    public String getWinner() {
        return winner;
    }

    public long getEarnedXp() {
        return earnedXp;
    }

    public long getEarnedCoins() {
        return earnedCoins;
    }

    public String getEnemyAvatar() {
        return enemyAvatar;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getEnemyName() {
        return enemyName;
    }

    public String getDetails() {
        return details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes winner before battleId and mixes strings with longs. The Parcel constructor reads in
     * this exact order, so any reordering here must be repeated there, or longs will be read from
     * string data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.winner);
        dest.writeString(this.battleId);
        dest.writeLong(this.earnedXp);
        dest.writeLong(this.earnedCoins);
        dest.writeString(this.enemyAvatar);
        dest.writeLong(this.timestamp);
        dest.writeString(this.enemyName);
        dest.writeString(this.details);
    }

    /**
     * Reads in the order writeToParcel writes. Because the fields are final, each one must be
     * assigned exactly once here.
     */
    protected SBBattleHistory(Parcel in) {
        this.id = in.readString();
        this.winner = in.readString();
        this.battleId = in.readString();
        this.earnedXp = in.readLong();
        this.earnedCoins = in.readLong();
        this.enemyAvatar = in.readString();
        this.timestamp = in.readLong();
        this.enemyName = in.readString();
        this.details = in.readString();
    }

    /**
     * Creator that the Android framework uses to rebuild history records from a Parcel and to
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<SBBattleHistory> CREATOR = new Parcelable.Creator<SBBattleHistory>() {
        public SBBattleHistory createFromParcel(Parcel source) {
            return new SBBattleHistory(source);
        }

        public SBBattleHistory[] newArray(int size) {
            return new SBBattleHistory[size];
        }
    };
}
