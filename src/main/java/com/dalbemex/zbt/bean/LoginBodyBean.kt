package com.dalbemex.zbt.bean

/**
 * Only password and username are non-null; city and the image captcha fields may be omitted.
 */
data class LoginBodyBean(
    val city: String?,//城市
    val imgCodeId: String?,//图片验证码Id
    val imgVerifyCode: String?,//图片验证码
    val password: String,//密码
    val username: String//昵称
)
