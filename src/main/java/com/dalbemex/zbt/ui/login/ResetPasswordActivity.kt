/*
 * Drives the forgotten-password screen: the user enters an account, and tapping get code first
 * looks up the account's bound details, then requests an SMS code built from them, and on success
 * opens the verification code screen. A RegisterViewModel exposes each result as LiveData, and the
 * observers here chain one step to the next, so the steps run in that order. The graphic code
 * field stays hidden until the view model emits showInput; after that, its typed value and the
 * image id captured at the tap go into each request. Fields carry the latest image id, account and
 * request body between these callbacks.
 */
package com.dalbemex.zbt.ui.login

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.isVisible
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setValue
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.textChanges
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.bean.UserBindAccountBean
import com.dalbemex.zbt.ui.register.RegisterViewModel

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.activity_reset_password.*
import kotlinx.android.synthetic.main.layout_toolbar.*

@Route(path = "/ui/reset_password")
class ResetPasswordActivity : BaseActivity() {
    private lateinit var mViewModel: RegisterViewModel
    private var imgCodeId: String? = null
    // Image id captured at the tap on get code; it stays null until a graphics code has loaded, so
    // the first request carries none.
    private var sentImgCodeId: String? = null
    private var accountData: UserBindAccountBean? = null
    // Last SMS request body, kept so the screen opened after smsCodeData receives the same values
    // that were sent.
    private var info: SmsCodeBodyBean? = null

    override fun setLayout(): Int = R.layout.activity_reset_password

    override fun initView() {
        toolbar_left_back.click { onBackPressed() }
        // Each tap both looks up the bound account and refreshes the graphic code, so every
        // request is paired with a fresh image. The typed code goes with the image shown at the tap.
        tv_get_code.click {
            sentImgCodeId = imgCodeId
            mViewModel.run {
                getUserBindAccount(getValue(tv_user_account)).addTo(mCompositeDisposable)
                generateGraphicsCode().addTo(mCompositeDisposable)
            }
        }
        // The code field starts hidden, so it is seeded with a value to let the account alone enable the button
        Observable.combineLatest(tv_user_account.textChanges(), et_verification_code.textChanges().startWith("1"),
            BiFunction<String, String, Boolean> { t1, t2 ->
                t1.isNotEmpty() && t2.isNotEmpty()
            }).subscribe {
            tv_get_code.isEnabled = it
        }.addTo(mCompositeDisposable)

        iv_verification_code.click {
            mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
        }

        val viewModel = obtainViewModel(RegisterViewModel::class.java)
        viewModel.run {
            smsCodeData.observe(this@ResetPasswordActivity, Observer {
                startActivity("/ui/verification_code")
                    .withParcelable("requestInfo",info)
                    .withInt("jumpType",ZbtConst.CODE_TYPE_TO_NEW_PSW)
                    .withString("registerType",if(accountData?.mobile.isNullOrEmpty()){ZbtConst.REGISTER_EMAIL}else{ZbtConst.REGISTER_PHONE})
                    .withString("resetAccount",accountData?.mobile)
                    .navigation()
            })
            graphicsCode.observe(this@ResetPasswordActivity, Observer {
                loadImg { url = it.data?.image
                    image =iv_verification_code
                    needBase64 = true
                }
                // Only the next tap copies this id into sentImgCodeId, so a refresh alone never
                // changes a request already in flight.
                imgCodeId = it.data?.imgCodeId
            })
            userBindAccountData.observe(this@ResetPasswordActivity, Observer {
                accountData = it.data
                // The SMS request pairs the typed graphic code with the image shown when get code
                // was tapped, even if a new image has loaded since.
                info = SmsCodeBodyBean(
                    it.data?.countryCode,
                    sentImgCodeId,
                    if (et_verification_code.isVisible) {getValue(et_verification_code)} else {null},
                    ZbtConst.CODE_TYPE_FORGET,
                    null,
                    getValue(tv_user_account)
                )
                getSmsCodeData(info).addTo(mCompositeDisposable)
            })
            showInput.observe(this@ResetPasswordActivity, Observer {
                // The guard makes this run once: later showInput emissions leave an already
                // visible field, its text and its image untouched.
                if (!et_verification_code.isVisible) {
                    setVerificationCodeVisible()
                    et_verification_code.setValue("")
                    mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
                }
            })
            // Clears only a visible code field so the user types a fresh code; a hidden field is
            // left alone.
            errorData.observe(this@ResetPasswordActivity, Observer {
                if (et_verification_code.isVisible) {
                    et_verification_code.setValue("")
                }
            })
        }
        // Assigned after the observers are set up; the click handlers read mViewModel only when
        // tapped, by which time initView has returned.
        mViewModel = viewModel
    }

    // Shows the logo, input, image and divider of the graphic code row together, so they never
    // appear partly.
    private fun setVerificationCodeVisible() {
        iv_verification_logo.setVisible()
        et_verification_code.setVisible()
        iv_verification_code.setVisible()
        view_line2.setVisible()
    }
}
