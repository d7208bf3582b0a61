/*
 * Mutable request body whose defaults give type 0 and page 1.
 */
package com.dalbemex.component.steamlogin.tradingassistant.bean

data class OfferListBodyBean(
    var type: Int = 0,
    var page: Int = 1
)
