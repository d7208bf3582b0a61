package com.dalbemex.zbt.ui.game

import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.WebX5setting
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.zbt.R
import com.dalbemex.zbt.util.toShareWithUM
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebViewClient
import com.twitter.sdk.android.tweetcomposer.TweetComposer
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_steam_login_web.*
import java.net.URL

/**
 * Opened by route with the match URL, level and name injected as extras, and shows the match page
 * with a share bar.
 */
@Suppress("DEPRECATION")
@Route(path = "/my/game_detail")
class MyGameDetailActivity : BaseActivity() {

    @Autowired(name = "url")
    @JvmField
    var mUrl: String? = null

    @Autowired
    @JvmField
    var gameLevel: String? = null

    @Autowired
    @JvmField
    var gameName: String? = null

    /**
     * 友盟分享接口
     */
    private var umShareAPI: UMShareAPI? = null

    override fun initView() {
        toolbar_left_back.click { onBackPressed() }
        toolbar_title.text = string(R.string.game_detail)
        layout_share_bottom.setVisible()
        initWebView()
        umShareAPI = UMShareAPI.get(this)
        tv_share_record.click {
            toShareWithUM {
                webUrl = mUrl
                resource = R.drawable.ic_dota2
                title = string(R.string.game_share_title, gameLevel)
                description = string(R.string.game_share_content, gameName)
                language = prefsHelper.mLanguage
                shareCancel { toast("cancel") }
                // A Twitter share error whose text holds "2003" falls back to the Twitter
                // composer; other errors are ignored.
                shareError { platform, throwable ->
                    if (platform == SHARE_MEDIA.TWITTER && (throwable.toString().contains("2003"))) {
                        doOauth()
                    }
                }
            }
        }
        tv_more_record.click { onBackPressed() }
    }

    /**
     * 通过 Twitter 编辑器分享战绩链接
     */
    fun doOauth() {
        // URL(mUrl) throws MalformedURLException when mUrl is null or not a valid URL.
        val builder = TweetComposer.Builder(this)
                .text(string(R.string.game_share_title, gameLevel))
                .url(URL(mUrl))
        builder.show()
    }

    private fun initWebView() {
        steam_login_web.WebX5setting()
        steam_login_web.webChromeClient = object : WebChromeClient() { }
        steam_login_web.webViewClient = object : WebViewClient() { }
        // The same mUrl is loaded in the web view and used as the shared link.
        steam_login_web.loadUrl(mUrl)
    }

    /**
     * 授权回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets the share SDK finish its authorisation after returning from
        // another app.
        umShareAPI?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released after super.onDestroy so the share SDK frees its hold on this activity.
        umShareAPI?.release()
    }

    override fun setLayout(): Int {
        return R.layout.activity_steam_login_web
    }
}
