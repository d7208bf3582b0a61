/*
 * Carries the old and new login password strings, which Gson serialises under the keys oldPassword
 * and password.
 */
package com.dalbemex.zbt.bean

import com.google.gson.annotations.SerializedName

data class PasswordBodyBean(@SerializedName("oldPassword") val oldLoginPwdHash: String, @SerializedName("password") val loginPwdHash: String)
