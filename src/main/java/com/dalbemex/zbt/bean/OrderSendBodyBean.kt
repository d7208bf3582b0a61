package com.dalbemex.zbt.bean

// { "orderId" : "goods order id"}
data class OrderSendBodyBean(val orderId: String)
