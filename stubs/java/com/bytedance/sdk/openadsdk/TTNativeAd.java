package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TT ad SDK's native ad (an ad service, not rebuilt here). Once registered, it
 * reports its show when the container is on the screen and a click on each tap of the click view.
 */
public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final TTImage image;

    TTNativeAd(TTImage image) {
        this.image = image;
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(image);
    }

    public void registerViewForInteraction(ViewGroup container, View clickView,
            final AdInteractionListener listener) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, TTNativeAd.this);
            }
        });
        container.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }
}
