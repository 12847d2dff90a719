package com.crashlytics.android;

/**
 * Stand-in for Crashlytics crash reporting: a kit for Fabric.with that reports nothing.
 */
public class Crashlytics {
}
