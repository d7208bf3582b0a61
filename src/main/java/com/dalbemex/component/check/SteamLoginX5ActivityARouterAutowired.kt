package com.dalbemex.component.check

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SteamLoginX5Activity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a SteamLoginX5Activity, or this cast throws ClassCastException. mUrl
        // is null when no url extra was passed.
        val substitute = target as SteamLoginX5Activity
        // The key "url" is the name given in the Autowired annotation, not the field name mUrl.
        substitute.mUrl = substitute.intent.getStringExtra("url")
    }
}
