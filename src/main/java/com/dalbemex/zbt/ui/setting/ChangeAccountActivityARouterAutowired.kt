/*
 * Copies the "jumpType" int extra from the activity's intent into ChangeAccountActivity.jumpType,
 * and keeps the field's current default when the extra is absent.
 */
package com.dalbemex.zbt.ui.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills the @Autowired jumpType of [ChangeAccountActivity] from its intent extra.
 */
class `ChangeAccountActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Any target other than ChangeAccountActivity makes this cast throw.
    val substitute = target as ChangeAccountActivity
    substitute.jumpType = substitute.intent.getIntExtra("jumpType", substitute.jumpType)
  }
}
