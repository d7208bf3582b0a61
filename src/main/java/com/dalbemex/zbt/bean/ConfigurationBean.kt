/*
 * Holds one non-null, read-only proxy URL string named steamProxyUrl.
 */
package com.dalbemex.zbt.bean

data class ConfigurationBean(
    val steamProxyUrl: String
)
