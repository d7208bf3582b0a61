package com.dalbemex.component.common.util

import java.io.IOException
import java.io.InputStream

object FileUtils {

    /**
     * Reads the stream to its end and closes it; null when reading fails.
     */
    fun is2Bytes(input: InputStream): ByteArray? =
        try {
            input.use { it.readBytes() }
        } catch (e: IOException) {
            // use has already closed the stream here; callers only see null and must check for it.
            e.printStackTrace()
            null
        }
}
