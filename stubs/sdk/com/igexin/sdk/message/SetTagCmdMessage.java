/*
 * Stands in for the Getui push SDK's com.igexin.sdk.message.SetTagCmdMessage (the receipt for setting a tag).
 */
package com.igexin.sdk.message;

public class SetTagCmdMessage extends SnCodeCmdMessage {
}
