/*
 * Wraps one read-only avatar string; the data class supplies equals and copy.
 */
package com.dalbemex.zbt.bean

data class AvatarBodyBean(val avatar: String)
