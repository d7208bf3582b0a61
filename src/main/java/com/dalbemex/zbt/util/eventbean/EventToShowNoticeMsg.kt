/*
 * Mutable data holder carrying three integer counts together as one value: system, trade and news.
 */
package com.dalbemex.zbt.util.eventbean

data class EventToShowNoticeMsg(var systemNum: Int, var tradeNum: Int, var newsNum: Int)
