/*
 * Wraps the number of missed battles that the server sends under the key missed_battles, read by
 * Gson into a long.
 */
package com.zalrotro.schoolboybattle.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Данные о пропущенных битвах
 */
public class SBSkippedBattle {

    @SerializedName("missed_battles")
    private final long missedBattles;

    public SBSkippedBattle(long missedBattles) {
        this.missedBattles = missedBattles;
    }

    public long getMissedBattles() {
        return missedBattles;
    }
}
