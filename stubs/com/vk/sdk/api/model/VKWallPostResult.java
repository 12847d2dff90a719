package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's wall post answer: the new post's id.
 */
public class VKWallPostResult {
    public int post_id;
}
