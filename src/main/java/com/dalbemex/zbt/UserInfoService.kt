/*
 * Serves getSteamId from the id currently stored in UserInfoUtil.
 */
package com.dalbemex.zbt

import com.dalbemex.zbt.componentbase.service.IUserInfoService

class UserInfoService: IUserInfoService{
    override fun getSteamId(): String = UserInfoUtil.userId
}
