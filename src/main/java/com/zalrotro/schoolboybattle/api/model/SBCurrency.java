/*
 * Two currency constants, R and G, with no extra data.
 */
package com.zalrotro.schoolboybattle.api.model;

public enum SBCurrency {
    R,
    G
}
