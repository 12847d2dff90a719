package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's link attachment.
 */
public class VKApiLink {
    public final String url;

    public VKApiLink(String url) {
        this.url = url;
    }
}
