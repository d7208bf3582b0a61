package com.dalbemex.zbt.bean

/**
 * Plain holder; all three fields are non-null strings.
 */
data class DecorationInfoHeroBean(
    val enName: String,
    val imageUrl: String,
    val zhName: String
)
