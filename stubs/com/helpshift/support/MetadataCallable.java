package com.helpshift.support;

/** Stand-in for the Helpshift support service's callback that supplies metadata when asked. */
public interface MetadataCallable {
    Metadata call();
}
