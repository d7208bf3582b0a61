/*
 * Final registration step: shows the account already entered, collects a password and submits it
 * through RegisterViewModel, then stores the returned tokens and moves on. The four annotated
 * fields are filled from intent extras of the same names by the generated injector. initView wires
 * the views, creates the view model and observes its register result.
 */
package com.dalbemex.zbt.ui.register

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
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.textChangedListener
import com.dalbemex.component.common.util.value
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.RegisterBodyBean
import com.dalbemex.zbt.util.toFirstEnterActivity
import kotlinx.android.synthetic.main.activity_account_register.*
import kotlinx.android.synthetic.main.layout_toolbar.*
import kotlin.jvm.JvmField

@Route(path = "/ui/account_register")
class AccountRegisterActivity:BaseActivity() {

    @Autowired
    @JvmField
    var account: String = ""

    @Autowired
    @JvmField
    var registerType: String = ""

    @Autowired
    @JvmField
    var code: String = ""

    @Autowired
    @JvmField
    var countryCode: String? = null

    private lateinit var mViewModel: RegisterViewModel

    override fun setLayout(): Int {
        return R.layout.activity_account_register
    }

    override fun initView() {
        toolbar_left_back.click {
            onBackPressed()
        }
        // Email sign-up hides the country-code prefix and its divider; any other registerType is
        // treated as phone and shown with a +countryCode prefix.
        if (registerType == ZbtConst.REGISTER_EMAIL){
            tv_phone_register_title.text = string(R.string.email_register)
            iv_phone.setBackgroundResource(R.drawable.ic_user_email)
            tv_country_code.setGone()
            view_line.setGone()
        }else{
            tv_country_code.text = "+$countryCode"
        }
        tv_register_account.text = account
        et_psw.textChangedListener {
            // Confirm is enabled only at eight or more characters: a 7-character password leaves
            // it disabled and an 8-character one enables it, while null text counts as 0.
            onTextChanged { text, start, before, count ->
                tv_phone_register_confirm.isEnabled = (text?.length ?: 0) >7
            }
        }
        // mViewModel is assigned further down in initView, before any click can run this lambda.
        tv_phone_register_confirm.clickFilter(mCompositeDisposable) {
            if (et_psw.value.isValidPassword()){
                val registerBody = RegisterBodyBean(null,countryCode, null, null, et_psw.value,code,account)
                mViewModel.toRegister(registerBody).addTo(mCompositeDisposable)
            }else{
                // A password that fails isValidPassword is not sent; only the error tip is shown.
                tv_error_tips. setVisible()
            }
        }
        mViewModel = obtainViewModel(RegisterViewModel::class.java)
        mViewModel.registerData.observe(this, Observer {data->
            data.data?.let {
                prefsHelper.mToken = it.accessToken
                prefsHelper.mRefreshToken = it.refreshToken ?: ""
                // The first-enter flag is cleared inside the callback passed to
                // toFirstEnterActivity.
                toFirstEnterActivity(prefsHelper.mFirstEnter,introUrl){
                    prefsHelper.mFirstEnter = false
                }
            }
        })
    }

}
