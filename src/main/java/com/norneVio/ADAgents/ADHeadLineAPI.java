package com.norneVio.ADAgents;

import android.content.Context;
import android.graphics.Bitmap;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.HashMap;
import java.util.Map;

/** Entry to the TT ad SDK for the splash screens. */
public class ADHeadLineAPI {
    private static final ADHeadLineAPI INSTANCE = new ADHeadLineAPI();
    /** Native splash ads ready per ADParam id; nothing in this library preloads one. */
    private final HashMap<Integer, Map<TTNativeAd, Bitmap>> nativeSplashADs = new HashMap<Integer, Map<TTNativeAd, Bitmap>>();

    public static ADHeadLineAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        TTAdSdk.init(context.getApplicationContext(), appId);
    }

    public Map<TTNativeAd, Bitmap> getNativeSplashAD(int id) {
        return nativeSplashADs.get(id);
    }
}
