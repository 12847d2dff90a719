/*
 * Pairs the opponent chosen by the server with the prices of two pre-battle actions, moving to the
 * next enemy and leaving the battle, all read by Gson from the JSON.
 */
package com.zalrotro.schoolboybattle.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Данные о выбранном противнике
 */
public class SBSelectEnemy {

    /**
     * This field has no annotation, so Gson reads it from the key enemy as a full SBUser.
     */
    private final SBUser enemy;
    @SerializedName("pre_battle")
    private final PreBattle preBattle;

    public SBSelectEnemy(SBUser enemy, PreBattle preBattle) {
        this.enemy = enemy;
        this.preBattle = preBattle;
    }

    public SBUser getEnemy() {
        return enemy;
    }

    public PreBattle getPreBattle() {
        return preBattle;
    }

    /**
     * Стоимости действий перед сражением
     */
    public static class PreBattle {
        /**
         * The next-enemy cost is held as a long and the leave-battle cost as an int.
         */
        @SerializedName("cost_next_enemy")
        private final long costNextEnemy;
        @SerializedName("cost_leave_battle")
        private final int costLeaveBattle;

        public PreBattle(long costNextEnemy, int costLeaveBattle) {
            this.costNextEnemy = costNextEnemy;
            this.costLeaveBattle = costLeaveBattle;
        }

        public long getCostNextEnemy() {
            return costNextEnemy;
        }

        public int getCostLeaveBattle() {
            return costLeaveBattle;
        }
    }
}
