/*
 * Part of the Getui push SDK stand-in: what the tag and alias receipts carry (their serial number and
 * result code), kept in one place for SetTagCmdMessage, BindAliasCmdMessage and UnBindAliasCmdMessage.
 */
package com.igexin.sdk.message;

abstract class SnCodeCmdMessage extends GTCmdMessage {

    String sn;
    String code;

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
