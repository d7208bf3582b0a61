/*
 * Three non-null integer counters for selling, successful and waiting-shipping trades.
 */
package com.dalbemex.zbt.bean

data class HomeTradeManagerBean(
    val sellingCount:Int,
    val successfulCount:Int,
    val waitingShipping:Int
)
