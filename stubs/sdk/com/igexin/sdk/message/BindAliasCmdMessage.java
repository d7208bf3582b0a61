/*
 * Stands in for the Getui push SDK's com.igexin.sdk.message.BindAliasCmdMessage (the receipt for binding an alias).
 */
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends SnCodeCmdMessage {
}
