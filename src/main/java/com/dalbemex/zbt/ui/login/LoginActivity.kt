/*
 * Runs the login screen: it ties the account and password fields, an agreement checkbox and
 * third-party sign-in buttons to LoginViewModel, whose LiveData results decide where the user goes
 * next. Each request returns a disposable that is added to mCompositeDisposable. A successful
 * login saves the access and refresh tokens in prefsHelper before leaving the screen. Meanwhile,
 * HomeViewModel loads configuration and page URLs into prefsHelper, and a device id is worked out
 * once and cached there. The UMShareAPI instance has to be fed onActivityResult and released in
 * onDestroy so the WeChat flow can finish.
 */
package com.dalbemex.zbt.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.text.InputType
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.util.ActivityMgr
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.clickFilter
import com.dalbemex.component.common.util.clickSelect
import com.dalbemex.component.common.util.clickSpan
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.textChanges
import com.dalbemex.component.common.util.toast
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.zbt.HomeViewModel
import com.dalbemex.zbt.MainActivity
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.LoginBodyBean
import com.dalbemex.zbt.bean.TwitterBodyBean
import com.dalbemex.zbt.bean.WeChatBodyBean
import com.dalbemex.zbt.util.toFirstEnterActivity
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.functions.Function3
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.layout_toolbar.*
import java.util.UUID
import java.util.concurrent.TimeUnit

@Route(path = "/ui/login")
class LoginActivity : BaseActivity() {

    /**
     * Assigned at the start of initView and null before then, so the lifecycle overrides below
     * reach it through safe calls.
     */
    var umShareAPI: UMShareAPI? = null

    /**
     * Created on first use, when initView requests permissions, and bound to this activity.
     */
    private val permission by lazy { RxPermissions(this) }

    // Fallback device id used when the telephony id is unavailable
    private val mDeviceId by lazy {
        "auto:${UUID.randomUUID().toString().replace("-", "")}"
    }

