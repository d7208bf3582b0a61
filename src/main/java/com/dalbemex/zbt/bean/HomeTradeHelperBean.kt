/*
 * Trade-helper counts of waiting offers, plus an integer status and message.
 */
package com.dalbemex.zbt.bean

data class HomeTradeHelperBean(
    val waitingAcceptOffer:Int ,
    val waitingConfirmOffer:Int,
    val status:Int,
    val msg:String
)
