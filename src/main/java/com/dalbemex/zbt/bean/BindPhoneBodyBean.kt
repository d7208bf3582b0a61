/*
 * Pairs a country code string with a mobile number string, both read-only.
 */
package com.dalbemex.zbt.bean

data class BindPhoneBodyBean(val countryCode: String, val mobile: String)
