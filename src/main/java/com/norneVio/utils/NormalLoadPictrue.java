/*
 * Fetches a picture on a new thread for each call. The result goes to the listener on the main
 * looper of the given context: onLoaded with the bitmap, or onFail otherwise.
 */
package com.norneVio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.libVigame.VigameLog;

import java.io.InputStream;
import java.net.URL;

/** Downloads and decodes a picture on a background thread and answers on the main thread. */
public class NormalLoadPictrue {
    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        void onFail();
    }

    /**
     * Bound to the main looper, so listener calls run on the UI thread whatever thread getPicture
     * is called from.
     */
    private final Handler mainHandler;

    public NormalLoadPictrue(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void getPicture(final String url, final PicLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Any exception, from a bad URL to a missing file, leaves bitmap null.
                // decodeStream also yields null for data it cannot decode, so every failure ends
                // in onFail.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    VigameLog.e("NormalLoadPictrue", "load " + url + " error=" + e.getMessage());
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoaded(result);
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }
}
