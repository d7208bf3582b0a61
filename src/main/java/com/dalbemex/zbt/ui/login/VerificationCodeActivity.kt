/*
 * Shows a verification-code entry screen for a phone or email account, highlights the target
 * account, and checks the typed code through RegisterViewModel. Resending goes through an
 * image-code dialog. Tapping resend requests a graphics code, the dialog's confirm checks it, a
 * passed check requests a fresh code, and that response restarts the countdown. A passed code
 * check is routed by jumpType to registration, a new password, an account change, or a bind call
 * on SettingViewModel, which opens account settings on success. The observers share imgCodeId,
 * imgVerifyCode and smsVerifyCode, so each must be set before the request that reads it.
 */
package com.dalbemex.zbt.ui.login

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.clickFilter
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.colorSpan
import com.dalbemex.component.common.util.countDown
import com.dalbemex.component.common.util.emailRegex
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.phoneRegex
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.BindEmailBodyBean
import com.dalbemex.zbt.bean.BindPhoneBodyBean
import com.dalbemex.zbt.bean.CheckGraphicsCodeBodyBean
import com.dalbemex.zbt.bean.CheckSmsCodeBodyBean
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.ui.register.RegisterViewModel
import com.dalbemex.zbt.ui.setting.SettingViewModel
import com.dalbemex.zbt.view.PasswordText
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_verification_code.*
import kotlinx.android.synthetic.main.layout_toolbar.*

@Route(path = "/ui/verification_code")
class VerificationCodeActivity : BaseActivity() {

    @Autowired
    @JvmField
    var requestInfo: SmsCodeBodyBean? = null  // 注册时的请求信息
    // Only ZbtConst.REGISTER_PHONE selects the phone texts; any other value, including the empty
    // default, takes the email branch.
    @Autowired
    @JvmField
    var registerType = ""

    // Decides both how the account is displayed in initView and where jumpToActivity navigates.
    @Autowired
    @JvmField
    var jumpType = ZbtConst.CODE_TYPE_TO_REGISTER // 请求成功后的跳转 --  1 注册 2 重置密码

    // When non-empty, it replaces the username in the phone number shown for non-bind flows.
    @Autowired
    @JvmField
    var resetAccount: String? = ""

    // Assigned only after every observer is attached; the dialog and image callbacks that read it
    // run later.
    lateinit var mViewModel: RegisterViewModel
    private lateinit var mSettingViewModel: SettingViewModel

    val mTitle by lazy { string(R.string.input_img_code_title) }
    val mHint by lazy { string(R.string.input_graphic_verification_code) }
    val mConfirm by lazy { string(R.string.confirm) }

    // Null until the first graphics code arrives; kept so later codes refresh the open dialog
    // instead of stacking a new one.
    var mGraphDialog: ZbtCustomDialog? = null
    // The dialog's image view, reused to load refreshed image codes.
    var mGraphImageView: ImageView? = null

    // Both are copied into the code request once the image-code check passes; imgCodeId always
    // holds the latest graphics response.
    var imgVerifyCode = ""
    var imgCodeId = ""
    // Non-empty means a code check was submitted, so errorData clears the input; it is also
    // forwarded to the registration screen.
    private var smsVerifyCode = ""

    // Must occur inside sendTo for the highlight range computed below.
    private var accountStr: String = ""
    private var sendTo: String = ""

    private fun obtainRegisterViewModel(): RegisterViewModel =
            obtainViewModel(RegisterViewModel::class.java)


