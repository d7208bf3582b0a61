/*
 * Immutable pair of Int counts, one received and one sent.
 */
package com.dalbemex.component.steamlogin.tradingassistant.bean

data class OfferNumBean(
    val receive: Int,
    val sent: Int
)
