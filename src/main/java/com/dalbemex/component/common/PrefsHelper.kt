package com.dalbemex.component.common

import android.content.SharedPreferences

import com.dalbemex.component.common.util.PreferenceDelegate

/**
 * Every preference the app keeps, each one stored under its own key in the given preferences
 * (the app always passes the "zbt_name" file).
 */
class PrefsHelper(prefs: SharedPreferences) {
    /**
     * Each key string is what is stored on disk. Renaming one loses the value saved under the old
     * key.
     */
    var mToken by PreferenceDelegate(prefs, "token", "")
    var mRefreshToken by PreferenceDelegate(prefs, "refresh_token", "")
    var mDeviceId by PreferenceDelegate(prefs, "device_id", "")
    // "CN" or "US"; empty until chosen or defaulted on the splash screen
    var mLanguage by PreferenceDelegate(prefs, "language", "")
    var mChooseLanguage by PreferenceDelegate(prefs, "choose_language", false)
    /**
     * True until set false, so a fresh install reads the defaults given here.
     */
    var mFirstEnter by PreferenceDelegate(prefs, "first_enter", true)
    var mFirstEnterDeliver by PreferenceDelegate(prefs, "first_enter_deliver", true)
    var mOpenFeedBack by PreferenceDelegate(prefs, "open_feedback", false)
    // seconds
    var mUpdateTime by PreferenceDelegate(prefs, "update_time", 0L)
    var mCheck by PreferenceDelegate(prefs, "check", "")
    var mCheckScore by PreferenceDelegate(prefs, "check_score", 0)
    var mUrls by PreferenceDelegate(prefs, "urls", "")
    var mAd by PreferenceDelegate(prefs, "ad", "")
    var mSteamProxy by PreferenceDelegate(prefs, "steam_proxy", "")
    var mSteamLink by PreferenceDelegate(prefs, "steam_link", "")
    var mSteamId by PreferenceDelegate(prefs, "steam_id", "")
}
