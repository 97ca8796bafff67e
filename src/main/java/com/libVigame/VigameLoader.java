package com.libVigame;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

/** Screen helpers of the game's core library. */
public class VigameLoader {
    /** The game's screen is portrait unless the device is configured landscape. */
    public static boolean isScreenPortrait() {
        // Reads the system configuration, not an activity's; undefined and square orientations
        // count as portrait.
        return Resources.getSystem().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Hides the navigation bar and status bar until the user swipes them back. */
    public static void hideVirtualButton(Activity activity) {
        // Replaces any earlier visibility flags; with the sticky flag a swipe shows the bars only
        // for a while before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
