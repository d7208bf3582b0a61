/*
 * Shows the page at the router-supplied "url" in a Tencent X5 WebView, with a back button in the
 * toolbar. initView sets up the button, then initWebView applies WebX5setting, installs a chrome
 * client that copies each received page title into the toolbar, sets a WebViewClient with no
 * overrides, and finally loads mUrl. The web view is looked up by id on each step, so every step
 * works on the same view from activity_steam_login_web.
 */
package com.dalbemex.zbt.ui.login

import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.WebX5setting
import com.dalbemex.zbt.R
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlin.jvm.JvmField

@Route(path = "/ui/web")
class WebviewX5Activity : BaseActivity() {

    /**
     * The extra key is "url", not the field name, and the injector reads it under that key.
     */
    @Autowired(name = "url")
    @JvmField
    var mUrl: String? = null

    override fun setLayout(): Int {
        return R.layout.activity_steam_login_web
    }

    override fun initView() {
        findViewById<ImageView>(R.id.toolbar_left_back).click {
            onBackPressed()
        }
        initWebView()
    }

    private fun initWebView() {
        findViewById<WebView>(R.id.steam_login_web).apply {
            WebX5setting()
        }
        findViewById<WebView>(R.id.steam_login_web).webChromeClient =
            object : WebChromeClient() {

                override fun onReceivedTitle(webView: WebView?, title: String?) {
                    super.onReceivedTitle(webView, title)
                    // A null title leaves the current toolbar text unchanged.
                    title?.let {
                        findViewById<TextView>(R.id.toolbar_title).text = title
                    }
                }
            }

        findViewById<WebView>(R.id.steam_login_web).webViewClient = object : WebViewClient() {

        }
        findViewById<WebView>(R.id.steam_login_web).loadUrl(mUrl)
    }
}
