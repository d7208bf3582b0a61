/*
 * Copies intent extras, keyed by each @Autowired field name of VerificationCodeActivity, onto the
 * activity instance passed to inject. It also fetches ARouter's SerializationService.
 */
package com.dalbemex.zbt.ui.login

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.zbt.bean.SmsCodeBodyBean

/**
 * Fills the @Autowired fields of [VerificationCodeActivity] from its intent extras.
 */
class `VerificationCodeActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    val substitute = target as VerificationCodeActivity
    substitute.requestInfo = substitute.intent.getParcelableExtra<SmsCodeBodyBean>("requestInfo")
    substitute.registerType = substitute.intent.getStringExtra("registerType")
    // When the extra is absent, jumpType keeps its current value because that value is passed as
    // the default.
    substitute.jumpType = substitute.intent.getIntExtra("jumpType", substitute.jumpType)
    substitute.resetAccount = substitute.intent.getStringExtra("resetAccount")
  }
}
