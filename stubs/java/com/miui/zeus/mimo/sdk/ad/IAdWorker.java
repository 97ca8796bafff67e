package com.miui.zeus.mimo.sdk.ad;

/** Stand-in for the Mi ad SDK's interstitial and banner worker (an ad service, not rebuilt here). */
public interface IAdWorker {
    boolean isReady();

    void load(String codeId);

    void loadAndShow(String codeId);

    void show();

    void recycle();
}
