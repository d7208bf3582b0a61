package com.dalbemex.component.steamlogin.tradingassistant

import android.util.Log
import com.alibaba.android.arouter.facade.model.TypeWrapper
import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBean

class `QuoteDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as QuoteDetailActivity
        val service = serializationService
        if (service != null) {
            substitute.mData =
                service.parseObject(substitute.intent.getStringExtra("data"), object :
                    TypeWrapper<OfferListBean.Offer>() {}.type)
        } else {
            Log.e(
                "ARouter::",
                "You want automatic inject the field 'mData' in class 'QuoteDetailActivity' , then you should implement 'SerializationService' to support object auto inject!"
            )
        }
    }
}
