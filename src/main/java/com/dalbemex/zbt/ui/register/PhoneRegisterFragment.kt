/*
 * Drives the phone tab of registration: it checks the number, builds an SMS code request and, once
 * the shared RegisterViewModel answers, opens the verification code screen. Observers on that view
 * model keep the country code, captcha image and captcha field in step with the server. The send
 * button is enabled only while the input streams allow it. A captcha field appears only after the
 * view model asks for input, and from then on each send or error refreshes it.
 */
package com.dalbemex.zbt.ui.register

import android.text.InputFilter
import android.text.InputType

import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.clickFilter
import com.dalbemex.component.common.util.clickSelect
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.isVisible
import com.dalbemex.component.common.util.lengthLessThan
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.setValue
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.textChanges
import com.dalbemex.component.common.util.toast
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.util.getCountryCode

import io.reactivex.Observable
import io.reactivex.functions.Function3

import kotlinx.android.synthetic.main.fragment_phone_register.*

class PhoneRegisterFragment : BaseRegisterFragment() {
    // Taken from the host activity, so this tab and the email tab work on the same model.
    private lateinit var mViewModel: RegisterViewModel
    private var countryCode: String = ""
    override fun getLayoutResource(): Int {
        return R.layout.fragment_phone_register
    }

    override fun initView() {
        super.initView()
        mViewModel = (activity as RegisterActivity).obtainRegisterViewModel()
        // A code chosen in the picker replaces the default set further down and is sent with the
        // next request.
        mViewModel.countryCodeData.observe(viewLifecycleOwner, {
            tv_country_code.text = "+$it"
            countryCode = it
        })
        mViewModel.smsCodeData.observe(viewLifecycleOwner, {
            // Both tabs share the activity's view model: only the tab on show goes on, once for
            // each request it sent (a recreated view gets the stored answer again).
            if (!userVisibleHint || info == null) return@observe
            ARouter.getInstance().build("/ui/verification_code").withParcelable(
                "requestInfo",
                info
            )
                .withInt("jumpType", ZbtConst.CODE_TYPE_TO_REGISTER)
                .withString("registerType", ZbtConst.REGISTER_PHONE)
                .navigation()
            info = null
        })
        // The image arrives as Base64; its id is kept so the next request can send it beside the
        // typed answer.
        mViewModel.graphicsCode.observe(viewLifecycleOwner, {
            loadImg {
                url = it.data?.image
                image = iv_verification_code
                needBase64 = true
            }
            imgCodeId = it.data?.imgCodeId
        })
        mViewModel.showInput.observe(viewLifecycleOwner, {
            // The visibility check makes only the first signal reveal, clear and fill the captcha;
            // later signals leave a shown field as it is.
            if (!et_register_code.isVisible()) {
                setVerificationCodeVisible()
                et_register_code.setValue("")
                mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
            }
        })
        mViewModel.errorData.observe(viewLifecycleOwner, {
            // After an error the typed captcha is wiped so the user answers a fresh one.
            if (et_register_code.isVisible()) {
                et_register_code.setValue("")
            }
        })
        iv_verification_code.clickFilter(mCompositeDisposable) {
            mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
        }
        // Phone input is capped at 11 characters and, below, restricted to digits.
        tv_register_phone.filters = arrayOf(InputFilter.LengthFilter(11))
        // Falls back to an empty code when none is found, so the label shows only "+".
        countryCode = getCountryCode() ?: ""
        tv_country_code.text = "+$countryCode"
        tv_country_code.click {
            // 345 is the request code handled in RegisterActivity.onActivityResult
            ARouter.getInstance().build("/ui/phone_code").navigation(
                activity,
                ZbtConst.COUNTRY_CODE_REQUEST_CODE
            )
        }
        tv_register_phone.inputType = InputType.TYPE_CLASS_NUMBER
        // combineLatest emits only after every source has emitted, so the checkbox and captcha
        // streams are seeded. The seed "1" counts the hidden captcha as filled until its field
        // emits text. Example: phone "138", box untouched, captcha never typed gives true, so the
        // button is enabled.
        Observable.combineLatest(
            tv_register_phone.textChanges(),
            tv_agree_register_check.clickSelect().startWith(true),
            et_register_code.textChanges().startWith(
                "1"
            ),
            Function3 { t1: String, t2: Boolean, t3: String ->
                t1.isNotEmpty() && t2 && t3.isNotEmpty()
            }
        ).subscribe {
            tv_get_code.isEnabled = it
        }.addTo(mCompositeDisposable)
        // Matches the startWith(true) seed above, so the box starts ticked.
        tv_agree_register_check.isSelected = true
        tv_get_code.clickFilter(mCompositeDisposable) {
            // The typed captcha is sent only while its field is shown; otherwise it is null.
            info = SmsCodeBodyBean(
                countryCode,
                imgCodeId,
                if (et_register_code.isVisible()) et_register_code.getValue() else null,
                ZbtConst.CODE_TYPE_REGISTER, null,
                tv_register_phone.getValue()
            )
            // Example: "1234" has 4 characters, so a toast appears and no request is sent.
            if (tv_register_phone.getValue().lengthLessThan(5)) {
                toast(string(R.string.app_module_login_phone_account_error))
                return@clickFilter
            }
            mViewModel.getSmsCodeData(info).addTo(mCompositeDisposable)
            // A shown captcha gets a new image after each send.
            if (et_register_code.isVisible()) {
                mViewModel.generateGraphicsCode().addTo(mCompositeDisposable)
            }
        }
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
    }
}
