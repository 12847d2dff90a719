package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's request parameter names.
 */
public class VKApiConst {
    public static final String FIELDS = "fields";
    public static final String ATTACHMENTS = "attachments";
    public static final String MESSAGE = "message";
}
