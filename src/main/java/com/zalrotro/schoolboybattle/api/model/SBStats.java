/*
 * Holds a battle's result: the winner, the SBLooses of the player and of the enemy, and a message.
 * Gson fills it by matching field names, and it can be sent as a Parcelable. The Parcel
 * constructor reads the four fields back in the order writeToParcel writes them.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Данные о результатах сражения
 */
public class SBStats implements Parcelable {
    /**
     * winner is a plain string as sent, and nothing here checks it against player or enemy.
     */
    private String winner;
    private SBLooses player;
    private SBLooses enemy;
    private String message;

    public String getWinner() {
        return winner;
    }

    public SBLooses getPlayer() {
        return player;
    }

    public SBLooses getEnemy() {
        return enemy;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The empty constructor leaves every field null until Gson sets it or the Parcel constructor
     * reads it.
     */
    public SBStats() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.winner);
        dest.writeParcelable(this.player, flags);
        dest.writeParcelable(this.enemy, flags);
        dest.writeString(this.message);
    }

    protected SBStats(Parcel in) {
        this.winner = in.readString();
        this.player = in.readParcelable(SBLooses.class.getClassLoader());
        this.enemy = in.readParcelable(SBLooses.class.getClassLoader());
        this.message = in.readString();
    }

    public static final Parcelable.Creator<SBStats> CREATOR = new Parcelable.Creator<SBStats>() {
        @Override
        public SBStats createFromParcel(Parcel source) {
            return new SBStats(source);
        }

        @Override
        public SBStats[] newArray(int size) {
            return new SBStats[size];
        }
    };
}
