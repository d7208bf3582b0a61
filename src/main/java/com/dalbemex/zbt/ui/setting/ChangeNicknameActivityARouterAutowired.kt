package com.dalbemex.zbt.ui.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ChangeNicknameActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        // Looked up to match the injector contract but not used for this String extra.
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity: ChangeNicknameActivity = target as ChangeNicknameActivity
        // The extra key must match the Autowired field name. The value is read on each inject call
        // and overwrites the field; without one the field keeps its value.
        activity.nickname = activity.getIntent().getStringExtra("nickname") ?: activity.nickname
    }
}
