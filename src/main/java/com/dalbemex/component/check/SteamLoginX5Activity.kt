/*
 * Shows a login page in the SDK WebView, reached through its ARouter route with the page address
 * in the url extra. initView sets the toolbar title and back button, configures the WebView
 * settings and clients, and then loads mUrl. After that, the toolbar title follows the title of
 * each loaded page.
 */
package com.dalbemex.component.check

import android.graphics.Bitmap
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.string
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlin.jvm.JvmField

@Route(path = "/check/steamlogin")
class SteamLoginX5Activity : BaseActivity() {

    /**
     * The lookup runs on first read, which must come after the content view is set; before that,
     * findViewById finds nothing and the non-null TextView type fails.
     */
    val mTitle : TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }

    @Autowired(name="url")
    @JvmField
    var mUrl:String?=null

    override fun setLayout(): Int {
        return R.layout.activity_check_login_steam
    }

    override fun initView() {
        // This title stays only until the first page title arrives in onReceivedTitle.
        mTitle.text = string(R.string.account_check)
        initWebView()
    }

    private fun initWebView(){

        click(findViewById(R.id.toolbar_left_back)){ onBackPressed() }

        // JavaScript and DOM storage are on so the login page can run its scripts and keep session
        // state; mixed content is never allowed.
        findViewById<WebView>(R.id.x5web).settings.let {
            it.javaScriptCanOpenWindowsAutomatically =false
            it.javaScriptEnabled = true
            // Together with overview mode, the page is laid out at its own viewport width and
            // zoomed out to fit the screen.
            it.useWideViewPort=true
            it.loadWithOverviewMode=true
            it.setAppCacheEnabled(true)
            it.domStorageEnabled=true
            it.setSupportZoom(true)
            it.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        findViewById<WebView>(R.id.x5web).setWebChromeClient(object : com.tencent.smtt.sdk.WebChromeClient(){
            override fun onReceivedTitle(view: com.tencent.smtt.sdk.WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Null titles are skipped, so the previous title stays.
                title?.let {
                    mTitle.text = title
                }
            }
        })

        findViewById<WebView>(R.id.x5web).setWebViewClient(object : WebViewClient(){

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

        })

        findViewById<WebView>(R.id.x5web).loadUrl(mUrl)
    }
}
