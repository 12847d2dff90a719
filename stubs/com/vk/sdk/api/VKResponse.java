package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's response: the answer as a model object.
 */
public class VKResponse {
    public Object parsedModel;
}
