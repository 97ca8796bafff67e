/*
 * Base of the splash activities. onCreate reads the app id, code id and optional ADParam from the
 * intent, and subclasses call the helpers as their ad loads, shows, is clicked, is skipped or
 * times out. Each helper records on the param when one was given, and reports through ADManager
 * even when it is null. Every way out goes through leave, which starts the launcher activity and
 * finishes.
 */
package com.norneVio;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.libVigame.VigameLog;

/**
 * A splash screen started with the extras EXTRA_APP_ID, EXTRA_CODE_ID and, where the host asked
 * for one, EXTRA_AD_PARAM. It reports to that param and leaves for the main activity once.
 */
public abstract class BaseSplashAgent extends Activity {
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_CODE_ID = "codeId";
    public static final String EXTRA_AD_PARAM = "adParam";
    protected static final String TAG = "SplashAgent";

    protected ADParam mADParam;
    protected String mAppId;
    protected String mCodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppId = getIntent().getStringExtra(EXTRA_APP_ID);
        mCodeId = getIntent().getStringExtra(EXTRA_CODE_ID);
        mADParam = (ADParam) getIntent().getSerializableExtra(EXTRA_AD_PARAM);
    }

    /**
     * Both ids must be non-empty; a missing extra is null and counts as empty.
     */
    protected boolean checkIDValid() {
        boolean valid = !TextUtils.isEmpty(mAppId) && !TextUtils.isEmpty(mCodeId);
        if (!valid) {
            VigameLog.e(TAG, "empty app id or code id");
        }
        return valid;
    }

    /** The countdown ended: the caller has reported the result already. */
    protected void timeOver(ADParam adParam) {
        VigameLog.d(TAG, "time over");
        leave();
    }

    /**
     * Reports type 0 with result 0, a failed request, and marks the param closed with a failed
     * open before leaving.
     */
    protected void loadError(ADParam adParam) {
        if (adParam != null) {
            adParam.openFail();
            adParam.setStatusClosed();
        }
        ADManager.getInstance().onADTJ(adParam, 0, 0);
        leave();
    }

    protected void clickedAD(ADParam adParam) {
        if (adParam != null) {
            adParam.onClicked();
        }
        ADManager.getInstance().onADTJ(adParam, 2, 1);
    }

    protected void showAD(ADParam adParam) {
        if (adParam != null) {
            adParam.setStatusOpened();
        }
        ADManager.getInstance().onADTJ(adParam, 1, 1);
    }

    protected void skipAD(ADParam adParam) {
        VigameLog.d(TAG, "skip");
        leave();
    }

    /**
     * The isFinishing check stops a second call, such as a countdown end after an error, from
     * starting the main activity twice.
     */
    private void leave() {
        if (isFinishing()) {
            return;
        }
        SplashManager.getInstance().onEnterMainActivity(this);
        finish();
    }
}
