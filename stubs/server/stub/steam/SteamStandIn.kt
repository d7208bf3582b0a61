/*
 * Stands in for Steam (steamcommunity.com, api.steampowered.com, help.steampowered.com), a game platform
 * and sign-in service that can't be had here. A plain server on this machine that answers the requests the
 * app's Steam client makes (bot.*, tradingassistant/net/SteamCommon.kt): the sessionid cookie, the RSA key
 * and login with its captcha / e-mail / two-factor replies, the phone ajax calls, AddAuthenticator,
 * FinalizeAddAuthenticator, QueryTime, the trade-hold help page and GetNotificationCounts. It checks
 * nothing it need not. shared() starts it once and sets zbt.steam.url to it; the Steam classes read that
 * setting when they load, so start it first. Tests set what the next answers are.
 */
package stub.steam

import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.math.BigInteger
import java.net.InetAddress
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import java.util.Base64
import java.util.LinkedList
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher

class SteamStandIn private constructor() : Dispatcher() {

    enum class Login { CAPTCHA, EMAIL, TWO_FACTOR, OK }

    private val server = MockWebServer()
    private val random = SecureRandom()
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
    val url: String

    /** What the next logins are answered, in turn; with none left a login succeeds. */
    val loginReplies = LinkedList<Login>()
    /** The password of the last login, decrypted with the account's RSA key. */
    var lastPassword: String? = null
    /** The account every login signs in to. */
    val steamId = 76561190000000000L + random.nextInt(1_000_000_000)
    /** The account name and access token of the last successful login. */
    var accountName: String? = null
    var oauthToken: String? = null
    /** The SMS code the last phone number or authenticator call sent. */
    var smsCode: String? = null
    /** How many times FinalizeAddAuthenticator answers "want more" (status 88) before it succeeds. */
    var finalizeWantMore = 0
    /** The trade-hold page: null shows no hold, N a hold of N days; emptyTradePage sends no page at all. */
    var tradeHoldDays: Int? = null
    var emptyTradePage = false
    /** Every request, in order. */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        server.setDispatcher(this)
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${server.port}"
        System.setProperty("zbt.steam.url", url)
        println("Steam stand-in at $url")
    }

    @Synchronized
    fun reset() {
        loginReplies.clear()
        lastPassword = null
        accountName = null
        oauthToken = null
        smsCode = null
        finalizeWantMore = 0
        tradeHoldDays = null
        emptyTradePage = false
        requests.clear()
    }

    /** The form fields (or query) of a request. */
    fun form(request: RecordedRequest): Map<String, List<String?>> {
        val body = request.body.clone().readUtf8()
        val fields = if (body.isEmpty()) request.requestUrl else HttpUrl.get("http://form/?$body")
        return fields.queryParameterNames().associateWith { fields.queryParameterValues(it) }
    }

    fun last(path: String): RecordedRequest = requests.last { it.requestUrl.encodedPath() == path }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val form = form(request).mapValues { it.value.firstOrNull() ?: "" }
        val reply = when (request.requestUrl.encodedPath()) {
            "/login/getrsakey" -> rsaKey()
            "/login/dologin" -> login(form)
            "/steamguard/phoneajax" -> phoneAjax(form)
            "/ITwoFactorService/AddAuthenticator/v0001" -> addAuthenticator()
            "/ITwoFactorService/FinalizeAddAuthenticator/v0001" -> finalizeAuthenticator(form)
            "/ITwoFactorService/QueryTime/v0001" ->
                json("""{"response":{"server_time":"${now() + CLOCK_AHEAD}","skew_tolerance_seconds":"60"}}""")
            "/zh-cn/wizard/HelpWhyCantITrade" -> tradeHelpPage()
            "/actions/GetNotificationCounts" -> json("""{"notifications":{"1":0,"4":0}}""")
            "/mobilelogin", "/login" -> MockResponse().setBody("<html><body>Sign in</body></html>")
            else -> MockResponse().setResponseCode(404)
        }
        // Steam hands a browser its sessionid with the first reply.
        if (request.getHeader("Cookie")?.contains("sessionid=") != true) {
            reply.addHeader("Set-Cookie", "sessionid=${hex(12)}; Path=/")
        }
        return reply
    }

    private fun rsaKey(): MockResponse {
        val key = keys.public as RSAPublicKey
        return json("""{"success":true,"publickey_mod":"${key.modulus.toString(16)}",""" +
                """"publickey_exp":"${key.publicExponent.toString(16)}","timestamp":"${now()}000","token_gid":"${hex(8)}"}""")
    }

    private fun login(form: Map<String, String>): MockResponse {
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, keys.private)
        lastPassword = String(cipher.doFinal(Base64.getDecoder().decode(form["password"])), Charsets.UTF_8)
        return when (loginReplies.poll() ?: Login.OK) {
            Login.CAPTCHA -> json("""{"success":false,"message":"Please verify your humanity.",""" +
                    """"captcha_needed":true,"captcha_gid":"${BigInteger(60, random)}"}""")
            Login.EMAIL -> json("""{"success":false,"message":"","captcha_needed":false,"emailauth_needed":true,""" +
                    """"emaildomain":"mail.example","emailsteamid":"$steamId"}""")
            Login.TWO_FACTOR -> json("""{"success":false,"message":"","requires_twofactor":true}""")
            Login.OK -> {
                accountName = form["username"]
                oauthToken = hex(16)
                val oauth = """{"steamid":"$steamId","account_name":"$accountName","oauth_token":"$oauthToken",""" +
                        """"wgtoken":"${hex(20)}","wgtoken_secure":"${hex(20)}","webcookie":"${hex(20)}"}"""
                json("""{"success":true,"requires_twofactor":false,"login_complete":true,""" +
                        """"oauth":"${oauth.replace("\"", "\\\"")}"}""")
            }
        }
    }

    private fun phoneAjax(form: Map<String, String>): MockResponse = when (form["op"]) {
        "add_phone_number" -> {
            sendSms()
            json("""{"success":true}""")
        }
        "check_sms_code" -> json("""{"success":${form["arg"] == smsCode}}""")
        else -> json("""{"success":false}""")
    }

    private fun addAuthenticator(): MockResponse {
        sendSms()
        return json("""{"response":{"shared_secret":"${secret()}","serial_number":"${BigInteger(60, random)}",""" +
                """"revocation_code":"R${10000 + random.nextInt(90000)}","uri":"otpauth://totp/Steam:$accountName?issuer=Steam",""" +
                """"server_time":"${now()}","account_name":"$accountName","token_gid":"${hex(8)}",""" +
                """"identity_secret":"${secret()}","secret_1":"${secret()}","status":1}}""")
    }

    private fun finalizeAuthenticator(form: Map<String, String>): MockResponse = when {
        form["activation_code"] != smsCode -> json("""{"response":{"status":89,"success":false}}""")
        finalizeWantMore > 0 -> {
            finalizeWantMore--
            json("""{"response":{"status":88,"server_time":"${now()}","want_more":true,"success":true}}""")
        }
        else -> json("""{"response":{"status":2,"server_time":"${now()}","want_more":false,"success":true}}""")
    }

    private fun tradeHelpPage(): MockResponse = MockResponse().setBody(
        when {
            emptyTradePage -> ""
            tradeHoldDays == null -> "<html><body><div>您的帐户可以使用交易功能。</div></body></html>"
            else -> "<html><body><div>当前无法使用交易功能</div><div>此限制将于 $tradeHoldDays 天后解除。</div></body></html>"
        }
    )

    private fun sendSms() {
        smsCode = (10000 + random.nextInt(90000)).toString()
        println("Steam stand-in: SMS code $smsCode")
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    private fun now() = System.currentTimeMillis() / 1000

    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun secret() = Base64.getEncoder().encodeToString(ByteArray(20).also { random.nextBytes(it) })

    companion object {
        /** Seconds Steam's clock runs ahead of this machine's (QueryTime). */
        const val CLOCK_AHEAD = 150L

        private var instance: SteamStandIn? = null

        @JvmStatic
        @Synchronized
        fun shared(): SteamStandIn = instance ?: SteamStandIn().also { instance = it }
    }
}
