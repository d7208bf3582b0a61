/*
 * Holds a single trade URL string and nothing else.
 */
package com.dalbemex.zbt.bean

data class SteamLinkBodyBean(
    val steamTradeUrl: String
)
