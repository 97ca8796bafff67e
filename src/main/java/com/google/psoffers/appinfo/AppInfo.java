package com.google.psoffers.appinfo;

/** One app as an app-info document describes it; filled by AppInfoSaxHandler. */
public class AppInfo {
    public String name;
    public String appId;
    public String size;
    public int starNum;
    public int payType;
    public int downloads;
    public int recommend;
    public String tag;
    public String version;
    public String data;
    public String detail;
    public String pic;
    public String apkUrl;
    /** The first six map thumbnails, in document order. */
    public String[] thumbnails = new String[6];
    /**
     * At most six, as the handler test checks with eight maps; slots past it stay null.
     */
    public int thumbnailCount;
}
