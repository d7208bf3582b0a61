package com.dalbemex.component.steamlogin.tradingassistant

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.handleError
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.setActTitle
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.bot.steamauth.LoginResult
import com.dalbemex.component.steamlogin.bot.steamauth.SteamGuardAccount
import com.dalbemex.component.steamlogin.bot.steamauth.UserLogin
import com.dalbemex.component.steamlogin.bot.util.JsonHelper
import com.dalbemex.component.check.bean.CheckBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.ZBTBotBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.net.AssistantRepository
import com.dalbemex.component.steamlogin.tradingassistant.net.addAuthenticator
import com.dalbemex.component.steamlogin.tradingassistant.net.addPhoneNumber
import com.dalbemex.component.steamlogin.tradingassistant.net.checkSMSCode
import com.dalbemex.component.steamlogin.tradingassistant.net.finalizeAddAuthenticator
import com.dalbemex.component.steamlogin.tradingassistant.net.getTimeForTradeOb
import com.dalbemex.component.steamlogin.tradingassistant.net.uploadData
import com.google.gson.Gson
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_deploy_assistant.*
import java.util.UUID

@Route(path = "/assistant/deploy")
//部署小黄令：登录Steam，添加手机号和令牌，短信确认后上传
class DeployAssistantActivity : BaseActivity() {

    // One login for all attempts, so the captcha and e-mail answers go with the session they were
    // asked for
    private val mUserLogin = UserLogin("", "")
    // 新添加的令牌，短信确认后即为 maFile
    private var mSteamGuard: SteamGuardAccount? = null

    override fun setLayout(): Int {
        return R.layout.activity_deploy_assistant
    }

    override fun initView() {
        setActTitle(this, string(this, R.string.title_deploy_assistant))

        click(tv_login) {
            mUserLogin.apply {
                Username = et_account.getValue()
                Password = et_password.getValue()
                // Each press sends every answer typed so far, together with the current account
                // and password.
                CaptchaText = et_captcha.getValue()
                EmailCode = et_email_code.getValue()
                TwoFactorCode = et_two_factor.getValue()
            }
            signIn(mUserLogin, { mUserLogin.DoLogin() }) {
                when (it) {
                    LoginResult.LoginOkay -> {
                        ll_login.setGone()
                        ll_phone.setVisible()
                    }
                    LoginResult.NeedCaptcha -> {
                        ll_captcha.setVisible()
                        loadImg {
                            image = iv_captcha
                            url = mUserLogin.captchaURL
                        }
                    }
                    LoginResult.NeedEmail -> {
                        // EmailDomain is set only after a NeedEmail answer, so it's known when
                        // this hint is built.
                        et_email_code.hint = string(R.string.deploy_email_code, mUserLogin.EmailDomain)
                        et_email_code.setVisible()
                    }
                    LoginResult.Need2FA -> et_two_factor.setVisible()
                    else -> toast(string(R.string.deploy_login_failed))
                }
            }
        }

        // Steam texts the code once the authenticator is added; a number Steam refuses leaves no
        // authenticator (status other than 1)
        click(tv_add_phone) {
            val phone = et_phone.getValue()
            // A new random id for each attempt. It is stored in the maFile as DeviceID once the
            // authenticator is accepted.
            val deviceId = "android:" + UUID.randomUUID()
            steam({
                // The phone number goes on first, then the authenticator; both block and run on
                // the io thread.
                addPhoneNumber(phone, mUserLogin)
                // A null from Deserialize is an error for fromCallable, so the user sees the Steam
                // failure toast.
                JsonHelper.Deserialize(SteamGuardAccount::class.java, addAuthenticator(deviceId, mUserLogin))
            }) {
                if (it.Status == 1) {
                    // DeviceID is set before the account is kept, because AddAuthenticator's reply
                    // doesn't include it.
                    mSteamGuard = it.apply { DeviceID = deviceId }
                    ll_phone.setGone()
                    ll_sms.setVisible()
                } else {
                    toast(string(R.string.deploy_authenticator_failed))
                }
            }
        }

        // A wrong code shows Steam's answer and keeps this step for another try
        click(tv_confirm_sms) {
            val smsCode = et_sms_code.getValue()
            steam({
                // The SMS code is checked first, and then the same code finalizes the
                // authenticator.
                checkSMSCode(smsCode, mUserLogin)
                finalizeAddAuthenticator(smsCode, mSteamGuard, mUserLogin)
            }) {
                if (it.result) {
                    ll_sms.setGone()
                    // Gson writes the fields under their SerializedName names, so the upload has
                    // the same layout as a maFile.
                    uploadBot(mUserLogin, Gson().toJson(mSteamGuard), et_api_key.getValue())
                } else {
                    toast(if (it.msg.isEmpty()) string(R.string.deploy_steam_failed) else it.msg)
                }
            }
        }
    }
}

/**
 * Runs a blocking Steam call on an io thread and hands its result to next on the main thread, with
 * the loading dialog up meanwhile. A failed call only shows a toast.
 */
internal fun <T> BaseActivity.steam(call: () -> T, next: (T) -> Unit) {
    // fromCallable runs call only on subscribe, so the blocking work never starts on the calling
    // thread.
    Observable.fromCallable { call() }
        .compose(observableToMain())
        .doOnSubscribe { progress = true }
        .doFinally { progress = false }
        .subscribe(next, { toast(string(R.string.deploy_steam_failed)) })
        .addTo(mCompositeDisposable)
}

/**
 * Signs in to Steam with doLogin. Once signed in, the server checks the Steam account (the user's
 * own, with no assistant yet) before next sees LoginOkay; the other answers go to next at once.
 */
internal fun BaseActivity.signIn(login: UserLogin, doLogin: () -> LoginResult, next: (LoginResult) -> Unit) {
    steam(doLogin) { result ->
        if (result != LoginResult.LoginOkay) {
            next(result)
        } else {
            // DoLogin sets Session whenever it answers LoginOkay, so Session is non-null here.
            AssistantRepository().check(CheckBodyBean(login.Session.steamID.toString(), 0))
                .compose(observableToMain())
                .compose(handleError())
                .subscribe({ next(result) }, {})
                .addTo(mCompositeDisposable)
        }
    }
}

/**
 * Reads the account's trade hold, then uploads the account with its maFile and API key. A hold of
 * no more than the usual two days means the account's token is already settled (hasToken).
 */
internal fun BaseActivity.uploadBot(login: UserLogin, maFile: String, apiKey: String) {
    // Reads the hold with the signed-in session, so this must follow a LoginOkay.
    getTimeForTradeOb(login)
        .compose(observableToMain())
        .subscribe({
            // hasToken is true only for a hold of exactly 2.
            uploadData(ZBTBotBodyBean(login.Username, login.Password, maFile, apiKey), it == 2)
        }, { toast(string(R.string.deploy_steam_failed)) })
        .addTo(mCompositeDisposable)
}
