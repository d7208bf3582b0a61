/*
 * Bundles one match record: account, hero, equipment lists, outcome counts and timing strings, all
 * immutable.
 */
package com.dalbemex.zbt.bean

/**
 * Times and duration stay unparsed strings, while isWin is an Int.
 */
data class MatchListBean(
    val account: MatchAccountBean,
    val assists: Int,
    val contributionValue: Int,
    val deaths: Int,
    val duration: String,
    val endTime: String,
    val equip: List<MatchEquipBean>,
    val equipOther: List<MatchEquipOtherBean>,
    val hero: MatchHeroBean,
    val isWin: Int,
    val kills: Int,
    val level: Int,
    val matchDetailUrl: String,
    val levelMessage: String,
    val matchEndTime: String,
    val matchId: String,
    val mode: String
)
