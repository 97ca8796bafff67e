package com.xiaomi.ad.common.pojo;

/** Stand-in for the Mi ad SDK's ad kinds (an ad service, not rebuilt here). */
public enum AdType {
    AD_INTERSTITIAL, AD_BANNER, AD_REWARDED_VIDEO
}
