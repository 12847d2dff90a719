/*
 * Pairs an int level with its int xp, read-only after parsing.
 */
package com.zalrotro.schoolboybattle.api.model;

public class SBLevel {

    private int level;
    private int xp;

    public int getLevel() {
        return level;
    }

    public int getXp() {
        return xp;
    }
}
