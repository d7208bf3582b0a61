/*
 * Wraps one read-only email string; the data class supplies equals and copy.
 */
package com.dalbemex.zbt.bean

data class BindEmailBodyBean(val email: String)
