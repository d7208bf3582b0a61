/*
 * Fills the screen routed at /assistant/deploy_success. The tip text takes 2 or 15 depending on
 * the injected hasToken flag. Part of the notice becomes a link to a web rule page whose address
 * comes from cached JSON, and a button routes to /assistant/run.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.bean.WebUrlBean
import com.dalbemex.component.common.util.clickSpan
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.setActTitle
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.steamlogin.R
import com.google.gson.Gson
import kotlin.jvm.JvmField

@Route(path = "/assistant/deploy_success")
class DeploySuccessActivity : BaseActivity() {
    // 是否已经存在在线令牌
    @JvmField
    @Autowired(name = "hasToken")
    var mHasToken: Boolean = false

    override fun setLayout(): Int {
        return R.layout.activity_deploy_success
    }

    override fun initView() {
        setActTitle(this, string(R.string.my_trading_assistant))

        if (mHasToken) {
            findViewById<TextView>(R.id.tv_content_tips).text = string(R.string.assistant_suspended, "2")
        } else {
            findViewById<TextView>(R.id.tv_content_tips).text = string(R.string.assistant_suspended, "15")
        }

        val notice = string(R.string.assistant_notice)
        // The clickable range starts at the first < and ends one past the first >, so the notice
        // string needs both characters.
        findViewById<TextView>(R.id.tv_notice_content).clickSpan(
            notice,
            notice.indexOf("<")..notice.indexOf(">") + 1,
            color = color(R.color.colorAccent)
        ) {
            // With no cached URL JSON the tap does nothing. Otherwise the JSON is parsed into
            // WebUrlBean, and its sendItemRuleUrl is opened through the /ui/web route.
            if (prefsHelper.mUrls.isNotEmpty()) {
                val webUrlBean = Gson().fromJson(prefsHelper.mUrls, WebUrlBean::class.java)
                toNextPage {
                    route = "/ui/web"
                    params = arrayOf("url" to webUrlBean.sendItemRuleUrl)
                }
            }
        }

        click(findViewById<TextView>(R.id.tv_back_to)) {
            ARouter.getInstance().build("/assistant/run").navigation()
        }
    }
}
