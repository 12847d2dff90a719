package com.vk.sdk.api.photo;

/**
 * Stand-in for the VK SDK's image encoding parameters.
 */
public class VKImageParameters {
    public final float quality;

    private VKImageParameters(float quality) {
        this.quality = quality;
    }

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters(quality);
    }
}
