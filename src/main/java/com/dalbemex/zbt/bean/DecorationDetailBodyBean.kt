/*
 * Read-only holder of an item's identifiers and language; appid is the only Int field.
 */
package com.dalbemex.zbt.bean

data class DecorationDetailBodyBean(
    val appid: Int,
    val classid: String,
    val instanceid: String,
    val itemId: String,
    val language: String
)
