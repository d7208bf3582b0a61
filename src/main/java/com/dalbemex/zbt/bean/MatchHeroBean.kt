/*
 * Holds a hero's image string and name as one immutable value.
 */
package com.dalbemex.zbt.bean

data class MatchHeroBean(
    val image: String,
    val name: String
)
