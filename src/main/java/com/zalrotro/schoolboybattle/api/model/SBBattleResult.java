/*
 * Holds the outcome of one battle as read from JSON: the stats result, the player before and
 * after, the enemy, the list of steps and the new-level data. The nested objects are Parcelables
 * themselves, so the whole result can pass through a Parcel in one piece. writeToParcel and the
 * Parcel constructor share one field order.
 */
package com.zalrotro.schoolboybattle.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SBBattleResult implements Parcelable {

    /**
     * Comes from its own JSON key and is not computed from the size of steps, so the two values
     * can differ.
     */
    @SerializedName("step_count")
    private int stepCount;
    private SBStats result;
    @SerializedName("player_initial")
    private SBUser playerInitial;
    private SBUser player;
    private SBUser enemy;
    private List<SBBattleStep> steps;
    @SerializedName("new_level_data")
    private SBNewLevel newLevelData;

    public List<SBBattleStep> getSteps() {
        return steps;
    }

    public SBStats getResult() {
        return result;
    }

    public SBUser getPlayerInitial() {
        return playerInitial;
    }

    public SBUser getPlayer() {
        return player;
    }

    public SBUser getEnemy() {
        return enemy;
    }

    public SBNewLevel getNewLevelData() {
        return newLevelData;
    }

    public int getStepCount() {
        return stepCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The step list is written with writeTypedList, which stores the list size before the items
     * and no class names; a null list is written as size -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.stepCount);
        dest.writeParcelable(this.result, flags);
        dest.writeParcelable(this.playerInitial, flags);
        dest.writeParcelable(this.player, flags);
        dest.writeParcelable(this.enemy, flags);
        dest.writeTypedList(steps);
        dest.writeParcelable(this.newLevelData, flags);
    }

    public SBBattleResult() {
    }

    protected SBBattleResult(Parcel in) {
        this.stepCount = in.readInt();
        this.result = in.readParcelable(SBStats.class.getClassLoader());
        this.playerInitial = in.readParcelable(SBUser.class.getClassLoader());
        this.player = in.readParcelable(SBUser.class.getClassLoader());
        this.enemy = in.readParcelable(SBUser.class.getClassLoader());
        // Reads the list back through SBBattleStep.CREATOR to match writeTypedList. A stored size
        // of -1 gives null rather than an empty list.
        this.steps = in.createTypedArrayList(SBBattleStep.CREATOR);
        this.newLevelData = in.readParcelable(SBNewLevel.class.getClassLoader());
    }

    public static final Parcelable.Creator<SBBattleResult> CREATOR = new Parcelable.Creator<SBBattleResult>() {
        public SBBattleResult createFromParcel(Parcel source) {
            return new SBBattleResult(source);
        }

        public SBBattleResult[] newArray(int size) {
            return new SBBattleResult[size];
        }
    };
}
