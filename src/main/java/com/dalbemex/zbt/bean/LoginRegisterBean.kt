/*
 * Login or registration result: a required access token, with optional refresh token, expiries,
 * user id and profile fields.
 */
package com.dalbemex.zbt.bean

data class LoginRegisterBean(
    val accessToken: String,
    val accessTokenExpire: Long?,
    val avatar: String?,
    val refreshToken: String?,
    val refreshTokenExpire: Long?,
    val userId: Long?,
    val nickname: String?
)
