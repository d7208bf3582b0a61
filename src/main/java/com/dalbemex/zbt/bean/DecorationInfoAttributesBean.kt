/*
 * Read-only group of four non-null strings: category name, color, internal name and name.
 */
package com.dalbemex.zbt.bean

data class DecorationInfoAttributesBean(
    val categoryName: String,
    val color: String,
    val internalName: String,
    val name: String
)
