package com.norneVio;

import android.app.Activity;
import android.content.Intent;

import com.libVigame.VigameLog;

/** Hands over from a splash screen to the app's main activity. */
public class SplashManager {
    private static final SplashManager INSTANCE = new SplashManager();

    public static SplashManager getInstance() {
        return INSTANCE;
    }

    /** Starts the activity the app names as its launcher. */
    public void onEnterMainActivity(Activity splash) {
        // Null when no activity in the package answers MAIN with the LAUNCHER category.
        Intent intent = splash.getPackageManager().getLaunchIntentForPackage(splash.getPackageName());
        if (intent == null) {
            VigameLog.e("SplashManager", "no main activity in " + splash.getPackageName());
            // Without a launcher nothing is started; callers still go on to finish the splash.
            return;
        }
        // Started from the splash itself, so the caller decides when the splash finishes.
        splash.startActivity(intent);
    }
}
