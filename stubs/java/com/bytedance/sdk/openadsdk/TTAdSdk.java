package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the TT ad SDK (an ad service, not rebuilt here). Its native ad answers later on
 * the main thread, fails with an empty app id or code id, and carries one image whose URL comes
 * from the setting (system property) "tt.ad.image.url"; with that unset it has no ad to serve.
 */
public class TTAdSdk {
    private static String appId;

    public static void init(Context context, String appId) {
        TTAdSdk.appId = appId;
    }

    static String getAppId() {
        return appId;
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }
}
