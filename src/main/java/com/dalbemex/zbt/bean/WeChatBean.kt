/*
 * Holds a token response whose snake_case JSON keys Gson maps onto camelCase properties through
 * @SerializedName.
 */
package com.dalbemex.zbt.bean

import com.google.gson.annotations.SerializedName

data class WeChatBean(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("expires_in")
    val expiresIn: Int,
    val openid: String,
    @SerializedName("refresh_token")
    val refreshToken: String,
    val scope: String,
    val unionid: String
)
