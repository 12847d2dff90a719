package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's photo model.
 */
public class VKApiPhoto {
    public int id;
    public int owner_id;
}
