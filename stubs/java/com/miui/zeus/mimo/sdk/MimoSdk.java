package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

/**
 * Stand-in for the Mi ("mimo") ad SDK, an ad service that is not rebuilt here. It answers later
 * on the main thread, as the networked SDK does, fails start-up with an empty app id, and its ads
 * are plain placeholder views.
 */
public class MimoSdk {
    private static boolean sdkReady;
    private static Context appContext;

    public static void setDebug(boolean debug) {
        // the stand-in has no debug output to switch
    }

    public static void setEnableUpdate(boolean enable) {
        // the stand-in has nothing to update
    }

    public static void init(Context context, final String appId, String appKey, String appToken,
            final IMimoSdkListener listener) {
        sdkReady = false;
        appContext = context.getApplicationContext();
        post(new Runnable() {
            @Override
            public void run() {
                sdkReady = !TextUtils.isEmpty(appId);
                if (sdkReady) {
                    listener.onSdkInitSuccess();
                } else {
                    listener.onSdkInitFailed();
                }
            }
        });
    }

    public static boolean isSdkReady() {
        return sdkReady;
    }

    /** Whether an ad with this code id can be served: only after start-up, never for an empty id. */
    public static boolean canServe(String codeId) {
        return sdkReady && !TextUtils.isEmpty(codeId);
    }

    /** The application context given to init, for ads built without one. */
    public static Context getAppContext() {
        return appContext;
    }

    /** Runs the answer later on the main thread. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
