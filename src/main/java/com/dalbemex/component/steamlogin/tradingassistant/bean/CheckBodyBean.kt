package com.dalbemex.component.steamlogin.tradingassistant.bean

/**
 * steamId is sent as a String here, though BotInfoBean holds it as Long.
 */
data class CheckBodyBean(
    var steamId: String
)
