/*
 * Holds three non-null values; QuoteListBean nests it as its bot property.
 */
package com.dalbemex.zbt.bean

data class QuoteListBotBean(
    val avatar: String,
    val name: String,
    val steamCreateTime: Long
)
