/*
 * Pairs an image code id with its code text; both fields can be changed.
 */
package com.dalbemex.zbt.bean

data class CheckGraphicsCodeBodyBean(var imgCodeId: String, var imgVerifyCode: String)
