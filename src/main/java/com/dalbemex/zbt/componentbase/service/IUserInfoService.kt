/*
 * Contract for a user-info service that supplies a Steam ID string.
 */
package com.dalbemex.zbt.componentbase.service

/**
 * 用户信息服务接口
 */
interface IUserInfoService {
    fun getSteamId(): String
}
