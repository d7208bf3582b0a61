/*
 * Runs email registration on the phone registration layout: it hides the country code, turns the
 * input into an email field and keeps the agreement box checked at start. The email text,
 * agreement state and graphic code text are combined so that the get-code button is enabled only
 * while all three allow it. A click checks the email, stores the request in the shared info field
 * and sends it. The ViewModel's smsCodeData then opens the verification page with that info and
 * clears it, while graphicsCode, showInput and errorData show, refresh and clear the graphic code
 * field.
 */
package com.dalbemex.zbt.ui.register

import android.text.InputType

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.clickFilter
import com.dalbemex.component.common.util.clickSelect
import com.dalbemex.component.common.util.getValue
import com.dalbemex.component.common.util.isEmail
import com.dalbemex.component.common.util.isVisible
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setGone
import com.dalbemex.component.common.util.setValue
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.textChanges
import com.dalbemex.component.common.util.toast
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.SmsCodeBodyBean

import io.reactivex.Observable
import io.reactivex.functions.Function3

import kotlinx.android.synthetic.main.fragment_phone_register.*

/**
 * @ClassName EmailRegisterFragment
 * @Description 邮箱注册
 */
class EmailRegisterFragment : BaseRegisterFragment() {

  //获得ViewModel
  private lateinit var mViewModel: RegisterViewModel

  private fun obtainRegisterViewModel(): RegisterViewModel = obtainViewModel(
      RegisterViewModel::class.java
  )

  override fun getLayoutResource(): Int {
    return R.layout.fragment_phone_register
  }

  override fun initView() {
    super.initView()
    //替换设置ic图标
    iv_phone.setBackgroundResource(R.drawable.ic_user_email)
    tv_country_code.setGone()
    view_line.setGone()
    //修改输入框的hint
    tv_register_phone.hint = string(R.string.input_email)
    /** 输入类型设置 */
    tv_register_phone.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

    // Pre-checked so that it matches the startWith(true) seed of the click stream below.
    tv_agree_register_check.isSelected = true
    //邮箱 是否用户同意协议
    Observable.combineLatest(
        tv_register_phone.textChanges(), tv_agree_register_check.clickSelect()
            .startWith(true),
        et_register_code.textChanges().startWith("1"),
        Function3<String, Boolean, String, Boolean> { t1, t2, t3 ->
          t1.isNotEmpty()
              && t2
              && t3.isNotEmpty()
        }
    ).subscribe {
      tv_get_code.isEnabled = it
    }.addTo(mCompositeDisposable)

    // mViewModel is only read here when clicked, after initView has assigned it at the end.
    tv_get_code.clickFilter(mCompositeDisposable) {
      //如果不是邮箱给予提示
      if (!tv_register_phone.getValue().isEmail()) {
        string(R.string.email_format_incorrect).toast()
        return@clickFilter
      } else {
        // imgVerifyCode is sent only when the graphic code field is visible, and is null
        // otherwise, as is countryCode.
        info = SmsCodeBodyBean(
            countryCode = null,
            type = ZbtConst.CODE_TYPE_REGISTER,
            imgCodeId = imgCodeId,
            imgVerifyCode = if (et_register_code.isVisible()) {
              et_register_code.getValue()
            } else null,
            userId = null,
            username = tv_register_phone.getValue()
        )

        //获取邮箱验证码 调用接口
        mViewModel.getSmsCodeData(info).addTo(mCompositeDisposable)
        //请求图形验证码
        if (et_register_code.isVisible()) {
          // After each send a new image is requested, which replaces imgCodeId for the next
          // request.
          mViewModel.generateGraphicsCode()
              .addTo(mCompositeDisposable)
        }
      }
    }
    iv_verification_code.clickFilter(mCompositeDisposable) {
      mViewModel.generateGraphicsCode()
          .addTo(mCompositeDisposable)
    }


    mViewModel = obtainRegisterViewModel().apply {
      //获取邮箱验证码成功后，跳转
      smsCodeData.observe(viewLifecycleOwner, Observer {
        // once for each request sent, as on the phone tab
        if (!userVisibleHint || info == null) return@Observer
        ARouter.getInstance().build("/ui/verification_code")
            .withParcelable("requestInfo", info)
            .withInt("jumpType", ZbtConst.CODE_TYPE_TO_REGISTER)
            .withString("registerType", ZbtConst.REGISTER_EMAIL)
            .navigation()
        // Clearing info stops a value that LiveData delivers again to a new observer from opening
        // the page a second time.
        info = null
      })

      //更新图形验证码
      graphicsCode.observe(viewLifecycleOwner, Observer {
        //显示验证码输入框
        if (!et_register_code.isVisible()) {
          // The first image received also reveals the field and empties it.
          setVerificationCodeVisible()
          et_register_code.setValue("")
        }
        //更新验证码
        loadImg {
          url = it.data?.image
          image = iv_verification_code
          // The image value is loaded as Base64 data, not fetched as a URL.
          needBase64 = true
        }
        //保存图形验证码信息
        imgCodeId = it.data?.imgCodeId
      })

      //显示图片验证码
      showInput.observe(viewLifecycleOwner, Observer {
        // Reveals the field and asks for its first image only once; if the field is already shown,
        // nothing happens.
        if (!et_register_code.isVisible()) {
          setVerificationCodeVisible()
          et_register_code.setValue("")
          //重新获取验证吗
          mViewModel.generateGraphicsCode().addTo(
              mCompositeDisposable
          )
        }
      })

      //出错时清空验证码输入框
      errorData.observe(viewLifecycleOwner, Observer {
        // After an error, an entered graphic code is cleared so it is not sent again.
        if (et_register_code.isVisible()) {
          et_register_code.setValue("")
        }
      })
    }
  }

  override fun onFragmentVisibleChange(isVisible: Boolean) {

  }
}