    /**
     * The annotation covers the TelephonyManager.deviceId read, which happens only after the
     * permission request reports success.
     */
    @SuppressLint("MissingPermission")
    override fun initView() {

        umShareAPI = UMShareAPI.get(this);

        toolbar_left_back.click {

            // If MainActivity is already in the activity stack, closing this screen returns to it.
            // Otherwise the app enters the first-entry flow, and the callback clears mFirstEnter.
            if (ActivityMgr.containActivity(MainActivity::class.java.simpleName)) {

                finish()
            } else {
                toFirstEnterActivity(prefsHelper.mFirstEnter, introUrl) {
                    prefsHelper.mFirstEnter = false
                }
            }
        }

        // This lateinit field must be set before any click handler below calls it.
        viewModel = obtainViewModel(LoginViewModel::class.java)

        // Only a response that carries data counts as success. The tokens are stored before
        // navigating, and a null refresh token is saved as an empty string.
        viewModel.loginData.observe(this, Observer {

            it.data?.apply {

                prefsHelper.mToken = accessToken
                prefsHelper.mRefreshToken = refreshToken ?: ""

                toFirstEnterActivity(prefsHelper.mFirstEnter, introUrl) {
                    prefsHelper.mFirstEnter = false
                }
            }
        })

        // Opens the in-app web login page with the returned URL and a fixed type argument.
        viewModel.steamLoginUrl.observe(this, Observer {

            it.data?.apply {
                toNextPage {
                    route = "/ui/steam_login"
                    params = arrayOf(
                        "url" to this@apply.url,
                        "type" to "1"
                    )
                }
            }
       })

        // Copies the view model's loading flag into the base activity's progress property.
        viewModel.dataLoading.observe(this, Observer {
            progress = it
        })


        // Both requests start right away and report through the LiveData observed below. URL data
        // is saved as JSON, and the proxy setting changes only when configuration data is present.
        mHomeViewModel = obtainViewModel(HomeViewModel::class.java).apply {
            getConfiguration().addTo(mCompositeDisposable)
            getH5Url().addTo(mCompositeDisposable)

            urlData.observe(this@LoginActivity, Observer {
                prefsHelper.mUrls = Gson().toJson(it.data)
            })

            configurationData.observe(this@LoginActivity, Observer {
                it.data?.let {
                    prefsHelper.mSteamProxy = it.steamProxyUrl
                }
            })
        }

        // A device id is resolved only when none is cached. A denied request and an empty
        // telephony id both fall back to the lazily built random id, which has "auto:" prepended
        // and its dashes removed.
        if (TextUtils.isEmpty(prefsHelper.mDeviceId)) {
            permission
                    .request(Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        // With several permissions requested, RxPermissions emits true only when
                        // all of them were granted.
                        if (it) {

                            val telephonyManager = BaseApplication.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                            val deviceId = telephonyManager.deviceId ?: ""

                            if (!TextUtils.isEmpty(deviceId))
                                prefsHelper.mDeviceId = deviceId
                            else
                                prefsHelper.mDeviceId = mDeviceId
                        } else {
                            prefsHelper.mDeviceId = mDeviceId
                        }
                    }
                    .addTo(mCompositeDisposable)
        }

        tv_change_language.setVisible()

        tv_change_language.click {

            toNextPage { route = "/ui/language" }
        }
        // After each inputType switch the cursor goes back to the end of the text, so typing
        // continues after what is already entered.
        cb_show_hide_psw.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                et_user_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                et_user_psw.setSelection(et_user_psw.length())
            } else {
                et_user_psw.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                et_user_psw.setSelection(et_user_psw.length())
            }
        }

        tv_forget_password.click {

            ARouter.getInstance().build("/ui/reset_password").navigation()
        }

        val toAgreeProtocol = string(R.string.login_protocol)

        // Two clickable spans cover the first and the last 《…》 pair. For a text like "A《x》B《y》",
        // the first range is 1..4: the opening bracket at 1 up to one past the closing bracket at
        // 3. Callback index 0 is the first span and 1 is the second.
        tv_agree_protocol.clickSpan(
                toAgreeProtocol,
                arrayOf(
                        toAgreeProtocol.indexOf("《")..toAgreeProtocol.indexOf("》") + 1,
                        toAgreeProtocol.lastIndexOf("《")..toAgreeProtocol.lastIndexOf("》") + 1
                ),
                color(R.color.colorAccent)
        ) { index ->
            when (index) {
                0 -> {
                    // The Chinese agreement page is chosen only when mLanguage is exactly "CN".
                    // Every other value gets the English page.
                    val url = if (prefsHelper.mLanguage == "CN") "http://h5.market.example/agreement/register?lang=zh_CN" else "http://h5.market.example/agreement/register?lang=en_US"

                    toNextPage {
                        route = "/ui/web"
                        params = arrayOf(
                            "url" to url
                        )
                    }
                }
                1 -> {
                    // Same as the first span, but for the second bracketed document.
                    val url = if (prefsHelper.mLanguage == "CN") "http://h5.market.example/agreement/secret?lang=zh_CN" else "http://h5.market.example/agreement/secret?lang=en_US"

                    toNextPage {
                        route = "/ui/web"
                        params = arrayOf(
                            "url" to url
                        )
                    }
                }
            }
        }
        val accountStream = et_user_account.textChanges()
        val passwordStream = et_user_psw.textChanges()
        // combineLatest emits only after every source has emitted once. Seeding this stream with
        // true lets the button state be computed as soon as both fields emit, and it matches the
        // preselected checkbox set just below.
        val agreeProtocolStream = tv_agree_protocol_check.clickSelect().startWith(true)

        tv_agree_protocol_check.apply {
            isSelected = true
        }

        // The login button is enabled only while both fields are non-empty and the agreement is
        // selected.
        Observable.combineLatest(
                accountStream,
                passwordStream,
                agreeProtocolStream,
                Function3 { account: String, password: String, isAgree: Boolean ->
                    account.isNotEmpty() && password.isNotEmpty() && isAgree
                }
        )
                .subscribe {
                    tv_to_login.isEnabled = it
                }
                .addTo(mCompositeDisposable)

        val notHaveAccount = string(R.string.sign_up_now)

        // Only the text after the full-width question mark is clickable. If that mark is absent,
        // indexOf returns -1, the start becomes 0 and the whole text is covered.
        tv_to_register.clickSpan(
                notHaveAccount,
                arrayOf(
                        notHaveAccount.indexOf("？") + 1..notHaveAccount.length
                ),
                color(R.color.color23242A)) {
            ARouter.getInstance().build("/ui/register").navigation()
        }

        tv_to_login.clickFilter(mCompositeDisposable) {

            // In this password login the first three bean fields are null, followed by the
            // password and then the account.
            viewModel.toLogin(LoginBodyBean(
                    null,
                    null,
                    null,
                    et_user_psw.getValue(),
                    et_user_account.getValue()
            )).addTo(mCompositeDisposable)

        }


        iv_login_twitter.click {

            // A missing session, token or secret becomes an empty string, and the request is still
            // sent. Note that the bean takes the secret first and the token second.
            TwitterAuthClient().authorize(this@LoginActivity, object : Callback<TwitterSession>() {
                override fun success(result: Result<TwitterSession>?) {

                    val token = result?.data?.authToken?.token

                    val secret = result?.data?.authToken?.secret

                    viewModel.toTwitterLogin(TwitterBodyBean(secret ?: "", token ?: "")).addTo(mCompositeDisposable)
                }

                override fun failure(exception: TwitterException?) {
                    toast(string(R.string.twitter_login_fail))
                }
            })
        }

        iv_login_steam.click {

            // The result comes back through steamLoginUrl, which is observed above and opens the
            // web login page.
            viewModel.getSteamLoginUrl().addTo(mCompositeDisposable)
        }

        iv_login_wechat.click {

            // On completion, the accessToken and openid entries of the returned map are sent, and
            // missing entries become empty strings. Cancel and error only show a toast, and
            // onStart does nothing.
            umShareAPI?.getPlatformInfo(this@LoginActivity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {

                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {

                    viewModel.toWeChatLogin(WeChatBodyBean(
                            data?.get("accessToken") ?: "",
                            data?.get("openid") ?: ""
                    )).addTo(mCompositeDisposable)
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    toast(string(R.string.wechat_login_cancel))
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, throwable: Throwable?) {
                    toast(string(R.string.wechat_login_fail))
                }

                override fun onStart(platform: SHARE_MEDIA?) {

                }
            })
        }
    }

    /**
     * Back-press state: 1 means the next press only shows a warning, while 2 means a press before
     * the two-second reset leaves the screen.
     */
    private var count = 1

    lateinit var viewModel: LoginViewModel

    private var mHomeViewModel: HomeViewModel? = null

    override fun onDestroy() {
        super.onDestroy()

        umShareAPI?.release()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Passes activity results on to the share API so the WeChat authorization started with
        // getPlatformInfo can complete.
        umShareAPI?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {

        if (ActivityMgr.containActivity(MainActivity::class.java.simpleName)) {

            finish()
        } else {
            // The first press shows the toast and sets count to 2. A second press within two
            // seconds reaches the default back handling. Every press starts its own timer, and
            // whichever timer fires sets count back to 1.
            if (count != 2)
                toast(string(R.string.common_press_again_exit))
            else
                super.onBackPressed()

            count = 2

            Observable.timer(2, TimeUnit.SECONDS).subscribe {
                count = 1
            }.addTo(mCompositeDisposable)

        }

    }

    override fun setLayout(): Int {

        return R.layout.activity_login
    }
}
