package com.dalbemex.zbt.ui.setting

import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.WebX5setting
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.zbt.R
import com.dalbemex.zbt.util.eventbean.EventToSteamToken
import com.dalbemex.zbt.util.toFirstEnterActivity
import com.google.gson.Gson
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_steam_login_web.*
import kotlinx.android.synthetic.main.layout_toolbar.*
import org.greenrobot.eventbus.EventBus

/**
 * Steam 网页登录
 * Shows a Steam page. When Steam sends the user back to the server's login or bind address, that
 * address is not loaded here but asked of the server, which answers the login (token) or the bind.
 * Type "2" reads the trade link off the trade-offer privacy page and posts it as
 * [EventToSteamToken]; type "3" closes once Steam has signed the user in.
 */
@Route(path = "/ui/steam_login")
class SteamLoginWebActivity : BaseActivity() {

    /**
     * Filled from the "url" extra by the ARouter injector before initView.
     */
    @Autowired(name = "url")
    @JvmField
    var mUrl: String? = null

    /**
     * "1" log in, "2" trade link, "3" Steam sign-in; unset for a bind or a plain Steam page.
     */
    @Autowired(name = "type")
    @JvmField
    var mType: String? = null

    private lateinit var mViewModel: SteamLoginWebVM

    override fun setLayout() = R.layout.activity_steam_login_web

    override fun initView() {
        toolbar_left_back.click { onBackPressed() }

        mViewModel = obtainViewModel(SteamLoginWebVM::class.java).apply {
            steamLoginData.observe(this@SteamLoginWebActivity, Observer {
                // Same as a password login: keep the token, then the intro page once, else home.
                it.data?.let { data ->
                    prefsHelper.mToken = data.accessToken
                    // A missing refresh token is stored as an empty string.
                    prefsHelper.mRefreshToken = data.refreshToken ?: ""
                    toFirstEnterActivity(prefsHelper.mFirstEnter, introUrl) {
                        prefsHelper.mFirstEnter = false
                    }
                }
            })
            // Any bind answer closes the page, whatever it holds.
            steamBind.observe(this@SteamLoginWebActivity, Observer { finish() })
            // "loginError" or "bindError": the server's message was shown, back to the caller.
            errorData.observe(this@SteamLoginWebActivity, Observer { finish() })
        }

        steam_login_web.WebX5setting()
        steam_login_web.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title leaves the toolbar text as it was.
                if (title != null) toolbar_title.text = title
            }
        }
        steam_login_web.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return when {
                    // A null URL is left to the WebView.
                    url == null -> false
                    // Matched anywhere in the URL. Returning true keeps the WebView from loading
                    // it, and the server is asked instead.
                    url.contains(ZbtConst.STEAM_LOGIN_PREFIX) || url.contains("user/v1/steam/login/return") -> {
                        mViewModel.toSteamLogin(url).addTo(mCompositeDisposable)
                        true
                    }
                    url.contains(ZbtConst.STEAM_BIND_PREFIX) || url.contains("user/v1/steam/bind/return") -> {
                        mViewModel.toSteamBind(url).addTo(mCompositeDisposable)
                        true
                    }
                    else -> false
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (mType == "2" && url?.contains("tradeoffers/privacy") == true) {
                    // The page shows the trade link in this field; the result comes JSON-encoded.
                    steam_login_web.evaluateJavascript("document.getElementById('trade_offer_access_url').value") {
                        // The script result is a JSON literal. A missing field gives "null", which
                        // Gson turns into null and then "".
                        val link = Gson().fromJson(it, String::class.java) ?: ""
                        // The first argument is false when no link was read.
                        EventBus.getDefault().post(EventToSteamToken(link.isNotEmpty(), link))
                        finish()
                    }
                } else if (mType == "3" && url?.contains("/login") == false) {
                    finish()
                }
            }
        }
        steam_login_web.loadUrl(mUrl)
    }
}
