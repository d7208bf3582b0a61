/*
 * Lets a user set a new password for an account that the router passes in, then sends it through
 * LoginViewModel. initView shows the account and an optional dialing code, and enables confirm
 * once the field holds at least 8 characters. On confirm, a password that passes isValidPassword
 * becomes a ResetPasswordBodyBean for viewModel.resetPassword, and any other shows the error tip.
 * Any emission on passwordResetData opens the login route.
 */
package com.dalbemex.zbt.ui.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.isValidPassword
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.textChangedListener
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.ResetPasswordBodyBean
import kotlin.jvm.JvmField

@Route(path = "/ui/set_new_password")
class SetNewPasswordActivity : BaseActivity() {
    private lateinit var viewModel: LoginViewModel

    /**
     * Starts empty and is filled from the "account" intent extra by the matching ARouter injector;
     * it is shown on screen and sent with the new password.
     */
    @Autowired
    @JvmField
    var account: String = ""

    /**
     * Nullable because the injector copies the extra as is; null or empty hides the dialing-code
     * views.
     */
    @Autowired
    @JvmField
    var countryCode: String? = ""

    override fun setLayout(): Int {
        return R.layout.activity_set_new_password
    }

    override fun initView() {
        findViewById<ImageView>(R.id.toolbar_left_back).click {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_register_account).apply {
            text = account
        }
        findViewById<EditText>(R.id.et_psw).apply {
            textChangedListener {
                afterTextChanged {
                    // Confirm is enabled once at least 8 characters are entered
                    this@SetNewPasswordActivity.findViewById<TextView>(R.id.tv_set_new_psw_confirm).apply {
                        // A null Editable counts as length 0, so confirm stays disabled, while
                        // "abcdefgh" gives 8 > 7 and enables it.
                        isEnabled = (it?.length ?: 0) > 7
                    }
                }
            }
        }

        // With no code, the code label and its divider are both hidden; otherwise, for example,
        // "44" is shown as "+44".
        if (countryCode.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_country_code).apply {
                setGone()
            }
            findViewById<View>(R.id.view_line).apply {
                setGone()
            }
        } else {
            findViewById<TextView>(R.id.tv_country_code).apply {
                text = "+$countryCode"
            }
        }


        findViewById<TextView>(R.id.tv_set_new_psw_confirm).click {
            // The length gate only enables the button, so this second check can still fail and
            // show the tip instead of sending.
            if (findViewById<EditText>(R.id.et_psw).getValue().isValidPassword()) {
                // addTo puts the request's disposable in mCompositeDisposable, so the request's
                // lifetime is tied to the activity.
                viewModel.resetPassword(
                    ResetPasswordBodyBean(
                        findViewById<EditText>(R.id.et_psw).getValue(),
                        account
                    )
                ).addTo(mCompositeDisposable)

            } else {
                findViewById<TextView>(R.id.tv_error_tips).apply {
                    setVisible()
                }
            }
        }

        // viewModel is assigned last, which works because the confirm lambda reads it only when
        // tapped, after initView has returned.
        viewModel = obtainViewModel(this, LoginViewModel::class.java).apply {
            passwordResetData.observe(this@SetNewPasswordActivity, Observer<CustomResponse<Any>> {
                // The response content is not inspected, so every value that arrives leads to the
                // login screen.
                startActivity(this@SetNewPasswordActivity, "/ui/login").navigation()
            })
        }
    }
}
