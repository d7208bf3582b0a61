/*
 * Helpers for binding a Steam account as a trading bot: posting the bot to the backend, reading
 * the trade-hold wait from Steam's help page, and the phone and mobile-authenticator requests. The
 * Steam helpers take a logged-in UserLogin, whose Session supplies the cookies, session ID, steam
 * ID and OAuth token. They return their results synchronously, so callers should run them off the
 * main thread. The phone and SMS steps post to the community phoneajax endpoint. The authenticator
 * steps go through SteamWeb.MobileLoginRequest, and finalizeAddAuthenticator turns an SMS code
 * into a BindResult.
 */
package com.dalbemex.component.steamlogin.tradingassistant.net

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.log
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.steamlogin.bot.http.CookieContainer
import com.dalbemex.component.steamlogin.bot.http.HttpUtils
import com.dalbemex.component.steamlogin.bot.http.NameValuePairList
import com.dalbemex.component.steamlogin.bot.model.FinalizeAuthenticatorResponse
import com.dalbemex.component.steamlogin.bot.steamauth.APIEndpoints
import com.dalbemex.component.steamlogin.bot.steamauth.SteamGuardAccount
import com.dalbemex.component.steamlogin.bot.steamauth.SteamWeb
import com.dalbemex.component.steamlogin.bot.steamauth.TimeCorrector
import com.dalbemex.component.steamlogin.bot.steamauth.UserLogin
import com.dalbemex.component.steamlogin.bot.util.JsonHelper
import com.dalbemex.component.steamlogin.tradingassistant.bean.ZBTBotBodyBean
import io.reactivex.Observable
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * Posts the bot model and, on success, opens the deploy-success route with hasToken while clearing
 * the task, which drops the back stack; errors are only logged. The subscription joins
 * mCompositeDisposable, so it is disposed together with the activity's other subscriptions.
 */
@SuppressLint("CheckResult")
fun BaseActivity.uploadData(model: ZBTBotBodyBean, hasToken: Boolean) {
    AssistantRepository().addAssistant(model)
        .compose(observableToMain())
        .compose(handleError())
        .subscribe({
            log("---uploadData-- res-$it")
            startActivity(
                this, "/assistant/deploy_success"
            ).withBoolean("hasToken", hasToken).withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation(
                    this
                )
        }, {
            log("---check-- :" + it.message)

        }, {}).addTo(mCompositeDisposable)
}


/**
 * Returns the number of days to wait before trading. It returns 2 when the page lacks the
 * restriction notice, and the captured count plus one when the notice is present (a page showing 3
 * gives 4). It returns 15 when the page is empty, no count is found, or the count is zero or less.
 * A non-numeric capture makes toInt throw to the caller.
 */
fun getTimeForTrade(userLogin: UserLogin): Int {
    val cookieContainer = CookieContainer.getInstance()
    // Session cookies are loaded with the schinese language value before the fetch, because the
    // matches below look for Chinese wording.
    userLogin.Session?.addCookies(cookieContainer,"schinese",APIEndpoints.COMMUNITY_DOMAIN)
    val html = HttpUtils().Get(
        APIEndpoints.HELP_BASE + "/zh-cn/wizard/HelpWhyCantITrade",
        true, ""
    )

    if (TextUtils.isEmpty(html)) {
        return 15
    }


    if (html.contains("当前无法使用交易功能")) {
        // The non-greedy capture stops at the first 天 after the phrase; the captured text is then
        // trimmed and parsed as the day count.
        val pattern = Pattern.compile("此限制将于(.+?)天")
        val matcher = pattern.matcher(html)
        if (matcher.find()) {
            val day = matcher.group(1)
            val dayInt = day.trim().toInt()
            return if (dayInt <= 0) 15 else dayInt + 1
        } else {
            return 15
        }
    } else {
        return 2
    }
}

/**
 * Does the same lookup as getTimeForTrade but emits one value and then completes. The request runs
 * on whichever thread subscribes, and an exception such as a failed toInt reaches the subscriber
 * as onError through Observable.create.
 */
fun getTimeForTradeOb(userLogin: UserLogin): Observable<Int> {

    return Observable.create<Int> {


        val cookieContainer = CookieContainer.getInstance()
        userLogin.Session.addCookies(cookieContainer, "schinese", APIEndpoints.COMMUNITY_DOMAIN)
        val html = HttpUtils().Get(
            APIEndpoints.HELP_BASE + "/zh-cn/wizard/HelpWhyCantITrade",
            true, ""
        )

        if (TextUtils.isEmpty(html)) {
            it.onNext(15)
            it.onComplete()
        } else {
            if (html.contains("当前无法使用交易功能")) {
                val pattern = Pattern.compile("此限制将于(.+?)天")
                val matcher = pattern.matcher(html)
                if (matcher.find()) {
                    val day = matcher.group(1)
                    val dayInt = day.trim().toInt()
                    val waitDays = if (dayInt <= 0) 15 else dayInt + 1
                    it.onNext(waitDays)
                } else {
                    it.onNext(15)
                }
            } else {
                it.onNext(2)
            }
            it.onComplete()

        }

    }

}


