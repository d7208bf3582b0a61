/*
 * Stands in for the Getui push SDK's com.igexin.sdk.message.UnBindAliasCmdMessage (the receipt for unbinding an alias).
 */
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends SnCodeCmdMessage {
}
