package com.norneVio;

/** The ad network account the mediation core hands to an agent's loadAdSource. */
public class ADSourceParam {
    private final String appId;

    /**
     * The app id is fixed once constructed; the class has no setter.
     */
    public ADSourceParam(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
