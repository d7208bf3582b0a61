/*
 * Contract for a check service whose single query returns a string.
 */
package com.dalbemex.zbt.componentbase.service

/**
 * 检测接口
 */
interface ICheckService {
    fun isEnable(): String
}
