/*
 * Fallback user-info service that ServiceFactory returns when none is assigned, with a fixed ID.
 */
package com.dalbemex.zbt.componentbase.empty

import com.dalbemex.zbt.componentbase.service.IUserInfoService

/**
 * 空实现类
 */
class EmptyUserInfoService : IUserInfoService {
    override fun getSteamId(): String  = "76561190000000001"

}
