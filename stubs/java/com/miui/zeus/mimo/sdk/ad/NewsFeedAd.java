package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;

import java.util.ArrayList;

/**
 * Stand-in for the Mi ad SDK's native ad (an ad service, not rebuilt here). A load answers later
 * on the main thread like AdWorker's; each updateAdView gives a new placeholder ad view with no
 * parent, and recycle takes them off the screen.
 */
public class NewsFeedAd {
    private final MimoAdListener listener;
    private final ArrayList<View> adViews = new ArrayList<View>();
    private String codeId;
    private boolean loaded;

    public NewsFeedAd(MimoAdListener listener) {
        this.listener = listener;
    }

    public void load(String codeId) {
        load(codeId, 1);
    }

    public void load(final String codeId, final int count) {
        this.codeId = codeId;
        MimoSdk.post(new Runnable() {
            @Override
            public void run() {
                loaded = MimoSdk.canServe(codeId);
                if (loaded) {
                    listener.onAdLoaded(count);
                } else {
                    listener.onAdFailed("no ad: sdk not ready or empty code id");
                }
            }
        });
    }

    public View updateAdView(ViewGroup convertView, int index) {
        if (!loaded) {
            throw new IllegalStateException("no native ad loaded");
        }
        Context context = convertView != null ? convertView.getContext() : MimoSdk.getAppContext();
        View adView = PlaceholderAd.create(context, codeId, listener);
        adViews.add(adView);
        return adView;
    }

    public void recycle() {
        loaded = false;
        for (View adView : adViews) {
            PlaceholderAd.remove(adView);
        }
        adViews.clear();
    }
}
