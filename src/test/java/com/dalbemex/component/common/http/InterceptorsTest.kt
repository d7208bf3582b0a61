/*
 * Runs real OkHttp calls through ApiRequestInterceptor and TokenInterceptor against a
 * MockWebServer and inspects what reaches the server. Requests must carry session headers from
 * PrefsHelper, and POST bodies must be signed with their MD5. Non-JSON bodies come back untouched.
 * An errorCode of 401 inside a body leads to a token refresh at the URL held in the zbt.api.url
 * property, followed by a repeat of the request with the new token.
 */
package com.dalbemex.component.common.http

import android.content.Context
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.util.error.Errors
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class InterceptorsTest {
    private val server = MockWebServer()
    private lateinit var prefs: PrefsHelper

    // the interceptors as RetrofitHelper installs them
    private val client by lazy {
        // TokenInterceptor is added as an application interceptor and ApiRequestInterceptor as a
        // network one, so under OkHttp's rules the header and sign step sees each request as it
        // actually goes out.
        OkHttpClient.Builder()
            .addNetworkInterceptor(ApiRequestInterceptor())
            .addInterceptor(TokenInterceptor())
            .build()
    }

    @Before
    fun setUp() {
        // Set first because the PrefsHelper on the next line is built from it.
        BaseApplication.app = RuntimeEnvironment.getApplication()
        prefs = PrefsHelper(BaseApplication.app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE))
        // Every test starts with token "old" and device "device-1", the values the header checks
        // compare against.
        prefs.mToken = "old"
        prefs.mDeviceId = "device-1"
        server.start()
        // The server must be started before url() is called. The property then points the refresh
        // call at this server.
        System.setProperty("zbt.api.url", server.url("/").toString())
    }

    @After
    fun tearDown() {
        // Cleared so that a later test does not send requests to this stopped server.
        System.clearProperty("zbt.api.url")
        server.shutdown()
    }

    /**
     * The default reply is a successful body with errorCode 0.
     */
    private fun ok(body: String = """{"errorCode":0,"success":true}""") = MockResponse().setBody(body)

    @Test
    fun postIsSignedWithTheMd5OfItsBodyAndCarriesTheSession() {
        prefs.mLanguage = "CN"
        server.enqueue(ok())
        val json = """{"username":"13800000000","password":"a12345678"}"""
        client.newCall(
            Request.Builder().url(server.url("/user/login"))
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()
        ).execute().close()

        val sent = server.takeRequest()
        assertEquals("POST", sent.method)
        assertEquals(json, sent.body.readUtf8())
        // Lowercase hex of the MD5 over the exact body bytes, two digits per byte through %02x, so
        // a sign computed over any other serialization would not match.
        val md5 = MessageDigest.getInstance("MD5").digest(json.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(md5, sent.getHeader("sign"))
        assertEquals("old", sent.getHeader("access_token"))
        assertEquals("device-1", sent.getHeader("device_id"))
        // The stored language "CN" goes out as zh_CN; the GET test shows "US" going out as en_US.
        assertEquals("zh_CN", sent.getHeader("language"))
        assertEquals("1", sent.getHeader("platform"))
        assertEquals("2", sent.getHeader("device"))
    }

    @Test
    fun getCarriesTheSessionWithoutSign() {
        prefs.mLanguage = "US"
        server.enqueue(ok())
        client.newCall(Request.Builder().url(server.url("/user/info")).build()).execute().close()

        val sent = server.takeRequest()
        assertEquals("GET", sent.method)
        // A GET has no body, and no sign header is added.
        assertNull(sent.getHeader("sign"))
        assertEquals("old", sent.getHeader("access_token"))
        assertEquals("en_US", sent.getHeader("language"))
    }

    @Test
    fun otherMethodsKeepTheirMethodAndBody() {
        server.enqueue(ok())
        // A PUT must not be turned into another method or lose its body.
        client.newCall(Request.Builder().url(server.url("/user/v1/item"))
            .put(RequestBody.create(MediaType.parse("application/json"), "{}")).build()).execute().close()

        val sent = server.takeRequest()
        assertEquals("PUT", sent.method)
        assertEquals("{}", sent.body.readUtf8())
    }

    @Test
    fun aBodyThatIsNotJsonIsPassedOn() {
        // Replies are served in queue order: the loop's first call gets the 502 HTML page and the
        // second gets the empty 204.
        server.enqueue(MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>"))
        server.enqueue(MockResponse().setResponseCode(204))
        for (body in listOf("<html>Bad gateway</html>", ""))
            assertEquals(body, client.newCall(Request.Builder().url(server.url("/user/info")).build()).execute().body()!!.string())
    }

    @Test
    fun unauthorizedRefreshesTheTokenOnceAndRepeatsTheRequest() {
        prefs.mRefreshToken = "r1"
        // The 401 sits inside the JSON body of an HTTP 200 reply. The three queued replies serve
        // the original call, the refresh and the repeat, in that order.
        server.enqueue(ok("""{"errorCode":401,"errorMsg":"expired","success":false}"""))
        server.enqueue(ok("""{"errorCode":0,"data":{"access_token":"new","access_token_expire":7200,"refresh_token":"r2","refresh_token_expire":86400}}"""))
        server.enqueue(ok("""{"errorCode":0,"errorMsg":"fine","success":true}"""))

        val body = client.newCall(Request.Builder().url(server.url("/user/info")).build()).execute().body()!!.string()

        assertEquals("""{"errorCode":0,"errorMsg":"fine","success":true}""", body)
        // takeRequest returns requests in arrival order, matching the three replies.
        assertEquals("old", server.takeRequest().getHeader("access_token"))
        // The refresh sends the stored refresh token r1 as a query parameter.
        assertEquals("/user/refreshToken?refreshToken=r1", server.takeRequest().path)
        assertEquals("new", server.takeRequest().getHeader("access_token"))
        // Both new tokens from the refresh reply are saved to preferences.
        assertEquals("new", prefs.mToken)
        assertEquals("r2", prefs.mRefreshToken)
    }

    @Test
    fun refusedRefreshEndsTheSessionWithATokenError() {
        server.enqueue(ok("""{"errorCode":401,"errorMsg":"expired","success":false}"""))
        // A refresh reply with errorCode 1 makes execute throw TokenErrorException instead of
        // returning a response.
        server.enqueue(ok("""{"errorCode":1,"errorMsg":"refresh token expired"}"""))

        assertThrows(Errors.TokenErrorException::class.java) {
            client.newCall(Request.Builder().url(server.url("/user/info")).build()).execute()
        }
    }
}
