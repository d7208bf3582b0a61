/*
 * Wraps a single nickname string in its own immutable value.
 */
package com.dalbemex.zbt.bean

data class NicknameBodyBean(
    val nickname: String
)
