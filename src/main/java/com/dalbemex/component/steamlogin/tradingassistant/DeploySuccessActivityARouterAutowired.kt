package com.dalbemex.component.steamlogin.tradingassistant

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DeploySuccessActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Reads from the activity's intent, so this must run once the intent is set.
        val substitute = target as DeploySuccessActivity
        // A missing "hasToken" keeps the field default, false.
        substitute.mHasToken = substitute.intent.getBooleanExtra("hasToken", substitute.mHasToken)
    }
}
