package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Stand-in for the TT ad SDK's ad loader (an ad service, not rebuilt here). */
public interface TTAdNative {
    interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    void loadNativeAd(AdSlot adSlot, NativeAdListener listener);
}
