/*
 * Changes the account password, or sets a first one when hasPassword says none exists. Two text
 * streams feed combineLatest so the confirm button is enabled only while both fields are
 * non-empty. The click validates the new password and picks setPassword or updatePassword on
 * SettingViewModel. The stateUpdatePsw observer then shows a toast, returns result code 346 and
 * finishes.
 */
package com.dalbemex.zbt.ui.setting

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.clickFilter
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.isValidPassword
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.textChanges
import com.dalbemex.component.common.util.toast
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.PasswordBodyBean
import com.dalbemex.zbt.bean.SetPasswordBodyBean
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_change_pwd.*
import kotlin.jvm.JvmField

@Route(path = "/setting/pwd")
class ChangePwdActivity : BaseActivity() {

    private lateinit var mViewModel: SettingViewModel
    @JvmField
    @Autowired
    var hasPassword: Int? = ZbtConst.PASSWORD_NOT_SET
    private lateinit var observableOldPsw: Observable<String>

    override fun initView() {
        findViewById<TextView>(R.id.toolbar_title).text =
            string(this@ChangePwdActivity, R.string.setting_account_update_psw)
        findViewById<ImageView>(R.id.iv_back).click { onBackPressed() }
        val observableNewPsw = et_psw.textChanges()
        // 设置初始密码时,隐藏验证密码栏
        if (hasPassword == null || hasPassword != ZbtConst.PASSWORD_IS_SET) {
            setViewGone()
            // combineLatest emits only once every source has emitted, and nobody can type into the
            // hidden old-password field; seeding it with the non-empty "1" makes the button state
            // depend only on the new password.
            observableOldPsw = tv_register_account.textChanges().startWith("1")
        } else {
            observableOldPsw = tv_register_account.textChanges()
        }

        val disposable = Observable.combineLatest(observableOldPsw,
            observableNewPsw,
            BiFunction { t1: String, t2: String -> t1.isNotEmpty() && t2.isNotEmpty() }).subscribe { t ->
            tv_set_new_psw_confirm.isEnabled = t
        }
        disposable addTo mCompositeDisposable

        tv_set_new_psw_confirm.clickFilter(mCompositeDisposable) {
            if (et_psw.getValue().isValidPassword()) {
                // Only an explicit PASSWORD_NOT_SET sends setPassword with just the new value;
                // every other value, including null and PASSWORD_IS_SET, sends updatePassword and
                // also includes the old-password field text.
                if (hasPassword != null && hasPassword == ZbtConst.PASSWORD_NOT_SET) {
                    mViewModel.setPassword(
                        SetPasswordBodyBean(
                            loginPwdHash = et_psw.getValue()
                        )
                    ) addTo mCompositeDisposable
                } else {
                    mViewModel.updatePassword(
                        PasswordBodyBean(
                            oldLoginPwdHash = tv_register_account.getValue(),
                            loginPwdHash = et_psw.getValue()
                        )
                    ) addTo mCompositeDisposable
                }
            } else {
                toast(string(this@ChangePwdActivity, R.string.password_input_error))
            }
        }

        mViewModel = obtainViewModel(SettingViewModel::class.java)
        mViewModel.stateUpdatePsw.observe(this, Observer {
            toast(string(this@ChangePwdActivity, R.string.setting_account_psw_change_success))
            setResult(346, Intent())
            finish()
        })

    }

    private fun setViewGone() {
        iv_account.setGone()
        tv_register_account.setGone()
        view_line1.setGone()
    }

    override fun setLayout(): Int {
        return R.layout.activity_change_pwd
    }
}
