package com.dalbemex.zbt.bean

/**
 * Carries only a numeric status; OpenGameActivity treats 1 as open and any other value as not
 * open yet.
 */
data class IsOpenGameBean(
    val status:Int
)
