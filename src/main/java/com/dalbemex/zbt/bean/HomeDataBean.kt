/*
 * Groups five overview sections into one immutable value.
 */
package com.dalbemex.zbt.bean

/**
 * Each section is nullable, so callers must handle any being absent.
 */
data class HomeDataBean(
    val accountOverview: HomeAccountOverviewBean?,
    val dota2matchOverview: HomeDota2MatchOverviewBean?,
    val shopOverview: HomeShopOverviewBean?,
    val userOverview: HomeUserOverviewBean?,
    val taskOverview: HomeTaskOverviewBean?
)
