/*
 * Stands in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage (a command receipt; the
 * stand-in has no server, so it sends none).
 */
package com.igexin.sdk.message;

public class GTCmdMessage extends GTPushMessage {

    int action;

    public int getAction() {
        return action;
    }
}
