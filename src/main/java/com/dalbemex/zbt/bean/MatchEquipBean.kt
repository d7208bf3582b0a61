/*
 * One equipment item: id, name, image, cost kept as text, and an integer sort field.
 */
package com.dalbemex.zbt.bean

data class MatchEquipBean(
    val cost: String,
    val id: String,
    val image: String,
    val itemSort: Int,
    val name: String
)
