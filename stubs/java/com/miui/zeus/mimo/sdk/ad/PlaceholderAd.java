package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

/**
 * Stand-in part of the Mi ad SDK (an ad service, not rebuilt here): the plain view shown for
 * every ad. It reports present when it reaches a window, a tap on it is a click, and its "X"
 * takes it off the screen and reports dismiss.
 */
final class PlaceholderAd {
    static View create(Context context, String codeId, final MimoAdListener listener) {
        final FrameLayout ad = new FrameLayout(context);
        ad.setBackgroundColor(Color.rgb(244, 180, 0));
        TextView label = new TextView(context);
        label.setText("Ad " + codeId);
        label.setTextColor(Color.BLACK);
        ad.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView close = new TextView(context);
        close.setText(" X ");
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        ad.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));

        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(ad);
                listener.onAdDismissed();
            }
        });
        ad.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdPresent();
                if (listener instanceof MimoRewardVideoListener) {
                    ((MimoRewardVideoListener) listener).onVideoStart();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return ad;
    }

    static void remove(View ad) {
        if (ad != null && ad.getParent() != null) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
    }
}
