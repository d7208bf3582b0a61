/*
 * Drives a settings screen that binds or changes the user's phone or email by requesting a
 * verification code. `initView` picks one of four flows from `bindType`, `bindPhone` and
 * `bindEmail`: bind a phone, change a phone, bind an email, or change an email. The chosen flow
 * sets the labels, `smsType`, `jumpType`, `mAccount` and the account stream that gates the
 * get-code button. Tapping that button builds `info` from the picture-code id and input, then asks
 * `RegisterViewModel` to send a code. The view model's LiveData then opens the verification screen
 * on success, shows new picture codes, or clears the code input on error.
 */
package com.dalbemex.zbt.ui.setting

import android.content.Intent
import android.text.InputType
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.emailRegex
import com.dalbemex.component.common.util.isVisible
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.phoneRegex
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.textChanges
import com.dalbemex.component.common.util.value
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.GraphicsCodeBean
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.ui.register.RegisterViewModel
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_bind_account.*

@Route(path = "/setting/bind_account")
class BindAccountActivity : BaseActivity() {

    // Request type sent with the code request; every flow except bind-phone overwrites it in
    // `initView`.
    private var smsType = ZbtConst.CODE_TYPE_BIND_PHONE

    // Passed to the verification screen; only the change flows overwrite this default.
    private var jumpType = 3

    @Autowired
    @JvmField
    var bindPhone: String = "" //绑定手机

    @Autowired
    @JvmField
    var bindEmail: String = "" //绑定邮箱

    @Autowired
    @JvmField
    var bindType = "" //绑定类型 bind_phone 绑定手机

    @Autowired
    @JvmField
    var countryCode = "" //国家区号

    // Set from each picture-code response and sent with the code request; stays null until the
    // first image arrives.
    private var imgCodeId: String? = null

    // Account already on file in the change flows; when it stays empty, the typed text is sent
    // instead.
    private var mAccount = ""

    private lateinit var mViewModel: RegisterViewModel

    // Feeds the enable check on the get-code button; each branch of `initView` must assign it
    // before `combineLatest` reads it.
    private lateinit var observableAccount: Observable<String>

    // Kept so the success observer can forward the same request body to the verification screen.
    var info: SmsCodeBodyBean? = null

    override fun setLayout(): Int {
        return R.layout.activity_bind_account
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).click {
            onBackPressed()
        }
        tv_country_code.text = "+$countryCode"
        if (bindType == ZbtConst.BIND_PHONE) {
            if (bindPhone.isEmpty()) {
                findViewById<TextView>(R.id.toolbar_title).text = string(R.string.setting_bind_phone)
                tv_bind_title.text = string(R.string.setting_account_enter_bind_phone)
                // Only the bind-phone flow lets the user pick a country; the result comes back
                // through `onActivityResult`.
                tv_country_code.click { startActivity("/ui/phone_code").navigation(this@BindAccountActivity, ZbtConst.COUNTRY_CODE_REQUEST_CODE) }
                observableAccount = tv_bind_phone.textChanges()
            } else {
                findViewById<TextView>(R.id.toolbar_title).text = string(R.string.setting_change_phone)
                iv_down_narrow.setGone()
                tv_bind_title.text = string(R.string.setting_account_verify_old_phone)
                tv_bind_phone.isEnabled = false
                tv_bind_phone.value = phoneRegex(bindPhone)
                smsType = ZbtConst.CODE_TYPE_CHANGE_PHONE
                jumpType = ZbtConst.CODE_TYPE_TO_BIND_PHONE
                mAccount = bindPhone
                // The field is disabled, so the seed value makes the account side count as filled
                // at once.
                observableAccount = tv_bind_phone.textChanges()
                    .startWith("1")  // 当前绑定手机号换绑不用填写手机号
            }
        } else {
            iv_account.setBackgroundResource(R.drawable.ic_user_email)
            tv_country_code.setGone()
            iv_down_narrow.setGone()
            view_line.setGone()
            tv_bind_phone.hint = string(R.string.input_email)
            tv_bind_phone.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            if (bindEmail.isEmpty()) {
                findViewById<TextView>(R.id.toolbar_title).text = string(R.string.setting_bind_email)
                tv_bind_title.text = string(R.string.setting_account_enter_bind_email)
                smsType = ZbtConst.CODE_TYPE_BIND_EMAIL
                observableAccount = tv_bind_phone.textChanges()
            } else {
                // With both a phone and an email bound, the email change is verified through the
                // phone, so the country code row is shown again.
                if (bindPhone.isNotEmpty()) {
                    findViewById<TextView>(R.id.toolbar_title).text = string(R.string.setting_change_email)
                    tv_bind_title.text = string(R.string.setting_account_verify_phone)
                    tv_country_code.setVisible()
                    view_line.setVisible()
                    tv_bind_phone.isEnabled = false
                    tv_bind_phone.value = phoneRegex(bindPhone)
                    jumpType = ZbtConst.CODE_TYPE_TO_BIND_EMAIL
                    smsType = ZbtConst.CODE_TYPE_CHANGE_EMAIL
                    mAccount = bindPhone
                    observableAccount = tv_bind_phone.textChanges()
                        .startWith("1") // 换绑短信验证第一步手机号验证不用填，传”1“即可
                } else {
                    findViewById<TextView>(R.id.toolbar_title).text = string(R.string.setting_change_email)
                    tv_bind_title.text = string(R.string.setting_account_verify_old_email)
                    tv_bind_phone.isEnabled = false
                    tv_bind_phone.value = emailRegex(bindEmail)
                    jumpType = ZbtConst.CODE_TYPE_TO_BIND_EMAIL
                    smsType = ZbtConst.CODE_TYPE_CHANGE_EMAIL
                    mAccount = bindEmail
                    observableAccount = tv_bind_phone.textChanges()
                        .startWith("1") // 换绑短信验证第一步邮箱验证不用填，传”1“即可
                }
            }
        }
        val codeObservable = et_bind_code.textChanges()

