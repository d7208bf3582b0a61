/*
 * Holds one notification record; only status can change after it is built.
 */
package com.dalbemex.zbt.bean

data class NotificationDataBean(
    val id: String,
    val title: String,
    val url: String,
    val content: String,
    val createTime: String,
    var status: Int,
    val webview:String,
    val webviewType:Int
)
