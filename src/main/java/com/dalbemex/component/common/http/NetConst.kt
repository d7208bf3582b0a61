package com.dalbemex.component.common.http

object NetConst {
    // 应用服务url
    const val SERVER = "https://app.service.example/"

    // H5服务url
    const val H5_URL = "http://h5.service.example/"

    //http request header: platform
    const val PLATFORM = "1"

    //http request header: device
    const val DEVICE = "2"

    //http request header: language
    const val LANGUAGE_CHINESE = "zh_CN"
    /**
     * Sent for every stored language other than LocaleUtils.CHINESE.
     */
    const val LANGUAGE_ENGLISH = "en_US"
}
