/*
 * Carries a client id, with device type and source both defaulting to 1 when omitted.
 */
package com.dalbemex.zbt.bean

data class UploadCidBodyBean(
    val clientId: String,
    val deviceType: Int = 1,//设备类型
    val source: Int = 1//来源
)
