/*
 * Data holder for an SMS verification code, a type and a username, all non-null and reassignable.
 */
package com.dalbemex.zbt.bean

data class CheckSmsCodeBodyBean(
    var smsVerifyCode: String,
    var type: Int,
    var username: String
)
