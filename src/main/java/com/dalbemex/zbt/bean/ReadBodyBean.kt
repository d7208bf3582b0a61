/*
 * Wraps a single non-null messageId string as an immutable value object.
 */
package com.dalbemex.zbt.bean

data class ReadBodyBean(
    val messageId: String
)
