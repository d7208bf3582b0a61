/*
 * Lets the user edit their nickname: the current name arrives through the routed "nickname" extra
 * and prefills the input, the submit button validates it and sends it through SettingViewModel,
 * and a success emission from stateUpdateNickname closes the screen with a result. The submit
 * handler only touches mViewModel when clicked, which happens after initView has assigned it
 * further down, so the two blocks can stay in this order.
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
import com.dalbemex.component.common.util.clickFilter
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.isRegularNickname
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setValue
import com.dalbemex.component.common.util.speCharFilters
import com.dalbemex.component.common.util.spaceFilters
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.NicknameBodyBean
import kotlinx.android.synthetic.main.activity_change_nickname.*
import kotlin.jvm.JvmField

@Route(path = "/setting/nickname")
class ChangeNicknameActivity : BaseActivity() {
    /**
     * Filled in by ChangeNicknameActivity$$ARouter$$Autowired from the "nickname" intent extra.
     * JvmField lets the injector assign the field directly.
     */
    @Autowired
    @JvmField
    var nickname = ""

    private lateinit var mViewModel: SettingViewModel

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text =
            string(this@ChangeNicknameActivity, R.string.setting_account_nickname_change)
        findViewById<ImageView>(R.id.iv_back).click { onBackPressed() }
        et_nickname.setValue(nickname)
        // Both input filters are attached before any typing, so spaces and the characters rejected
        // by speCharFilters are kept out of the text that is validated and sent.
        et_nickname.spaceFilters()
        et_nickname.speCharFilters()
        tv_submit.clickFilter(mCompositeDisposable) {
            if (et_nickname.getValue().isRegularNickname())
                // The returned subscription is added to mCompositeDisposable so it is disposed
                // with the activity; a name that fails isRegularNickname only shows a toast and
                // sends nothing.
                mViewModel.updateNickname(NicknameBodyBean(et_nickname.getValue())) addTo mCompositeDisposable
            else {
                toast(string(this@ChangeNicknameActivity, R.string.person_nickname_incompatible))
            }
        }
        mViewModel = obtainViewModel(SettingViewModel::class.java)
        mViewModel.stateUpdateNickname.observe(this, Observer {
            toast(string(this@ChangeNicknameActivity, R.string.setting_account_nickname_change_success))
            // Any emission counts as success, and the caller receives result code 346 with an
            // empty Intent that carries no nickname.
            setResult(346, Intent())
            finish()
        })
    }

    override fun setLayout(): Int {
        return R.layout.activity_change_nickname
    }
}
