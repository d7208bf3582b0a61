/*
 * Copies the "hasPassword" int extra into ChangePwdActivity on inject and keeps the field's
 * current value when the extra is absent; because of the !! default, the field must be non-null at
 * that moment.
 */
package com.dalbemex.zbt.ui.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ChangePwdActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity: ChangePwdActivity = target as ChangePwdActivity
        activity.hasPassword =
            activity.getIntent().getIntExtra("hasPassword", activity.hasPassword!!)
    }
}
