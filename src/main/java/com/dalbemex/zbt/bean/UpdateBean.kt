/*
 * Holds version code and name, description, download URL, publish time and an integer
 * forcedUpdate.
 */
package com.dalbemex.zbt.bean

data class UpdateBean(
    val description: String,
    val downloadUrl: String,
    val publishTime: Long,
    val versionCode: Int,
    val versionName: String,
    val forcedUpdate:Int
)