/**
 * Asks the phoneajax endpoint to add the number, identified by the session ID. Returns the raw
 * response body, or an empty string if the request throws.
 */
fun addPhoneNumber(phoneNumber: String, userLogin: UserLogin): String {
    val data = NameValuePairList()
    data.add("op", "add_phone_number")
    data.add("arg", phoneNumber)
    data.add("sessionid", userLogin.Session.sessionID)
    try {
        return SteamWeb.DoRequest(
            APIEndpoints.COMMUNITY_BASE + "/steamguard/phoneajax", "POST", data,
            null, null, null
        )
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Starts adding an authenticator for this device ID and returns the JSON reply's response object
 * as text. Any throwable, including unparseable JSON, yields an empty string.
 */
fun addAuthenticator(deviceId: String, userLogin: UserLogin): String {


    val postData = NameValuePairList()
    postData.add("access_token", userLogin.Session?.oAuthToken)
    postData.add("steamid", userLogin.Session?.steamID.toString())
    postData.add("authenticator_type", "1")
    postData.add("device_identifier", deviceId)
    postData.add("sms_phone_id", "1")
    try {
        val response = SteamWeb.MobileLoginRequest(
            APIEndpoints.STEAMAPI_BASE +
                    "/ITwoFactorService/AddAuthenticator/v0001",
            "POST", postData, null
        )
        return JSONObject(response).optJSONObject("response").toString()
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return ""
}

/**
 * Uses the same endpoint and the same empty-string-on-failure convention as addPhoneNumber, with
 * the check_sms_code operation instead.
 */
fun checkSMSCode(smsCode: String, userLogin: UserLogin): String {
    val data = NameValuePairList()
    data.add("op", "check_sms_code")
    data.add("arg", smsCode)
    data.add("sessionid", userLogin.Session.sessionID)
    try {
        return SteamWeb.DoRequest(
            APIEndpoints.COMMUNITY_BASE + "/steamguard/phoneajax", "POST", data,
            null, null, null
        )
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Finishes authenticator setup with the SMS code, sending a newly generated Steam Guard code and
 * the corrected time on each attempt. Only a WantMore reply repeats the loop, so at most 31
 * requests go out (tries 0 through 30). A null reply, failed deserialization or missing Response
 * ends with an empty message.
 */
fun finalizeAddAuthenticator(
    smsCode: String,
    sga: SteamGuardAccount?,
    userLogin: UserLogin
): BindResult {

    val postData = NameValuePairList()
    postData.add("steamid", userLogin.Session?.steamID.toString())
    postData.add("access_token", userLogin.Session?.oAuthToken)
    postData.add("activation_code", smsCode)
    var tries = 0
    while (tries <= 30) {
        try {
            postData.add("authenticator_code", sga?.generateSteamGuardCode())
            postData.add("authenticator_time", TimeCorrector.getInstance().currentTimeSeconds().toString())
            val response = SteamWeb.MobileLoginRequest(
                APIEndpoints.STEAMAPI_BASE +
                        "/ITwoFactorService/FinalizeAddAuthenticator/v0001",
                "POST", postData, null
            )
                ?: return BindResult(false, "")
            val finalizeResponse = JsonHelper.Deserialize(
                FinalizeAuthenticatorResponse::class.java, response
            ) ?: return BindResult(false, "")
            if (finalizeResponse.Response == null) {
                return BindResult(false, "")
            }

            if (finalizeResponse.Response.Status == 89) {
                return BindResult(false, "短信验证码错误")
            }

            // Status 88 ends the bind only on the last attempt, when tries is 30; earlier attempts
            // fall through to the Success and WantMore checks.
            if (finalizeResponse.Response.Status == 88) {
                if (tries >= 30) {
                    return BindResult(false, "无法绑定，请稍后重试")
                }
            }
            if (!finalizeResponse.Response.Success) {
                return BindResult(false, "绑定失败")
            }
            if (finalizeResponse.Response.WantMore) {
                tries++
                continue
            }
            return BindResult(true, "绑定手机号成功")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached only after a caught exception, since every other path returns or continues, so
        // exceptions are never retried.
        return BindResult(false, "")

    }
    return BindResult(false, "")
}
