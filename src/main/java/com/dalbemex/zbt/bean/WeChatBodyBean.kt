/*
 * Carries an access token and openid whose property names already match snake_case keys, so no
 * @SerializedName is needed.
 */
package com.dalbemex.zbt.bean

data class WeChatBodyBean(
    val access_token: String,
    val openid: String
)
