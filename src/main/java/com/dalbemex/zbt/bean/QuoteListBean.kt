/*
 * Immutable record of eleven values, including a nested QuoteListBotBean, compared by value
 * through data class equality.
 */
package com.dalbemex.zbt.bean

data class QuoteListBean(
    val bot: QuoteListBotBean,
    val duration: Long,
    val errorCode: Int,
    val id: String,
    val message: String,
    val needAppCheck: Boolean,
    val num: Int,
    val status: Int,
    val steamTradeOfferId: String,
    val steamTradeStatus: Int,
    val link : String
)
