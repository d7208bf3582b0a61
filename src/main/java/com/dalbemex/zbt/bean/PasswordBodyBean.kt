package com.dalbemex.zbt.bean

/**
 * Both the current and the new password travel together in one body; neither may be null.
 */
data class PasswordBodyBean(val oldPassword: String, val password: String)
