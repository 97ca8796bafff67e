package com.norneVio;

import com.libVigame.VigameLog;

/** Receives the agents' ad statistics reports. */
public class ADManager {
    private static final ADManager INSTANCE = new ADManager();

    public static ADManager getInstance() {
        return INSTANCE;
    }

    /**
     * Records one report on its param.
     *
     * @param type   0 request, 1 show, 2 click
     * @param result 0 fail, 1 success
     */
    public void onADTJ(ADParam adParam, int type, int result) {
        // Logs even without a param, with "none" in place of its id.
        VigameLog.i("ADManager", "onADTJ id=" + (adParam == null ? "none" : adParam.getId())
                + " type=" + type + " result=" + result);
        // A null param is logged only; no report is kept anywhere.
        if (adParam != null) {
            adParam.addReport(type, result);
        }
    }
}
