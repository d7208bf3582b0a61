package com.dalbemex.component.common.util

import java.security.MessageDigest

/**
 * Every call gets its own MessageDigest, so concurrent callers share no digest state.
 */
object EncryptUtils {

    /**
     * MD5 of the UTF-8 bytes as upper-case hex.
     */
    fun encryptMD5ToString(data: String): String =
        MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02X", it) }
}
