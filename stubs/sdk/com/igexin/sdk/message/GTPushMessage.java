/*
 * Stands in for the Getui push SDK's com.igexin.sdk.message.GTPushMessage (what every push message carries).
 */
package com.igexin.sdk.message;

public class GTPushMessage {

    String pkgName;
    String clientId;

    /** No Getui app id here: always null. */
    public String getAppid() {
        return null;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
