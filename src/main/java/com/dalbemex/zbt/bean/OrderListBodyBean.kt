/*
 * Carries paging, status and type filters plus currency for an order-list request.
 */
package com.dalbemex.zbt.bean

data class OrderListBodyBean(val appid: Int, val currencyType: Int,
                             val page: Int, val pageSize: Int, val status: Int, val type: Int)
