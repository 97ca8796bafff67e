package com.norneVio.ADAgents;

import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.Map;

/** Entry to the TT ad SDK for the splash screens. */
public class ADHeadLineAPI {
    /**
     * Created eagerly when the class loads; every caller shares this one instance.
     */
    private static final ADHeadLineAPI INSTANCE = new ADHeadLineAPI();

    public static ADHeadLineAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        // The application context keeps the SDK from holding on to the calling activity.
        TTAdSdk.init(context.getApplicationContext(), appId);
    }

    /** A native splash ad ready for this ADParam id; nothing in this library preloads one. */
    public Map<TTNativeAd, Bitmap> getNativeSplashAD(int id) {
        // Always null here, so callers must handle a missing ad.
        return null;
    }
}
