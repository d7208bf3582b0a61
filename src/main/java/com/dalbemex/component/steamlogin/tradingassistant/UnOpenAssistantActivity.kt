/*
 * Screen with a title from a string resource and a single button that opens the deploy screen
 * through ARouter.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.setActTitle
import com.dalbemex.component.common.util.string
import com.dalbemex.component.steamlogin.R

/**
 * ARouter registers this path, so other code can open the screen by its path alone.
 */
@Route(path = "/assistant/un_open")
//未开启小黄令
class UnOpenAssistantActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_un_open_assistant
    }

    override fun initView() {
        setActTitle(this, string(this, R.string.title_un_open))

        // Navigates with mContext from BaseActivity, using the path string, which must match the
        // deploy screen's route.
        click(findViewById<TextView>(R.id.tv_open_assistant)) {
            ARouter.getInstance().build("/assistant/deploy")
                .navigation(mContext)
        }
    }

}
