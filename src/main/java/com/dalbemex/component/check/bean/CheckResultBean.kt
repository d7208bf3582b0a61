/*
 * Holds the status query's result; every field except the non-null Double gameTime is nullable, so
 * callers must null-check those fields before use.
 */
package com.dalbemex.component.check.bean

data class CheckResultBean(
    val apiKeyStatus: Int?,
    val avalibleTime: Int?,
    val avatar: String?,
    val checkTime: Int?,
    val createTime: Int?,
    val errorCode: Int?,
    val id: Long?,
    val isChecking: Int?,
    val isHanging: Int?,
    val isPublic: Int?,
    val isTradeable: Int?,
    val nickName: String?,
    val steamId: Long?,
    val steamRegisterTime: Int?,//注册时间
    val tokenStatus: Int?,
    val updateTime: Int?,
    val userId: Long?,
    val hasBot:Int?,
    val friendsCount:Int?,
    val gameTime:Double
)
