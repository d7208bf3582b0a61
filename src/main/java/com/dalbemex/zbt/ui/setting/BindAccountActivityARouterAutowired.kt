package com.dalbemex.zbt.ui.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BindAccountActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = `object` as BindAccountActivity
        // getStringExtra returns null for an absent key, so these assignments rely on every caller
        // passing all four extras.
        activity.bindPhone = activity.intent.getStringExtra("bindPhone")
        activity.bindEmail = activity.intent.getStringExtra("bindEmail")
        activity.bindType = activity.intent.getStringExtra("bindType")
        activity.countryCode = activity.intent.getStringExtra("countryCode")
    }
}
