package com.dalbemex.component.common.http

import com.dalbemex.component.common.ZbtConst
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Process-wide singleton; every service from getServer shares one OkHttpClient and one Retrofit,
 * so the connection pool and interceptors are shared too.
 */
class RetrofitHelper private constructor() {

    companion object {
        val instance: RetrofitHelper
            get() = Holder.INSTANCE

        // also called as getInstance()
        @JvmName("instance")
        fun getInstance() = instance
    }

    /**
     * The holder object is initialized on first access to instance, giving lazy, thread-safe
     * creation without explicit locking.
     */
    private object Holder {
        val INSTANCE = RetrofitHelper()
    }

    private val httpLoggingInterceptor: HttpLoggingInterceptor by lazy {
        HttpLoggingInterceptor().apply {

            // BODY level buffers and logs full request and response bodies, including headers such
            // as access_token, so it is on only in a debug build.
            level = if (ZbtConst.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }

    }
    private val factory: GsonConverterFactory by lazy {
        val gson = GsonBuilder()
                .create()
        GsonConverterFactory.create(gson)
    }
    private val client: OkHttpClient by lazy {
        // The logging and header interceptors run once per network attempt and see the final
        // request headers; the token interceptor wraps the whole call, retry included.
        OkHttpClient().newBuilder()
                .retryOnConnectionFailure(false)
                .addNetworkInterceptor(httpLoggingInterceptor)
                .addNetworkInterceptor(ApiRequestInterceptor())
                .addInterceptor(TokenInterceptor())
                .readTimeout(3, TimeUnit.MINUTES)
                .connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .build()
    }
    private val mRetrofit: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(System.getProperty("zbt.api.url", "https://api.host.example/"))
                .client(client)
                .addConverterFactory(factory)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }


    /**
     * Each call builds a new proxy; the underlying client is reused.
     */
    fun <T> getServer(service: Class<T>): T {
        return mRetrofit.create(service)
    }


}
