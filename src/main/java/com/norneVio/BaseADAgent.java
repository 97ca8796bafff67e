/*
 * Declares the calls a mediation core makes on an ad network agent: init with the activity first,
 * then loadAdSource, then load, open and close per format. Each of these calls takes the ADParam
 * it reports on. Subclasses must implement every format except message ads, which default to doing
 * nothing.
 */
package com.norneVio;

import android.app.Activity;

import com.libVigame.VigameLog;

/** An ad network agent as the mediation core drives it: init, then load, open and close. */
public abstract class BaseADAgent {
    /**
     * Null until init runs.
     */
    protected Activity mActivity;

    /**
     * The base version cannot fail and always returns true.
     */
    public boolean init(Activity activity) {
        mActivity = activity;
        return true;
    }

    protected void onInitFinish() {
        VigameLog.i("BaseADAgent", getAgentName() + " init finish");
    }

    public abstract String getAgentName();

    public abstract void loadAdSource(ADSourceParam sourceParam);

    public abstract void loadSplash(ADParam adParam);

    public abstract void openSplash(ADParam adParam);

    public abstract void loadIntersitial(ADParam adParam);

    public abstract void openIntersitial(ADParam adParam);

    public abstract void closeIntersitial(ADParam adParam);

    public abstract void loadBanner(ADParam adParam);

    public abstract void openBanner(ADParam adParam);

    public abstract void closeBanner(ADParam adParam);

    public abstract void loadVideo(ADParam adParam);

    public abstract void openVideo(ADParam adParam);

    public abstract void closeVideo(ADParam adParam);

    public abstract void loadOfferWall(ADParam adParam);

    public abstract void openOfferWall(ADParam adParam);

    /** Message ads: agents without them keep these no-ops. */
    public void loadMsg(ADParam adParam) {
    }

    public void openMsg(ADParam adParam) {
    }

    public void closeMsg(ADParam adParam) {
    }
}
