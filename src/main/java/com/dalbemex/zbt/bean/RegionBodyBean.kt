/*
 * Wraps one non-null string property, data, as an immutable record.
 */
package com.dalbemex.zbt.bean

data class RegionBodyBean(
    val data: String
)