        // The button is enabled only while both the account text and the picture-code text are
        // non-empty.
        Observable.combineLatest(observableAccount, codeObservable,
                BiFunction { t1: String, t2: String ->
                    t1.isNotEmpty() && t2.isNotEmpty()
                }).subscribe { enable ->
            tv_get_code.isEnabled = enable
        }.addTo(mCompositeDisposable)

        // `mViewModel` is assigned further down; these click lambdas read it only when tapped,
        // after `initView` has run.
        iv_verification_code.click {
            mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
        }
        tv_get_code.click {
            // The country code is included only when its view is visible. In the
            // email-change-via-phone flow, for example, the body carries `countryCode`,
            // `CODE_TYPE_CHANGE_EMAIL` and `bindPhone`.
            info = SmsCodeBodyBean(
                if (tv_country_code.isVisible()) countryCode else null,
                imgCodeId,
                et_bind_code.value,
                smsType,
                null,
                if (mAccount.isEmpty()) tv_bind_phone.value else mAccount
            )
            mViewModel.getSmsCodeData(info).addTo(mCompositeDisposable)
            // A picture code is taken to be single use, so a fresh one is fetched after every
            // request.
            mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
        }

        mViewModel = obtainViewModel(RegisterViewModel::class.java)
        // First picture code, loaded as soon as the screen opens.
        mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
        // The image arrives as base64; storing its id pairs the next request with the picture on
        // screen.
        mViewModel.graphicsCode.observe(this, Observer<CustomResponse<GraphicsCodeBean>> {
            it.data?.let { bean ->
                loadImg {
                    url = bean.image
                    image = iv_verification_code
                    needBase64 = true
                }
                imgCodeId = bean.imgCodeId
            }
        })
        // The register type follows the country code's visibility, so phone-verified flows report
        // `REGISTER_PHONE` and the rest report `BIND_EMAIL`.
        mViewModel.smsCodeData.observe(this, Observer<CustomResponse<Any>> {
            startActivity("/ui/verification_code")
                    .withParcelable("requestInfo", info)
                    .withInt("jumpType", jumpType)
                    .withString("registerType", if (tv_country_code.isVisible()) ZbtConst.REGISTER_PHONE else ZbtConst.BIND_EMAIL)
                    .navigation()
        })
        // Any error clears the picture-code input, which also disables the get-code button through
        // the text stream.
        mViewModel.errorData.observe(this,
                Observer<String> {
                    et_bind_code.value = ""
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data, such as a cancelled picker, leaves the code unchanged.
        if (requestCode == ZbtConst.COUNTRY_CODE_REQUEST_CODE && data != null) {
            if (data.hasExtra(ZbtConst.COUNTRY_CODE_EXTRA)) {
                val countryCode = data.getStringExtra(ZbtConst.COUNTRY_CODE_EXTRA)
                tv_country_code.text = "+$countryCode"
                // The field is overwritten only with a non-null extra; the label above is updated
                // either way.
                if (countryCode != null) this.countryCode = countryCode
            }
        }
    }
}
