/*
 * Holds optional check and user-info services; each getter returns the assigned one or, when
 * unset, a new empty implementation, so reads never yield null.
 */
package com.dalbemex.zbt.componentbase

import com.dalbemex.zbt.componentbase.empty.EmptyServiceImpl
import com.dalbemex.zbt.componentbase.empty.EmptyUserInfoService
import com.dalbemex.zbt.componentbase.service.ICheckService
import com.dalbemex.zbt.componentbase.service.IUserInfoService

/**
 * 服务获取入口，未设置实现时返回空实现
 */
object ServiceFactory {
    var checkService: ICheckService? = null
        get() = field ?: EmptyServiceImpl()

    var userInfoService : IUserInfoService? = null
        get() = field ?: EmptyUserInfoService()
}
