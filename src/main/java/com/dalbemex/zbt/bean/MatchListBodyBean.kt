/*
 * Packs three Int fields into one immutable value; nothing here validates their ranges.
 */
package com.dalbemex.zbt.bean

data class MatchListBodyBean(
    /**
     * 页数
     */
    val page: Int,
    /**
     * 每页条数
     */
    val limit: Int,
    /**
     * 返回需要的比赛类型
     */
    val mode: Int
)
