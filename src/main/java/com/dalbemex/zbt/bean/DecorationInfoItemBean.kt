package com.dalbemex.zbt.bean

/**
 * 饰品信息条目
 */
data class DecorationInfoItemBean(
    val appid: Int,
    val classid: String,
    val exterior: DecorationInfoAttributesBean?,
    val hero: DecorationInfoAttributesBean?,
    val imageUrl: String,
    val imageUrlMiddle: String,
    val imageUrlSmall: String,
    val instanceid: String,
    val itemId: String,
    val manual: DecorationInfoAttributesBean?,
    val marketHashName: String,
    val name: String,
    val price: Double,
    val quality: DecorationInfoAttributesBean?,
    val rarity: DecorationInfoAttributesBean?,
    val slot: DecorationInfoAttributesBean?,
    val steamPrice: Double,
    val type: DecorationInfoAttributesBean?,
    val viewLink: String,
    val wear: String
)
