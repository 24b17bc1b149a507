package com.helpshift.support;

import java.util.Map;

/** Stand-in for the Helpshift support service's custom metadata: the key-value pairs it holds. */
public class Metadata {
    private final Map<String, Object> customMetadata;

    public Metadata(Map<String, Object> customMetadata) {
        this.customMetadata = customMetadata;
    }

    @Override
    public String toString() {
        return String.valueOf(customMetadata);
    }
}
