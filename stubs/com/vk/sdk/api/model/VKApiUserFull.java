package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's user profile model.
 */
public class VKApiUserFull {
    public int id;
    public String first_name;
    public String last_name;
    /**
     * 0 not given, 1 female, 2 male.
     */
    public int sex;
    public String photo_50;
    public String photo_100;
    public String photo_200;
}
