package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

/** Stand-in for the Mi ad SDK's reward video worker (an ad service, not rebuilt here). */
public interface IRewardVideoAdWorker {
    void setListener(MimoRewardVideoListener listener);

    void load();

    boolean isReady();

    void show();

    void recycle();
}
