/*
 * Answers on the main looper with one ad whose image URL is the tt.ad.image.url system property,
 * not an ad fetched from the TT ad service.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Collections;

/** Stand-in for the TT ad SDK's ad manager (an ad service, not rebuilt here); see TTAdSdk. */
public class TTAdManager {
    public TTAdNative createAdNative(final Context context) {
        return new TTAdNative() {
            @Override
            public void loadNativeAd(final AdSlot adSlot, final NativeAdListener listener) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(TTAdSdk.getAppId()) || TextUtils.isEmpty(adSlot.codeId)) {
                            listener.onError(-1, "empty app id or code id");
                            return;
                        }
                        String imageUrl = System.getProperty("tt.ad.image.url");
                        if (imageUrl == null) {
                            listener.onError(-2, "no ad to serve: tt.ad.image.url is not set");
                            return;
                        }
                        listener.onNativeAdLoad(Collections.singletonList(new TTNativeAd(new TTImage(imageUrl))));
                    }
                });
            }
        };
    }
}
