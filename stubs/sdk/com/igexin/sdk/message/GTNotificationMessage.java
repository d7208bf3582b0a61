/*
 * Stands in for the Getui push SDK's com.igexin.sdk.message.GTNotificationMessage (a notification the
 * push service showed itself; the stand-in shows none).
 */
package com.igexin.sdk.message;

public class GTNotificationMessage extends GTPushMessage {
}
