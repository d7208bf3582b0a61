package com.dalbemex.zbt.bean

/**
 * Carries only a numeric status; its meaning depends on values interpreted elsewhere.
 */
data class IsOpenGameBean(
    val status:Int
)
