package com.bytedance.sdk.openadsdk;

/** Stand-in for the TT ad SDK's ad image (an ad service, not rebuilt here). */
public class TTImage {
    private final String imageUrl;

    TTImage(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
