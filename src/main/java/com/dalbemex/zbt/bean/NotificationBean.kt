/*
 * Three Int counts sit beside an entry list; nothing ties them to its size.
 */
package com.dalbemex.zbt.bean

data class NotificationBean(
    val systemCount: Int,
    val tradeCount: Int,
    val infoCount: Int,
    val list: List<NotificationDataBean>
)
