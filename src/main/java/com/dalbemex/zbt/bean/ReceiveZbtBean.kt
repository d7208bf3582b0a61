/*
 * Groups a String, an Int and a Double into one immutable record.
 */
package com.dalbemex.zbt.bean

data class ReceiveZbtBean(
    val contributionValue: String,
    val remainTime: Int,
    val zbtAmount: Double
)
