package com.dalbemex.zbt.bean

/**
 * 图形验证码
 */
data class GraphicsCodeBean(
    val imgCodeId: String,
    val image: String
)
