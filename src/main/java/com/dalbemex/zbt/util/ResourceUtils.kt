/*
 * Reads an asset file from the application into a string.
 */
package com.dalbemex.zbt.util

import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.util.FileUtils
import java.io.IOException
import java.io.InputStream

fun readAssets2String(filePath: String): String? {
    val input: InputStream = try {
        BaseApplication.app.assets.open(filePath)
    } catch (e: IOException) {
        e.printStackTrace()
        return null
    }
    // A failed open or byte read yields null; the bytes decode as UTF-8, Kotlin's default for
    // String(ByteArray).
    val bytes = FileUtils.is2Bytes(input)?:return null
    return String(bytes)
}
