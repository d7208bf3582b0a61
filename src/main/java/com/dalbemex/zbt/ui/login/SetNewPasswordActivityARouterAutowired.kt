/*
 * Copies the "account" and "countryCode" intent extras into SetNewPasswordActivity's fields.
 * inject casts its argument to that activity, so any other object throws ClassCastException.
 */
package com.dalbemex.zbt.ui.login

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SetNewPasswordActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(o: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        val target = o as SetNewPasswordActivity
        target.account = target.intent.getStringExtra("account")
        // A missing extra leaves countryCode null, which the activity treats like an empty code.
        target.countryCode = target.intent.getStringExtra("countryCode")
    }
}
