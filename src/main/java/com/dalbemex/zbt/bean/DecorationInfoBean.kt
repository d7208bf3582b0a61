/*
 * Pairs a description string with nested DecorationInfoHeroBean and DecorationInfoItemBean
 * objects, none nullable.
 */
package com.dalbemex.zbt.bean

data class DecorationInfoBean(
    val description: String,
    val hero: DecorationInfoHeroBean,
    val item: DecorationInfoItemBean
)
