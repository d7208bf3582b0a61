/*
 * Shows a web page in a web view and mirrors each page title into the toolbar. The URL comes from
 * mUrl, which must be set before initView runs because initWebView loads it straight away. The
 * toolbar back button and the system back key both open the "/ui/index" route and finish this
 * screen. The page reaches native code through JavaScript prompts: a message with the "js" scheme
 * is handled here, and the authority "navigateToHome" opens the index page.
 */
package com.dalbemex.zbt.ui.common

import android.net.Uri
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.WebX5setting
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.zbt.R
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_steam_login_web.*
import kotlinx.android.synthetic.main.layout_toolbar.*

/**
 * 引导网页
 */
@Route(path = "/ui/intro")
class IntroductionWebActivity : BaseActivity() {
    // Filled from the "url" intent extra by the injector class that sits next to this one, then
    // loaded as it is.
    @Autowired(name = "url")
    @JvmField
    var mUrl: String? = null
    override fun setLayout() = R.layout.activity_steam_login_web
    override fun initView() {

        toolbar_left_back.click {
            startActivity("/ui/index").navigation()
            finish()
        }
        initWebView()
    }

    // Back never returns to the previous page; it always goes to the index route, and finish
    // removes this screen from the stack.
    override fun onBackPressed() {
        startActivity("/ui/index").navigation()
        finish()
    }

    private fun initWebView() {
        steam_login_web.WebX5setting()
        steam_login_web.webChromeClient = object : WebChromeClient() {
            // A null title is ignored, so the toolbar keeps the last title it showed.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (title != null)
                    toolbar_title.text = title
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                val uri = Uri.parse(message)
                return when (uri.scheme) {
                    "js" -> {
//                        跳转逻辑
                        if (uri.authority == "navigateToHome") {
                            toNextPage {
                                setRoute("/ui/index")
                            }
                            finish()
                        }
                        // Any "js" message is confirmed and reported as handled, even when its
                        // authority is not recognised.
                        result?.confirm()
                        true
                    }
                    else -> {
                        // Prompts with any other scheme get the web view's default prompt
                        // handling.
                        super.onJsPrompt(view, url, message, defaultValue, result)
                    }
                }
            }
        }
        steam_login_web.webViewClient = object : WebViewClient() {

        }
        steam_login_web.loadUrl(mUrl)
    }
}
