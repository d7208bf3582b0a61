/*
 * Pairs a non-null password and username as one immutable, value-compared record.
 */
package com.dalbemex.zbt.bean

data class ResetPasswordBodyBean(
    val password: String,
    val username: String,
)
