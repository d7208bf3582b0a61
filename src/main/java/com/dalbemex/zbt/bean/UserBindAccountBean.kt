/*
 * Groups a country code, email and mobile string into one immutable value.
 */
package com.dalbemex.zbt.bean

data class UserBindAccountBean(
    val countryCode: String,
    val email: String,
    val mobile: String
)
