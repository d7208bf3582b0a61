/*
 * Pairs the optional trade-manager and trade-helper sections; readers must null-check each.
 */
package com.dalbemex.zbt.bean

data class HomeShopOverviewBean(
    val tradeManager:HomeTradeManagerBean?,
    val tradeHelper:HomeTradeHelperBean?
)
