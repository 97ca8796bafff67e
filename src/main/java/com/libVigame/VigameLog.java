package com.libVigame;

import android.util.Log;

/** Log front of the game's core library: each level goes to android.util.Log. */
public class VigameLog {
    /**
     * Tags and messages pass on unchanged; no level is filtered here.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
