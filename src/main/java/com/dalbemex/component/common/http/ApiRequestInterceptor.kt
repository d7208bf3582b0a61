/*
 * Adds the shared headers to every outgoing request: access token, device id and language read
 * from preferences, plus fixed platform and device values. For POST requests it first reads the
 * whole body into a buffer and sends the lowercase MD5 hex of that text as the sign header, then
 * rebuilds the request with the same body.
 */
package com.dalbemex.component.common.http

import android.content.Context

import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.EncryptUtils
import com.dalbemex.component.common.util.LocaleUtils

import java.nio.charset.Charset

import okhttp3.Interceptor
import okhttp3.Response

import okio.Buffer

class ApiRequestInterceptor : Interceptor {
    // read on each call: the client outlives an Application (each test case has its own)
    private val helper: PrefsHelper
        get() = PrefsHelper(BaseApplication.app.getSharedPreferences(ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE))

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()

        // Only POST bodies are signed; other methods keep their method and body unchanged and get
        // no sign header.
        val headerRequest = if (request.method() == "POST") {
            val requestBody = request.body()
            val buffer = Buffer()
            requestBody?.writeTo(buffer)
            val charset =
                Charset.forName("UTF-8")
            val contentType = requestBody?.contentType()
            // Decodes with the charset named in the content type, falling back to UTF-8 when there
            // is no content type or it names none.
            val content = buffer.readString(if (contentType != null) contentType.charset(charset) else charset)
            val sign = EncryptUtils.encryptMD5ToString(content).toLowerCase()
            // header() replaces any value already set, so a caller's Content-Type or language is
            // overwritten here.
            requestBuilder.header("Content-Type", "application/json")
                .header("sign", sign)
                .header("access_token", helper.mToken)
                .header("platform", NetConst.PLATFORM)
                .header("device", NetConst.DEVICE)
                .header("device_id", helper.mDeviceId)
                .header("Connection", "close")
                .header("language", if (helper.mLanguage == LocaleUtils.CHINESE) NetConst.LANGUAGE_CHINESE else NetConst.LANGUAGE_ENGLISH)
                .post(requestBody)
                .build()
        } else {
            requestBuilder.header("Content-Type", "application/json")
                .header("access_token", helper.mToken)
                .header("platform", NetConst.PLATFORM)
                .header("device", NetConst.DEVICE)
                .header("device_id", helper.mDeviceId)
                .header("Connection", "close")
                .header("language", if (helper.mLanguage == LocaleUtils.CHINESE) NetConst.LANGUAGE_CHINESE else NetConst.LANGUAGE_ENGLISH)
                .method(request.method(), request.body())
                .build()
        }
        return chain.proceed(headerRequest)
    }
}
