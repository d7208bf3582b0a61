package com.dalbemex.zbt.bean

/**
 * Holds a single non-null Int sign; what its values mean is not defined in this class.
 */
data class CheckInBodyBean(
    val sign: Int
)
