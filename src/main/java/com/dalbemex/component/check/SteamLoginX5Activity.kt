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

/**
 * Opened through the router; the target page arrives in the url extra and is injected into mUrl.
 */
@Route(path = "/check/steamlogin")
class SteamLoginX5Activity : BaseActivity() {

    /**
     * Toolbar title starts with the check name and is replaced by each page title the web view
     * reports.
     */
    val mTitile : TextView by lazy { findViewById<TextView>(R.id.toolbar_title) }

    @Autowired(name="url")
    @JvmField
    var mUrl:String?=null

    override fun setLayout(): Int {
        return R.layout.activity_check_login_steam
    }

    override fun initView() {
        mTitile.text = string(R.string.account_check)
        initWebView()
    }

    private fun initWebView(){

        click(findViewById(R.id.toolbar_left_back)){ onBackPressed() }

        // JavaScript and DOM storage are on so the login page can run its scripts and keep session
        // state. Mode 1 is the platform value that never allows mixed content.
        findViewById<WebView>(R.id.x5web).settings.let {
            it.javaScriptCanOpenWindowsAutomatically =false
            it.javaScriptEnabled = true
            it.useWideViewPort=true
            it.loadWithOverviewMode=true
            it.setAppCacheEnabled(true)
            it.domStorageEnabled=true
            it.setSupportZoom(true)
            it.useWideViewPort=true
            it.mixedContentMode =1
            it.loadWithOverviewMode=true
        }

        // Null titles are ignored, so the last known title stays shown.
        findViewById<WebView>(R.id.x5web).setWebChromeClient(object : com.tencent.smtt.sdk.WebChromeClient(){
            override fun onReceivedTitle(p0: com.tencent.smtt.sdk.WebView?, p1: String?) {
                super.onReceivedTitle(p0, p1)
                p1?.let {
                    mTitile.text = p1
                }
            }
        })

        findViewById<WebView>(R.id.x5web).setWebViewClient(object : WebViewClient(){

            override fun onPageStarted(p0: WebView?, p1: String?, p2: Bitmap?) {
                super.onPageStarted(p0, p1, p2)
            }

        })

        // mUrl may be null when the extra is absent; it is passed on unchanged.
        findViewById<WebView>(R.id.x5web).loadUrl(mUrl)
    }
}
