package com.miui.zeus.mimo.sdk.listener;

/** Stand-in for the Mi ad SDK's ad listener (an ad service, not rebuilt here). */
public interface MimoAdListener {
    void onAdPresent();

    void onAdClick();

    void onAdDismissed();

    void onAdFailed(String error);

    void onAdLoaded(int size);

    void onStimulateSuccess();
}
