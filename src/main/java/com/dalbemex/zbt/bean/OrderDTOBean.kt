/*
 * Holds one order as a flat record: ids and timestamps as strings, price and pay as doubles, and
 * integer type and status codes, all fixed once built.
 */
package com.dalbemex.zbt.bean

data class OrderDTOBean(
    val appid:Int,
    val assetId:String,
    val buyerUserId:String,
    val classid:String,
    val contextId:String,
    val createTime:String,
    val currency:String,
    val currencyType:Int,
    val expiredTime:String,
    val id:String,
    val orderNo:String,
    val instanceid:String,
    val itemId:String,
    val pay:Double,
    val price:Double,
    val sellerUserId:String,
    val type:Int,
    val updateTime:String,
    val wear:String,
    val status:Int
)