    override fun initView() {
        toolbar_left_back.click {
            onBackPressed()
        }

        // 显示账号
        if (registerType == ZbtConst.REGISTER_PHONE) {
            tv_verification_code_title.text = string(R.string.sms_verification_code)
            // Bind flows pass the number through phoneRegex; for example, countryCode "44" with
            // resetAccount "700" in another flow shows "+44 700".
            accountStr = when (jumpType) {
                ZbtConst.CODE_TYPE_TO_BIND_PHONE, ZbtConst.CODE_TYPE_TO_BIND_EMAIL -> {
                    "+${requestInfo?.countryCode} ${requestInfo?.username?.let { phoneRegex(it) }}"
                }
                else -> {
                    if (resetAccount.isNullOrEmpty()) {
                        "+${requestInfo?.countryCode} ${requestInfo?.username}"
                    } else {
                        "+${requestInfo?.countryCode} $resetAccount"
                    }
                }
            }
            sendTo = string(R.string.sms_verification_code_send_to, accountStr)
        } else {
            tv_verification_code_title.text = string(R.string.email_verification_code)
            accountStr = when (jumpType) {
                // Only the bind-email flow passes the address through emailRegex; a null username
                // shows as an empty string.
                ZbtConst.CODE_TYPE_TO_BIND_EMAIL -> requestInfo?.username?.let { emailRegex(it) } ?: ""
                else -> requestInfo?.username ?: ""
            }
            sendTo = string(R.string.email_verification_code_send_to, accountStr)
            tv_email_tips.setVisible()
        }

        tv_send_code_to.colorSpan(sendTo, arrayOf(sendTo.indexOf(accountStr)..
                sendTo.indexOf(accountStr) + accountStr.length), color(R.color.color23242A))

        val viewModel = obtainRegisterViewModel().apply {
            smsCodeData.observe(this@VerificationCodeActivity, Observer {
                // Each newly sent code restarts the resend countdown.
                down(60)
            })
            checkSmsCodeData.observe(this@VerificationCodeActivity, Observer {
                jumpToActivity()
            })
            errorData.observe(this@VerificationCodeActivity, Observer {
                // Clears the entry only after a submitted check, and resets the stored code so a
                // later error does not clear again.
                if (smsVerifyCode.isNotEmpty()) {
                    pt_code.clearPassword()
                    smsVerifyCode = ""
                }

                tv_error_tips.text = it
                // Re-enables resend only if the countdown has finished, which is detected by the
                // label showing the resend text.
                if (tv_resend.text == string(R.string.code_resend)) {
                    tv_resend.isEnabled = true
                }
            })
            graphicsCode.observe(this@VerificationCodeActivity, Observer {
                it.data?.let { data ->
                    if (mGraphDialog?.dialog == null) {
                        val dialog = ZbtCustomDialog.newInstance()
                        dialog.setTitle(mTitle)
                        dialog.setInputHint(mHint)
                        imgCodeId = data.imgCodeId
                        dialog.showCodeImg { view ->
                            mGraphImageView = view
                            loadImg {
                                url = data.image
                                image = view
                                needBase64 = true
                            }
                            // Tapping the image requests a new code, which arrives in the else
                            // branch of this same observer.
                            view?.click {
                                mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
                            }
                        }
                        // Disables resend until the check finishes; graphicsErrorData re-enables
                        // it on failure.
                        dialog.rightClicks(mConfirm) { code ->
                            imgVerifyCode = code
                            tv_resend.isEnabled = false
                            mViewModel.checkGraphicsCode(CheckGraphicsCodeBodyBean(imgCodeId, code))
                        }
                        // 移除已存在的同名对话框后再显示
                        val transaction = supportFragmentManager.beginTransaction()
                        // Removes any existing "dialog" fragment in the same transaction so two
                        // dialogs never stack; the back stack entry lets Back dismiss it.
                        supportFragmentManager.findFragmentByTag("dialog")?.let { fragment ->
                            transaction.remove(fragment)
                        }
                        transaction.addToBackStack(null)
                        dialog.show(transaction, "dialog")
                        mGraphDialog = dialog
                    } else {
                        loadImg {
                            url = data.image
                            image = mGraphImageView
                            needBase64 = true
                        }
                        imgCodeId = data.imgCodeId
                    }
                }
            })
            checkGraphicsCodeData.observe(this@VerificationCodeActivity, Observer {
                pt_code.clearPassword()

                // Reuses the original request with the image-code id and answer; a null
                // requestInfo yields a null body.
                val body = requestInfo?.copy(imgCodeId = imgCodeId, imgVerifyCode = imgVerifyCode)
                getSmsCodeData(body, false).addTo(mCompositeDisposable)
            })
            graphicsErrorData.observe(this@VerificationCodeActivity, Observer {
                tv_resend.isEnabled = true
            })
        }
        mViewModel = viewModel

        // Starts the countdown on open; countDown's start block disables resend right away.
        down(60)
        tv_resend.clickFilter(mCompositeDisposable) {
            tv_error_tips.text = ""
            // Resend only asks for an image code; the real code is requested after that check
            // passes.
            mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
        }

        pt_code.setInputCallBack(object : PasswordText.InputCallBack {
            override fun onInputFinish(password: String) {
                // Stored before the check so errorData and jumpToActivity can read it; nothing is
                // sent if requestInfo is null.
                smsVerifyCode = password
                requestInfo?.let {
                    viewModel.checkSmsCode(CheckSmsCodeBodyBean(password,
                            it.type, it.username), false).addTo(mCompositeDisposable)
                }
            }
        })

        // bind phone or email

        mSettingViewModel = obtainViewModel(SettingViewModel::class.java).apply {
            // Both bind successes open account settings without finishing this screen.
            stateBindPhone.observe(this@VerificationCodeActivity, Observer {
                startActivity("/setting/account").navigation()
            })
            stateBindEmail.observe(this@VerificationCodeActivity, Observer {
                startActivity("/setting/account").navigation()
            })
        }
    }

