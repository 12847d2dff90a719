/*
 * Holds a message, a target app version and a build number, without accessors.
 */
package com.zalrotro.schoolboybattle.api.model;

public class SBInfo {

    private String message;
    private String targetAppVersion;
    private int build;
}
