package com.miui.zeus.mimo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

/**
 * Stand-in worker of the Mi ad SDK (an ad service, not rebuilt here). A load answers later on the
 * main thread: it fails before start-up or with an empty code id, else the ad is ready. show()
 * puts a placeholder ad into the container, or over the Activity for a reward video. recycle()
 * takes the ad off the screen and drops the answers of loads asked before it.
 */
class AdWorker implements IAdWorker, IRewardVideoAdWorker {
    private final Context context;
    private final ViewGroup container;
    private MimoAdListener listener;
    private String codeId;
    private boolean ready;
    private View adView;
    private int recycles;

    AdWorker(Context context, ViewGroup container, MimoAdListener listener, String codeId) {
        this.context = context;
        this.container = container;
        this.listener = listener;
        this.codeId = codeId;
    }

    @Override
    public void setListener(MimoRewardVideoListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void load(String codeId) {
        this.codeId = codeId;
        request(false);
    }

    @Override
    public void load() {
        request(false);
    }

    @Override
    public void loadAndShow(String codeId) {
        this.codeId = codeId;
        request(true);
    }

    private void request(final boolean showWhenLoaded) {
        final int recyclesAtRequest = recycles;
        MimoSdk.post(new Runnable() {
            @Override
            public void run() {
                if (recyclesAtRequest != recycles) {
                    return;
                }
                if (!MimoSdk.canServe(codeId)) {
                    ready = false;
                    listener.onAdFailed("no ad: sdk not ready or empty code id");
                    return;
                }
                ready = true;
                listener.onAdLoaded(1);
                if (showWhenLoaded) {
                    show();
                }
            }
        });
    }

    @Override
    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        ViewGroup parent = container != null ? container
                : (ViewGroup) ((Activity) context).getWindow().getDecorView();
        adView = PlaceholderAd.create(parent.getContext(), codeId, listener);
        parent.addView(adView, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void recycle() {
        recycles++;
        ready = false;
        PlaceholderAd.remove(adView);
        adView = null;
    }
}
