package com.vk.sdk;

/**
 * Stand-in for the VK SDK's token tracker: told of every sign-in and logout once tracking.
 */
public abstract class VKAccessTokenTracker {

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    /**
     * Tracking twice still tells this tracker once.
     */
    public void startTracking() {
        if (!VKSdk.trackers.contains(this)) {
            VKSdk.trackers.add(this);
        }
    }
}
