package com.miui.zeus.mimo.sdk.listener;

/** Stand-in for the Mi ad SDK's reward video listener (an ad service, not rebuilt here). */
public interface MimoRewardVideoListener extends MimoAdListener {
    void onVideoStart();

    void onVideoComplete();

    void onVideoPause();
}
