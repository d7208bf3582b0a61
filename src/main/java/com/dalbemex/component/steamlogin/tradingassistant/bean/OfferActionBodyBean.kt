/*
 * Pairs an offer id with an Int action, with companion constants 1, 2 and 3 as named action codes.
 */
package com.dalbemex.component.steamlogin.tradingassistant.bean

data class OfferActionBodyBean(
    val offerId: String,
    val action: Int
) {
    companion object {
        const val ACTION_TYPE_RECEIVE = 1
        const val ACTION_TYPE_REFUSE = 2
        const val ACTION_TYPE_CLOSE = 3
    }
}
