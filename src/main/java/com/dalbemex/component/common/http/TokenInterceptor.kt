package com.dalbemex.component.common.http

import android.content.Context
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.error.Errors
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets

class TokenInterceptor : Interceptor {
    // read on each call: the client outlives an Application (each test case has its own)
    val helper get() = PrefsHelper(BaseApplication.app.getSharedPreferences(ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE))

    /**
     * Reads the body as JSON shaped like CustomResponse; an empty or non-JSON body is passed on
     * unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val responseBody = response!!.body()
        val source = responseBody!!.source()
        // Buffering fully lets the body be read here from a clone while leaving it unconsumed for
        // the caller.
        source!!.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
        val buffer = source.buffer()
        var charset = StandardCharsets.UTF_8
        val contentType = responseBody.contentType()
        if (contentType != null) {
            charset = contentType.charset(StandardCharsets.UTF_8)
        }
        // 获取返回的数据
        val bodyString = buffer.clone().readString(charset)
        val parsedBody = try {
            Gson().fromJson(bodyString, CustomResponse::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        if (HttpURLConnection.HTTP_UNAUTHORIZED == parsedBody?.errorCode) {
            // Serializes refreshes so concurrent 401s trigger only one token refresh.
            synchronized(this) {
                val storedToken = helper.mToken
                // Reads the token this request was sent with, to compare against the stored one.
                // (ApiRequestInterceptor sets it on the network request)
                val sentToken = response.networkResponse()?.request()?.headers()?.get("access_token")
                val builder = chain.request().newBuilder()
                // The stored token differs from the one sent, so another call has already refreshed it
                if (storedToken != sentToken) {
                    // addHeader appends, so the request may carry both the old and the new
                    // access_token.
                    builder.addHeader("access_token", storedToken)
                    response.close()
                    return chain.proceed(builder.build())
                }
                val token = getNewToken()
                // An empty token falls through and returns the original 401 response.
                if (token.isNotEmpty()) {
                    builder.addHeader("access_token", token)
                    response.close()
                    return chain.proceed(builder.build())
                }
            }
        }
        return response
    }

    private fun getNewToken(): String {
        val url = System.getProperty("zbt.api.url", "https://api.host.example/") + "user/refreshToken?refreshToken=" + helper.mRefreshToken
        // Uses a bare client, so the refresh request skips this interceptor and cannot recurse.
        val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
        val type = object : TypeToken<CustomResponse<RefreshTokenBean>>() {

        }.type
        val bean = Gson().fromJson<CustomResponse<RefreshTokenBean>>(response!!.body()!!.string(), type)
        if (bean.errorCode == 0) {
            helper.mToken = bean.data?.accessToken ?: ""
            helper.mRefreshToken = bean.data?.refreshToken ?: ""
            return helper.mToken
        } else {
            // Any non-zero errorCode ends the session; the exception propagates out of intercept
            // to the caller.
            throw Errors.TokenErrorException("登录已过期，请重新登录...")
        }
    }
}
