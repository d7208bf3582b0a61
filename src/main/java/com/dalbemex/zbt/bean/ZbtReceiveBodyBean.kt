/*
 * Wraps a single amount, kept as a String rather than a numeric type.
 */
package com.dalbemex.zbt.bean

data class ZbtReceiveBodyBean(
    val amount: String
)
