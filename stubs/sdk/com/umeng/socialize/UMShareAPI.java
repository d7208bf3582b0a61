/*
 * Stands in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (sign-in through a platform app).
 * It signs nobody in: like a phone without the platform's app, getPlatformInfo answers onError with
 * Umeng's "not installed" code 2008. Only a test's own call to setAccount gives it an account, whose
 * info map (e.g. "accessToken", "openid") it then answers with onComplete.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class UMShareAPI {

    /** Umeng common's init looks for this field to know a share SDK it supports (7.1.0 on). */
    private static boolean isZyb;

    /** UMAuthListener's action code for a profile request. */
    private static final int ACTION_GET_PROFILE = 2;

    private static final Map<SHARE_MEDIA, Map<String, String>> accounts = new EnumMap<>(SHARE_MEDIA.class);
    private static final UMShareAPI instance = new UMShareAPI();

    /** For tests: the account the platform's app would hand over (null: none, the default). */
    public static void setAccount(SHARE_MEDIA platform, Map<String, String> info) {
        if (info == null) accounts.remove(platform);
        else accounts.put(platform, info);
    }

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, String> info = accounts.get(platform);
        if (info != null) {
            listener.onComplete(platform, ACTION_GET_PROFILE, info);
        } else {
            listener.onError(platform, ACTION_GET_PROFILE, new Throwable(ShareAction.NOT_INSTALLED));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
