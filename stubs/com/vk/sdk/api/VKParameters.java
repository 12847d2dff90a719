package com.vk.sdk.api;

import java.util.HashMap;

/**
 * Stand-in for the VK SDK's request parameters.
 */
public class VKParameters extends HashMap<String, Object> {

    /**
     * Key and value pairs: from(key1, value1, key2, value2...).
     */
    public static VKParameters from(Object... keysAndValues) {
        VKParameters params = new VKParameters();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            params.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return params;
    }
}
