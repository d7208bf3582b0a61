/*
 * Pairs a numeric game mode with its English and Chinese names.
 */
package com.dalbemex.zbt.bean

data class MatchModeBean(
    val enName: String,
    val gameMode: Int,
    val zhName: String
)
