package com.dalbemex.zbt.ui.game

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills MyGameDetailActivity's three fields from intent extras. A missing extra sets its field to
 * null.
 */
class `MyGameDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MyGameDetailActivity
        // "url" is the Autowired name of mUrl; the other two keys are the field names.
        substitute.mUrl = substitute.intent.getStringExtra("url")
        substitute.gameLevel = substitute.intent.getStringExtra("gameLevel")
        substitute.gameName = substitute.intent.getStringExtra("gameName")
    }
}
