/*
 * Same fields as MatchEquipBean, except that itemSort here is a code for the kind of item.
 */
package com.dalbemex.zbt.bean

data class MatchEquipOtherBean(
    val cost: String,
    val id: String,
    val image: String,
    val itemSort: Int,//普通：0，装备：1，贴纸：2，召唤：3
    val name: String//贴纸名称
)
