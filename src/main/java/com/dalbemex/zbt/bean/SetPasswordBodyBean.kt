package com.dalbemex.zbt.bean

/**
 * Request body carrying only the new password; the property name is its serialized key.
 */
data class SetPasswordBodyBean(
    val password: String
)
