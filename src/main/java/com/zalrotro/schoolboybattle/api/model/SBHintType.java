/*
 * Three hint kinds, JOKE, PREMIUM and ADS, as plain enum constants.
 */
package com.zalrotro.schoolboybattle.api.model;

public enum SBHintType {
    JOKE,
    PREMIUM,
    ADS
}
