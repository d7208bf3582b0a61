/*
 * Copies the "url" intent extra into WebviewX5Activity.mUrl. inject casts its argument to that
 * activity, so any other object throws ClassCastException.
 */
package com.dalbemex.zbt.ui.login

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `WebviewX5Activity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(o: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val target = o as WebviewX5Activity
        // The key matches the @Autowired name "url" instead of the field name mUrl, and a missing
        // extra leaves mUrl null.
        target.mUrl = target.intent.getStringExtra("url")
    }
}
