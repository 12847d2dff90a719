package com.vk.sdk.api.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for the VK SDK's attachments of a wall post (photos, links).
 */
public class VKAttachments extends ArrayList<Object> {

    public VKAttachments(Object... attachments) {
        super(Arrays.asList(attachments));
    }
}
