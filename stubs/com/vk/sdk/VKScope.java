package com.vk.sdk;

/**
 * Stand-in for the VK SDK's permission names.
 */
public class VKScope {
    public static final String EMAIL = "email";
    public static final String WALL = "wall";
    public static final String PHOTOS = "photos";
    public static final String OFFLINE = "offline";
}
