package com.norneVio.ADAgents;

/** Answer of MiInitUtil.initMiSdk. */
public interface MiInitListener {
    void initSuccess();

    /**
     * msg is the description initMiSdk passes on with the failure.
     */
    void initFail(String msg);
}
