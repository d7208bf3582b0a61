/*
 * Holds seven immutable values; city, countryCode, imgCodeId and imgVerifyCode accept null, while
 * password, smsVerifyCode and username cannot.
 */
package com.dalbemex.zbt.bean

data class RegisterBodyBean(
    val city: String?,
    val countryCode: String?,
    val imgCodeId: String?,
    val imgVerifyCode: String?,
    val password: String,
    val smsVerifyCode: String,
    val username: String
)
