/*
 * Fallback check service that ServiceFactory returns when none is assigned.
 */
package com.dalbemex.zbt.componentbase.empty

import com.dalbemex.zbt.componentbase.service.ICheckService

/**
 * 空实现类
 */
class EmptyServiceImpl : ICheckService {
    override fun isEnable() = "asd"
}
