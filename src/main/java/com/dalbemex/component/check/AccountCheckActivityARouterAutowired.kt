/*
 * Copies the "steamId" intent extra into AccountCheckActivity.mSteamId when ARouter calls inject
 * with that activity.
 */
package com.dalbemex.component.check

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter finds this injector by the name "<target class>$$ARouter$$Autowired"
class `AccountCheckActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as AccountCheckActivity
        // When the extra is missing, the field keeps its current value, which is "" by default.
        substitute.mSteamId = substitute.intent.getStringExtra("steamId") ?: substitute.mSteamId
    }
}
