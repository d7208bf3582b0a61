/*
 * Carries one account's status fields as an immutable value; flags are Int, and times and ids are
 * Long.
 */
package com.dalbemex.zbt.bean

/**
 * Every field is non-null, so each must be given at construction.
 */
data class HomeAccountOverviewBean(
    val apiKeyStatus: Int,
    val avalibleTime: Long,
    val avatar: String,
    val checkTime: Long,
    val createTime: Long,
    val errorCode: Int,
    val friendsCount: Int,
    val gameTime: Long,
    val hasBot: Int,
    val id: Long,
    val isChecking: Int,
    val isHanging: Int,
    val isPublic: Int,
    val isTradeable: Int,
    val nickName: String,
    val score: Int,
    val steamId: Long,
    val steamRegisterTime: Long,
    val tokenStatus: Int,
    val updateTime: Long,
    val userId: Long
)
