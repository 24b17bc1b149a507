package com.helpshift.support;

/** Stand-in for the Helpshift support service's options for a support screen: its metadata. */
public class ApiConfig {
    final Metadata customMetadata;

    private ApiConfig(Metadata customMetadata) {
        this.customMetadata = customMetadata;
    }

    public static class Builder {
        private Metadata customMetadata;

        public Builder setCustomMetadata(Metadata customMetadata) {
            this.customMetadata = customMetadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(customMetadata);
        }
    }
}
