package com.vk.sdk.api.model;

/**
 * Stand-in for the VK SDK's list of photos.
 */
public class VKPhotoArray extends VKList<VKApiPhoto> {
}
