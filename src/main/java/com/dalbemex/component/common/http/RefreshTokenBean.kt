/*
 * Holds a token refresh reply, mapping the snake_case JSON keys onto camelCase properties through
 * Gson annotations.
 */
package com.dalbemex.component.common.http

import com.google.gson.annotations.SerializedName

data class RefreshTokenBean(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("access_token_expire")
    val accessTokenExpire: Int,
    @SerializedName("refresh_token")
    val refreshToken: String,
    @SerializedName("refresh_token_expire")
    val refreshTokenExpire: Int
)
