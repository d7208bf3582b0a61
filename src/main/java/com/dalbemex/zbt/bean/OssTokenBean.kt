package com.dalbemex.zbt.bean

/**
 * Property names keep their capitalised form, so reflective JSON mapping matches keys spelled
 * exactly this way.
 */
data class OssTokenBean(val AccessKeyId: String, val AccessKeySecret: String,
                        val Bucket: String, val EndPoint: String, val Expiration: String,val SecurityToken: String)
