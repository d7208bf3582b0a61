package com.dalbemex.zbt.bean

/**
 * The type is spelled Ben, and other classes refer to it by that exact name.
 */
data class DecorationInfoHeroBen(
    val enName: String,
    val imageUrl: String,
    val zhName: String
)
