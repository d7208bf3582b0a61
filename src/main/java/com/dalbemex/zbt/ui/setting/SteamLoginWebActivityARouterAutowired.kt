/*
 * ARouter calls inject with the target object. It first looks up the serialization service, then
 * casts the object to the activity and reads two string extras, so it must run once the activity
 * has its intent. Any other object type throws ClassCastException.
 */
package com.dalbemex.zbt.ui.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills SteamLoginWebActivity's autowired fields from its intent extras "url" and "type".
 */
class `SteamLoginWebActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(o: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val target = o as SteamLoginWebActivity
        // A missing extra gives null, which leaves mUrl unset.
        target.mUrl = target.intent.getStringExtra("url")
        target.mType = target.intent.getStringExtra("type")
    }
}
