/*
 * Response with a status, a message and nullable data holding steam_id, token and session id.
 */
package com.dalbemex.zbt.bean

data class SteamRefreshSessionBean(
    val `data`: X?,
    val message: String,
    val status: Int
) {
    data class X(
        val steam_id: String,
        val wgtoken_secure: String,
        val sessionid: String
    )
}
