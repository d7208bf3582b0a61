/*
 * Task entry holding description text, an integer redirectType and a uri string.
 */
package com.dalbemex.zbt.bean

data class HomeTaskOverviewBean(
    val desc:String,
    val redirectType:Int,
    val uri:String
)
