package com.dalbemex.zbt.bean

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys keep their capitalised form; SerializedName maps them to the camelCase properties.
 */
data class OssTokenBean(@SerializedName("AccessKeyId") val accessKeyId: String, @SerializedName("AccessKeySecret") val accessKeySecret: String,
                        @SerializedName("Bucket") val bucket: String, @SerializedName("EndPoint") val endPoint: String,
                        @SerializedName("Expiration") val expiration: String, @SerializedName("SecurityToken") val securityToken: String)
