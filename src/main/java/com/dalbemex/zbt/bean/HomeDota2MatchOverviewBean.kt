/*
 * Immutable match summary for one hero; every field is required except rankSegmentUrl, which
 * callers must null-check.
 */
package com.dalbemex.zbt.bean

data class HomeDota2MatchOverviewBean(
    val comment: String,
    val heroAvatar: String,
    val heroName: String,
    val kda: String,
    val level: Int,
    val winRate: Double,
    val winningStreak: Int,
    val mvps: Int,
    val leaderboardRank: Int,
    val ranStars: Int,
    val rankSegment: String,
    val rankSegmentUrl: String?
)
