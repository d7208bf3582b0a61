/*
 * Lets the user enter and save a Steam trade link. The save button and incoming EventToSteamToken
 * events both send the link through SettingViewModel.updateSteamLink. The submit button opens a
 * web page so the user can get the link there. When stateUpdateSteamLink emits, the activity shows
 * a success toast, returns result code 346 and closes. Registering with EventBus in initView is
 * paired with unregistering in onDestroy, so events stop reaching a destroyed activity.
 */
package com.dalbemex.zbt.ui.setting

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.component.common.util.value
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.SteamLinkBodyBean
import com.dalbemex.zbt.util.eventbean.EventToSteamToken
import kotlinx.android.synthetic.main.activity_setting_link.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/setting/steam_link")
class BindSteamTradeLinkActivity : BaseActivity() {

    @Autowired
    @JvmField
    var steamLink: String? = ""

    @Autowired
    @JvmField
    var steamId: String = ""

    private lateinit var mViewModel: SettingViewModel

    override fun setLayout(): Int = R.layout.activity_setting_link

    override fun initView() {
        // Registration is what lets onMessageEvent receive EventToSteamToken events that are
        // posted while the activity is alive.
        EventBus.getDefault().register(this)

        findViewById<TextView>(R.id.toolbar_title).text = string(R.string.setting_steam_title)

        findViewById<ImageView>(R.id.img_back).click {
            onBackPressed()
        }

        findViewById<TextView>(com.dalbemex.component.check.R.id.toolbar_right_tv).apply {
            setVisible()
            text = string(R.string.setting_account_steam_link_save)
            click {

                // Blank input shows the hint text as a toast and sends no request.
                if (et_steam_link.value.isEmpty()) {
                    string(R.string.setting_steam_link_hint).toast()
                } else {

                    // The returned subscription is added to mCompositeDisposable so it is held by
                    // the activity's container.
                    mViewModel.updateSteamLink(SteamLinkBodyBean(et_steam_link.value))
                        .addTo(mCompositeDisposable)
                }
            }
        }

        // A missing or null steamLink extra shows as an empty field rather than the text "null".
        et_steam_link.value = steamLink ?: ""


        tv_submit.click {
            //先跳转web获取steamLink
            startActivity("/ui/steam_login")
                .withString("type", "2")
                .withString(
                    "url",
                    "https://steamcommunity.com/my/tradeoffers/privacy"
                )
                .navigation()

        }

        // The click handlers and the event handler read mViewModel only when they run later, after
        // this lateinit assignment.
        mViewModel = obtainViewModel(SettingViewModel::class.java)
        with(mViewModel) {

            // On every update success this toasts, sets result 346 with an empty Intent, then
            // finishes.
            stateUpdateSteamLink.observe(this@BindSteamTradeLinkActivity, Observer {
                string(R.string.setting_bind_steam_link_success).toast()

                // 完成
                setResult(346, Intent())
                finish()
            })


        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventToSteamToken) {
        // Events with status false are ignored, so the current text is left as it is.
        if (event.status) {
            run {
                et_steam_link.setText(event.token)
                // The received token is saved immediately, without the empty-input check that the
                // save button applies.
                mViewModel.updateSteamLink(SteamLinkBodyBean(et_steam_link.value))
            }
        }
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering events to this
        // destroyed instance.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
