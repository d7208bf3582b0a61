/*
 * Stands in for the Umeng share SDK's com.umeng.socialize.PlatformConfig. The platform keys are not
 * used: no platform app or server is reached from here.
 */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
