package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's error: a message, shown by its toString.
 */
public class VKError {
    public final String errorMessage;

    public VKError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError: " + errorMessage;
    }
}