    override fun setLayout(): Int = R.layout.activity_verification_code

    // Runs only after a successful code check; the when matches the first branch equal to
    // jumpType.
    private fun jumpToActivity() {
        when (jumpType) {
            ZbtConst.CODE_TYPE_TO_REGISTER -> {
                startActivity("/ui/account_register")
                        .withString("countryCode", requestInfo?.countryCode)
                        .withString("account", requestInfo?.username)
                        .withString("registerType", registerType)
                        .withString("code", smsVerifyCode)
                        .navigation()
                // Finishing removes this screen so Back does not return to code entry.
                finish()
            }
            ZbtConst.CODE_TYPE_TO_NEW_PSW -> {
                startActivity("/ui/set_new_password")
                        .withString("account", requestInfo?.username)
                        .withString("countryCode", requestInfo?.countryCode)
                        .navigation()
                finish()
            }
            // Does not navigate or finish itself; navigation waits for the SettingViewModel bind
            // observers.
            3 -> {
                if (registerType == ZbtConst.REGISTER_PHONE) {
                    mSettingViewModel.bindPhone(BindPhoneBodyBean(requestInfo?.countryCode
                            ?: "", requestInfo?.username ?: "")).addTo(mCompositeDisposable)
                } else {
                    mSettingViewModel.bindEmail(BindEmailBodyBean(requestInfo?.username ?: ""))
                            .addTo(mCompositeDisposable)
                }
            }
            ZbtConst.CODE_TYPE_TO_BIND_PHONE, ZbtConst.CODE_TYPE_TO_BIND_EMAIL -> {
                // Passes jumpType on so the next screen knows which account type is being changed.
                startActivity("/setting/change_account")
                        .withInt("jumpType", jumpType)
                        .navigation()
                finish()
            }
        }
    }

    private fun down(seconds: Int) {
        // The block disables resend at start; each tick shows the remaining value, and both error
        // and completion restore the resend label that errorData checks.
        countDown(seconds) {
            tv_resend.isEnabled = false
        }.subscribe(Consumer {
            tv_resend.text = string(R.string.time_code_resend, it.toString())
        }, Consumer {
            tv_resend.isEnabled = true
            tv_resend.text = string(R.string.code_resend)
        }, Action {
            tv_resend.isEnabled = true
            tv_resend.text = string(R.string.code_resend)
        }).addTo(mCompositeDisposable)
    }
}
