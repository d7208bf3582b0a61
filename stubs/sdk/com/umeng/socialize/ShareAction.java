/*
 * Stands in for the Umeng share SDK's com.umeng.socialize.ShareAction. Every share() and open() is
 * recorded in ShareAction.shares, which tests read (and clear). share() then answers as a phone
 * without the platform's app: onStart, then onError with Umeng's "not installed" code 2008. open()
 * would show the share board; nothing is picked on it, so no callback follows.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    static final String NOT_INSTALLED = "错误码：2008 错误信息：没有安装应用";

    /** Every share asked for, oldest first. */
    public static final List<ShareAction> shares = new ArrayList<>();

    private SHARE_MEDIA platform;
    private Object media;
    private SHARE_MEDIA[] displayList;
    private UMShareListener listener;
    private boolean board;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        shares.add(this);
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(platform, new Throwable(NOT_INSTALLED));
        }
    }

    public void open() {
        board = true;
        shares.add(this);
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    /** The UMImage or UMWeb given. */
    public Object getMedia() {
        return media;
    }

    public SHARE_MEDIA[] getDisplayList() {
        return displayList;
    }

    /** True when the share board was opened (open()) instead of sharing to one platform. */
    public boolean isBoard() {
        return board;
    }
}
