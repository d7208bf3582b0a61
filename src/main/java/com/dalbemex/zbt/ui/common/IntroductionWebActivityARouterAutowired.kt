/*
 * Copies the "url" string extra of the target activity's intent into IntroductionWebActivity.mUrl.
 * Any other target type makes the cast throw. It also looks up the serialization service.
 */
package com.dalbemex.zbt.ui.common

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

open class `IntroductionWebActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService : SerializationService? = null
    override fun inject(t: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        (t as IntroductionWebActivity).let {
            it.mUrl = it.intent.getStringExtra("url")
        }
    }
}
