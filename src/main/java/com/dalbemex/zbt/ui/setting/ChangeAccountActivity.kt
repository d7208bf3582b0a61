/*
 * Lets the user enter a new phone number or a new email, request a verification code for it, and
 * then opens the code-entry screen. initView picks the mode from jumpType, sets up the inputs and
 * wires the clicks before it obtains the RegisterViewModel. The click handlers read mViewModel
 * only when tapped, which is after initView has assigned it. A send builds info and calls the view
 * model, whose observers then navigate on success, show the image-captcha row, load the captcha
 * image and store its id, or clear the captcha field on error.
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
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.isVisible
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.setValue
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.textChanges
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.ui.register.RegisterViewModel
import com.dalbemex.zbt.util.getCountryCode
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_change_account.*

/**
 * description：修改手机号 绑定邮箱界面（jumpType == 4 修改手机号、jumpType == 5 绑定邮箱）
 */
@Route(path = "/setting/change_account")
class ChangeAccountActivity : BaseActivity() {

    private lateinit var mViewModel: RegisterViewModel

    // initView overwrites this; for a jumpType other than the two handled, it stays bind-phone and
    // mCountryCode stays null.
    private var smsType: Int = ZbtConst.CODE_TYPE_BIND_PHONE  // smsCodeType  短信验证码类型（4：修改手机号 6:绑定邮箱）

    // @JvmField exposes a plain field so the injector can assign it before initView reads it.
    @JvmField @Autowired var jumpType = ZbtConst.CODE_TYPE_TO_BIND_PHONE  // 传递过来的标识 4 修改手机号 5 绑定邮箱

    private var mCountryCode: String? = null  // 手机号区号

    var info: SmsCodeBodyBean? = null  // 点击发送到后台的实体类

    var imgCodeId: String? = null   // 验证码 id

    override fun setLayout(): Int = R.layout.activity_change_account

    override fun initView() {
        click(findViewById<ImageView>(R.id.iv_back)) { onBackPressed() }
        if (jumpType == ZbtConst.CODE_TYPE_TO_BIND_PHONE) { // 修改手机号
            findViewById<TextView>(R.id.toolbar_title).text = string(this,R.string.setting_change_phone)
            tv_change_title.text = string(this,R.string.setting_account_enter_new_phone)
            mCountryCode = getCountryCode() ?: ""
            tv_country_code.text = "+$mCountryCode"
            smsType = ZbtConst.CODE_TYPE_BIND_PHONE
        } else if (jumpType == ZbtConst.CODE_TYPE_TO_BIND_EMAIL) { // 绑定邮箱
            findViewById<TextView>(R.id.toolbar_title).text = string(this, R.string.setting_bind_email)
            iv_account.setBackgroundResource(R.drawable.ic_user_email)
            tv_country_code.setGone()
            view_line.setGone()
            tv_change_title.text = string(this,R.string.setting_account_enter_new_email)
            et_bind_account.hint = string(this,R.string.input_email)
            et_bind_account.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            smsType = ZbtConst.CODE_TYPE_BIND_EMAIL
        }

        click(tv_country_code) {
            // 选择区号
            startActivity(this, "/ui/phone_code")
                .navigation(this, ZbtConst.COUNTRY_CODE_REQUEST_CODE)
        }

        // The code field starts hidden and empty, so seeding it with "1" lets the button enable as
        // soon as the account is non-empty; for example, account "a" with the code never typed
        // gives true.
        Observable.combineLatest(textChanges(et_bind_account), textChanges(et_bind_code).startWith("1"),
            BiFunction<String, String, Boolean> { t1: String, t2: String -> !t1.isNullOrEmpty() && !t2.isNullOrEmpty() })
            .subscribe(Consumer<Boolean> { tv_get_code.isEnabled = it })
            .addTo(mCompositeDisposable)

        //获取 短信验证码
        click(tv_get_code) {
            // The captcha text is sent only once its row is visible, and null before that;
            // imgCodeId is null until the first image arrives.
            info = SmsCodeBodyBean(
                mCountryCode, imgCodeId, if (et_bind_code.isVisible()) et_bind_code.getValue() else null, smsType, null, et_bind_account.getValue()
            )
            mViewModel.getSmsCodeData(info).addTo(mCompositeDisposable)
            // While the captcha row is shown, each send also fetches a new image, which replaces
            // imgCodeId for the next send.
            if (et_bind_code.isVisible())
                mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
        }
        //刷新 img
        click(iv_verification_code) { mViewModel.generateGraphicsCode().addTo(mCompositeDisposable) }

        mViewModel = obtainViewModel(this, RegisterViewModel::class.java).apply {
            smsCodeData.observe(this@ChangeAccountActivity, Observer {
                // tv_country_code is hidden only in email mode, so its visibility chooses between
                // the phone and email register types.
                startActivity(this@ChangeAccountActivity, "/ui/verification_code")
                    .withParcelable("requestInfo", info).withInt("jumpType", 3)
                    .withString("registerType", if (tv_country_code.isVisible()) ZbtConst.REGISTER_PHONE else ZbtConst.BIND_EMAIL)
                    .navigation()
            })

            graphicsCode.observe(this@ChangeAccountActivity, Observer {
                loadImg {
                    url = it.data?.image
                    image = iv_verification_code
                    needBase64 = true
                }
                // The id stored here goes into the next SmsCodeBodyBean.
                imgCodeId = it.data?.imgCodeId
            })

            showInput.observe(this@ChangeAccountActivity, Observer {
                // The guard makes repeated showInput events do nothing, so they don't clear typed
                // text or fetch another image.
                if (!et_bind_code.isVisible()) {
                    setVerificationCodeVisible()
                    et_bind_code.setValue("")
                    mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
                }
            })

            errorData.observe(this@ChangeAccountActivity, Observer {
                if (et_bind_code.isVisible()) et_bind_code.setValue("")
            })
        }
    }

    // Only the country-code request is handled; the new mCountryCode is used by the next send.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //选择区号返回数据
        if (requestCode == ZbtConst.COUNTRY_CODE_REQUEST_CODE && data != null && data.hasExtra(ZbtConst.COUNTRY_CODE_EXTRA)) {
            mCountryCode = data.getStringExtra(ZbtConst.COUNTRY_CODE_EXTRA)
            tv_country_code.text = "+$mCountryCode"
        }
    }

    private fun setVerificationCodeVisible() {
        iv_code.setVisible()
        et_bind_code.setVisible()
        iv_verification_code.setVisible()
        view_line2.setVisible()
    }
}
