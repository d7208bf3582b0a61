package com.dalbemex.zbt.bean

/**
 * Body of the check-in request: a single non-null Int sign, which the home screen always sends
 * as 1.
 */
data class CheckInBodyBean(
    val sign: Int
)
