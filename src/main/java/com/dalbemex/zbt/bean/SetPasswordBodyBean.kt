package com.dalbemex.zbt.bean

import com.google.gson.annotations.SerializedName

/**
 * Request body carrying only the new password, sent under the key "password".
 */
data class SetPasswordBodyBean(
    @SerializedName("password") val loginPwdHash: String
)
