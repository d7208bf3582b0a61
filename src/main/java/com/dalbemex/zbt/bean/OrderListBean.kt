/*
 * Pairs an order record with a DecorationInfoItemBean; the mutable check flag starts false.
 */
package com.dalbemex.zbt.bean

data class OrderListBean(
    val orderDTO: OrderDTOBean, val steamItemDTO: DecorationInfoItemBean, var check: Boolean = false
)
