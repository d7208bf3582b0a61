/*
 * Copies the four string extras from `BindAccountActivity`'s intent into its matching `@Autowired`
 * fields, which `initView` then reads. An absent extra leaves the field's current value.
 */
package com.dalbemex.zbt.ui.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `BindAccountActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws unless the injected object is a `BindAccountActivity`.
        val activity = `object` as BindAccountActivity
        // An absent extra keeps the field's default, as ARouter's own injection does.
        activity.bindPhone = activity.intent.getStringExtra("bindPhone") ?: activity.bindPhone
        activity.bindEmail = activity.intent.getStringExtra("bindEmail") ?: activity.bindEmail
        activity.bindType = activity.intent.getStringExtra("bindType") ?: activity.bindType
        activity.countryCode = activity.intent.getStringExtra("countryCode") ?: activity.countryCode
    }
}
