/*
 * Immutable data class with ten required fields describing a bot, plus top-level Int status
 * constants.
 */
package com.dalbemex.component.steamlogin.tradingassistant.bean

data class BotInfoBean(
    val avatar: String,
    val name: String,
    val status: Int,
    val statusMessage: String,
    val steamId: Long,
    val tokenCode: String,
    val tokenTimeout: Int,
    val tradeUrl: String,
    val type: Int,
    val waitDay: Int  // 等待天数
)

/**
 * Only this code is positive; the others run from -1 down to -7 with no gaps.
 */
const val STATUS_NORMAL = 1
const val STATUS_LOCK = -1
const val STATUS_STOP = -2
const val STATUS_PAUSE = -3
const val STATUS_UN_TRANS = -4
const val STATUS_UN_SAVE = -5

const val STATUS_USED = -6
const val STATUS_UN_5 = -7
