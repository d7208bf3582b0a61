/*
 * Minimal user summary with an avatar string and nickname, both non-null.
 */
package com.dalbemex.zbt.bean

data class HomeUserOverviewBean(
    val avatar:String,
    val nickname:String
)
