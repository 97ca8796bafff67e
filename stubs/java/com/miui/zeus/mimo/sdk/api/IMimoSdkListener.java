package com.miui.zeus.mimo.sdk.api;

/** Stand-in for the Mi ad SDK's start-up listener (an ad service, not rebuilt here). */
public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
