/*
 * Turns each HTTP request into a JSON envelope. dispatch hands the request to answer, which holds
 * the server's lock, checks a POST body's MD5 against its sign header, then tries route,
 * tradeRoute and, for GET, the stored files, before falling back to a 404. Handlers refuse a call
 * by calling fail, which throws ApiError; answer catches it and writes the error code with the
 * English or Chinese text that the language header picks. All state lives in this object's lists
 * and maps, which reset clears and seeds again. Tests take the shared instance, call reset, then
 * set up accounts and sessions through createAccount and login.
 */
package stub.api

// Stands in for the app's own API server, which can't be had here: every call of
// com.dalbemex.zbt.net.ClientApi, com.dalbemex.component.check.api.CheckClientApi,
// com.dalbemex.component.steamlogin.tradingassistant.net.CheckClientApi and TokenInterceptor's
// token refresh, answered as CustomResponse {success, errorCode, errorMsg, data} from state held
// in memory, plus an object-storage PUT/GET for the avatar upload. The setting zbt.api.url
// points the app at it (see README, "Server replacement").

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** An answer with success = false; [zh] when the call's language header asks for Chinese. */
class ApiError(val code: Int, val en: String, val zh: String) : RuntimeException(en)

class ApiServer : Dispatcher() {
    /**
     * Registering this object as the dispatcher sends every request the mock server receives back
     * through dispatch.
     */
    private val web = MockWebServer().also { it.setDispatcher(this) }
    internal val gson = GsonBuilder().disableHtmlEscaping().create()
    /**
     * Source of every hex token and id, every code and captcha digit, and the captcha noise.
     */
    internal val random = SecureRandom()

    /** Base URL, e.g. http://127.0.0.1:41234/ (what zbt.api.url is set to). */
    lateinit var url: String
        /**
         * Only start sets it, so reading url before start throws
         * UninitializedPropertyAccessException.
         */
        private set

    /** host:port of the object storage (the upload token's EndPoint); the app sends it as Host to
     *  the storage URL zbt.oss.endpoint names. */
    val ossEndpoint get() = "localhost:${web.port}"

    /** Every line the server logged, among them each code and captcha it issued. */
    val log = mutableListOf<String>()

    /** Moved forward by tests ([advance]) to let codes and tokens expire. */
    var clockOffset = 0L
    /**
     * Every expiry check compares against this value, so advancing the offset ages codes,
     * captchas, sessions and upload tokens without waiting.
     */
    fun now() = System.currentTimeMillis() + clockOffset
    /**
     * This takes the same monitor as answer, so the jump lands between two answers and never in
     * the middle of one.
     */
    @Synchronized fun advance(millis: Long) { clockOffset += millis }

    val accounts = mutableListOf<Account>()
    val sessions = mutableMapOf<String, Session>()      // by access token
    /**
     * Kept in issue order. code() takes the last match, so a newer code for the same name and type
     * replaces the older one.
     */
    val codes = mutableListOf<Code>()
    /**
     * Keyed by imgCodeId. Until reset, captchas are only marked, never removed.
     */
    val captchas = mutableMapOf<String, Captcha>()
    /**
     * Keyed by the state id that the OpenID return URL carries.
     */
    val steamStates = mutableMapOf<String, SteamState>()
    /**
     * Keyed by AccessKeyId, which putObject reads back out of the Authorization header.
     */
    val stsTokens = mutableMapOf<String, StsToken>()
    val orders = mutableListOf<Order>()
    val deliveries = mutableListOf<Delivery>()
    val messages = mutableListOf<Message>()
    val botOffers = mutableListOf<BotOffer>()
    /** What the account check reads of a Steam account, by Steam id (fields of its result). */
    val steamProfiles = mutableMapOf<String, MutableMap<String, Any?>>()
    /** Stored uploads and the server's own pictures, by path without the leading slash. */
    val files = mutableMapOf<String, ByteArray>()
    /** The app version the update check answers, the start-page ad (null = none). */
    var appVersion = mutableMapOf<String, Any?>()
    /**
     * When this is null, the ad call answers ok(null).
     */
    var ad: MutableMap<String, Any?>? = null
    /** Lets a test change an answer by path, e.g. delay it or drop the connection as a network would. */
    var network: (String, MockResponse) -> MockResponse = { _, r -> r }
    /**
     * Account ids start at 10001. reset does not rewind this counter, so ids stay unique across
     * tests in one JVM.
     */
    private var nextId = 10001L

    /** Listens on a free loopback port. */
    fun start(): ApiServer {
        // Port 0 lets the system pick a free port; the URL below is built from the port it got.
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        url = "http://127.0.0.1:${web.port}/"
        // Must come after url is set, because the seeded ad image link is built from url.
        reset()
        log("API server at $url")
        return this
    }

    fun stop() = web.shutdown()

    /** Forgets all state and the clock offset; seeds the pictures, ad and app version again. */
    @Synchronized fun reset() {
        // The log is cleared as well, so after a reset it holds only the new test's lines.
        listOf(accounts, codes, orders, deliveries, messages, botOffers, log).forEach { it.clear() }
        listOf(sessions, captchas, steamStates, stsTokens, steamProfiles, files).forEach { it.clear() }
        clockOffset = 0
        // Drops any test's network hook, so answers pass through unchanged again.
        network = { _, r -> r }
        // The start ad is 360x640. Avatars and art use the default 48x48 size.
        files["files/ad/start.png"] = Seed.png(0x724cd7, 360, 640)
        files["files/avatar/default.png"] = Seed.png(0x9aa0b4)
        files["files/hero.png"] = Seed.png(0xb0413e)
        files["files/item.png"] = Seed.png(0xe9a23b)
        appVersion = mutableMapOf("description" to "First release", "downloadUrl" to H5 + "download",
            "publishTime" to 1_700_000_000L, "versionCode" to 1, "versionName" to "1.0.0", "forcedUpdate" to 0)
        // The image link points at the seeded file, so GET on it is answered by getFile.
        ad = mutableMapOf("desc" to "ZBT", "redirectType" to 1, "uri" to H5 + "activity/start",
            "image" to fileUrl("files/ad/start.png"))
    }

    // ---- set-up and read-out for tests -------------------------------------------------------

    /** An account named by phone (with [countryCode]), e-mail (contains @) or plain user name. */
    @Synchronized fun createAccount(username: String, password: String? = null, countryCode: String? = null): Account {
        val a = Account(nextId++, username)
        // An @ wins over a country code. A name with neither stays a plain user name with no
        // e-mail or phone, and findAccount matches it by username.
        when {
            "@" in username -> a.email = username
            countryCode != null -> { a.mobile = username; a.countryCode = countryCode }
        }
        a.password = password
        a.nickname = "ZBT_" + username.substringBefore('@').takeLast(4)
        a.avatar = fileUrl("files/avatar/default.png")
        accounts += a
        return a
    }

    /** Signs [a] in as the login call does; the session's accessToken goes in the app's prefs. */
    @Synchronized fun login(a: Account): Session {
        // Both tokens start with the account id and a dot, which account() checks against the
        // session's owner. For id 10001 the access token is 10001. plus 32 hex characters. It
        // lives 2 hours; the refresh token lives 30 days.
        val s = Session(a, "${a.id}.${hex(16)}", "${a.id}.r.${hex(16)}", now() + ACCESS_TTL, now() + REFRESH_TTL)
        // Earlier sessions of the account are kept, so several sign-ins stay valid at once.
        sessions[s.accessToken] = s
        return s
    }

    /** The last code sent to [username] for [type] (2 register, 3 reset, 4..7 bind / change). */
    @Synchronized fun lastCode(username: String, type: Int): String? = code(type, username)?.code

    /**
     * Gives null for an id that was never issued.
     */
    @Synchronized fun captchaAnswer(imgCodeId: String): String? = captchas[imgCodeId]?.answer

    /**
     * Ids continue from the highest message id, starting at 1001 when there are none. The url
     * field is given the webview value as well.
     */
    @Synchronized fun addMessage(a: Account, type: Int, title: String, content: String,
                                 webview: String = "", webviewType: Int = 1): Message =
        Message((messages.maxOfOrNull { it.id } ?: 1000L) + 1, a, type, title, content, webview, webview,
            webviewType, now()).also { messages += it }

    /**
     * url ends with a slash, so path must not start with one. For example, files/hero.png gives
     * the base URL plus files/hero.png.
     */
    fun fileUrl(path: String) = url + path

    // ---- HTTP -------------------------------------------------------------------------------

    inner class Call(val request: RecordedRequest) {
        /**
         * The path has no leading slash, for example user/v1/login. It is empty when the request
         * has no URL.
         */
        val path: String = request.requestUrl?.encodedPath()?.trimStart('/') ?: ""
        /**
         * Only the exact value zh_CN selects Chinese; any other value, or no header, gives
         * English.
         */
        val zh = request.getHeader("language") == "zh_CN"
        /**
         * Reads a clone, so the body buffer stays unread for putObject's readByteArray.
         */
        val raw: String by lazy { request.body.clone().readUtf8() }
        /**
         * A body that is empty or not a JSON object becomes an empty object, so every lookup then
         * answers null instead of throwing.
         */
        val body: JsonObject by lazy {
            runCatching { gson.fromJson(raw, JsonObject::class.java) }.getOrNull() ?: JsonObject()
        }
        /**
         * The last non-empty access_token header counts, so an empty header sent beside a real one
         * is ignored.
         */
        val token: String? get() = request.headers.values("access_token").lastOrNull { it.isNotEmpty() }

        fun query(name: String): String? = request.requestUrl?.queryParameter(name)
        /**
         * A missing key and a JSON null both give null. A number comes back as its text, so int()
         * accepts both 7 and "7".
         */
        fun string(k: String): String? = body.get(k)?.takeUnless { it.isJsonNull }?.asString
        fun int(k: String): Int? = string(k)?.trim()?.toIntOrNull()
        /**
         * A blank value counts as missing and fails with 1001.
         */
        fun need(k: String): String = string(k)?.takeIf { it.isNotBlank() }
            ?: fail(1001, "Missing $k", "缺少参数 $k")

        /**
         * The account the access token names. A missing or unknown token ends the session (101);
         * an expired one of a live session answers 401, on which TokenInterceptor refreshes it.
         */
        fun account(): Account {
            val t = token ?: fail(101, "Please log in", "请先登录")
            val s = sessions[t]
            // Because fail returns Nothing, s is known to be non-null after this line. A token
            // whose id prefix is not the session owner's id is refused like an unknown token.
            if (s == null || !t.startsWith("${s.account.id}.")) fail(101, "Login has expired, please log in again", "登录已过期，请重新登录")
            // Expiry is checked only once a session is found, so a forgotten token gives 101,
            // never 401. The 401 travels as errorCode in the envelope, not as the HTTP status.
            if (now() > s.accessExpires) fail(401, "The access token has expired", "访问令牌已过期")
            // Every authenticated call records the caller's language on the account.
            s.account.language = if (zh) "zh_CN" else "en_US"
            return s.account
        }
    }

    /**
     * network runs after answer and outside the lock, so a test's delay or dropped connection does
     * not hold up other requests. It receives the path without its leading slash.
     */
    override fun dispatch(request: RecordedRequest): MockResponse = answer(request).let { network(Call(request).path, it) }

    private fun answer(request: RecordedRequest): MockResponse = synchronized(this) {
        val c = Call(request)
        log("${request.method} /${c.path}")
        try {
            // PUT skips the signature check; putObject authorises it by upload token instead.
            if (request.method == "PUT") return putObject(c)
            // The sign header must equal the lowercase hex MD5 of the raw body, compared ignoring
            // case. A missing header also fails, since null never equals the digest.
            if (request.method == "POST" && !c.request.getHeader("sign").equals(md5(c.raw.toByteArray()), true))
                fail(1009, "Bad request signature", "请求签名错误")
            // The first non-null handler wins. GET paths that no route knows are looked up as
            // stored files before the 404, which is sent without a JSON content type.
            route(c) ?: tradeRoute(c) ?: (if (request.method == "GET") getFile(c) else null)
            ?: MockResponse().setResponseCode(404).setBody(envelope(false, 404, "No such endpoint", null))
        } catch (e: ApiError) {
            // Refusals keep HTTP status 200 and carry success=false with the error code.
            json(envelope(false, e.code, if (c.zh) e.zh else e.en, null))
        }
    }

    /**
     * The Gson here is built without serializeNulls, so map entries whose value is null are left
     * out. A null data, or a null email in personInfo, drops the key instead of sending null.
     */
    private fun envelope(success: Boolean, code: Int, msg: String, data: Any?) =
        gson.toJson(mapOf("success" to success, "errorCode" to code, "errorMsg" to msg, "data" to data))

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body)
    /**
     * A success always has errorCode 0 and an empty errorMsg.
     */
    internal fun ok(data: Any?) = json(envelope(true, 0, "", data))

    /**
     * Keyed on method plus path, so a path reached with another method falls through to
     * tradeRoute. Answering null means no match.
     */
    private fun route(c: Call): MockResponse? = when ("${c.request.method} ${c.path}") {
        // ---- start, settings, static lists
        "GET steward/v1/get-start-page-ad" -> ok(ad)
        "GET steward/v1/get-steam-proxy-url" -> ok(mapOf("steamProxyUrl" to steamBase))
        "GET steward/v1/common/app/version" -> ok(appVersion)
        "GET steward/v1/h5/urls" -> ok(H5_PAGES.associate { (k, p) -> k to "$H5$p?lang=${if (c.zh) "zh_CN" else "en_US"}" })
        "GET user/common/v1/country-list" -> ok(Seed.countries.map { (n, short) ->
            mapOf("code" to n.first, "country" to if (c.zh) n.third else n.second, "shortName" to short) })

        // ---- codes
        "GET user/v1/captcha/create" -> {
            // Four random digits. A leading zero is possible, which is why the answer is kept as a
            // string.
            val answer = digits(4)
            // The id is 24 hex characters. The captcha is valid for CODE_TTL from this moment.
            val cap = Captcha(hex(12), answer, now()).also { captchas[it.id] = it }
            // Logged so that tests can read the answer from the log as well as through
            // captchaAnswer.
            log("captcha ${cap.id} = $answer")
            ok(mapOf("imgCodeId" to cap.id, "image" to Base64.getEncoder().encodeToString(Seed.captchaPng(answer, random))))
        }
        "POST user/v1/captcha/validate" -> { useCaptcha(c.string("imgCodeId"), c.string("imgVerifyCode"), spend = false); ok(null) }
        "POST user/v1/sms/send" -> sendCode(c)
        "POST user/v1/sms/validate" -> {
            // With validating=true, a code that was already checked is refused. The check time
            // then opens 10 minutes in which actions may spend the code without resending its
            // digits. A missing type becomes 0, which no code has, so the call fails with 1008.
            takeCode(c.int("type") ?: 0, c.need("username").trim(), c.need("smsVerifyCode"), validating = true).checkedAt = now()
            ok(null)
        }

        // ---- sign-up, sign-in, session
        "POST user/v1/register" -> {
            val username = c.need("username").trim()
            val cc = c.string("countryCode")?.takeIf { it.isNotEmpty() }
            val password = c.need("password")
            // This runs before the code is touched, so registering a name that is taken leaves the
            // code unspent.
            if (findAccount(username, cc) != null) used()
            // The digits must be sent again here. Marking the code spent stops it from registering
            // a second account.
            takeCode(2, username, c.need("smsVerifyCode")).spent = true
            val a = createAccount(username, password, cc)
            // Every new account starts with one unread type-2 message.
            addMessage(a, 2, "Welcome to ZBT", "Your account ${a.id} is ready.")
            ok(loginBean(login(a)))
        }
        "POST user/v1/login" -> {
            // The lookup has no country code, so a bare phone number matches the first account
            // with that number under any country code.
            val a = findAccount(c.need("username")) ?: noAccount()
            // An account without a password, such as one made by WeChat or Steam sign-in, cannot
            // log in with a password.
            if (a.password == null || a.password != c.string("password")) fail(1003, "Wrong password", "密码错误")
            ok(loginBean(login(a)))
        }
        "POST user/v1/wx/login" -> {
            // access_token only has to be present. The openid alone picks the account, or creates
            // one on first sign-in.
            val openid = c.need("openid").also { c.need("access_token") }
            ok(loginBean(login(accounts.firstOrNull { it.weChatOpenId == openid }
                ?: createAccount("wx_$openid").also { it.weChatOpenId = openid })))
        }
        "POST user/v1/twitter/login" -> {
            val token = c.need("oauth_token").also { c.need("accessTokenSecret") }
            // A new Twitter account is named after the first 8 characters of the token. Later
            // sign-ins find it by the full token.
            ok(loginBean(login(accounts.firstOrNull { it.twitterToken == token }
                ?: createAccount("tw_${token.take(8)}").also { it.twitterToken = token })))
        }
        "GET user/v1/steam/login" -> ok(steamUrl("login", null))
        "GET user/v1/steam/bind" -> ok(steamUrl("bind", c.account()))
        "GET user/v1/steam/login/return" -> {
            // Passing null requires a state that was started by the sign-in call, not by a bind.
            val steamId = steamReturn(c, null)
            ok(loginBean(login(accounts.firstOrNull { it.steamId == steamId }
                ?: createAccount("steam_$steamId").also { it.steamId = steamId })))
        }
        "GET user/v1/steam/bind/return" -> {
            val me = c.account()
            val steamId = steamReturn(c, me)
            // Fails only when a different account holds the Steam id; binding the same id to the
            // caller again passes.
            if (accounts.any { it.steamId == steamId && it !== me })
                fail(1002, "This Steam account is bound to another account", "该Steam账号已绑定其他账号")
            me.steamId = steamId
            ok(null)
        }
        "GET user/v1/username/check" -> {
            // Reads the query parameter, not the body. Unset fields come back as empty strings.
            val a = findAccount(c.query("username")) ?: noAccount()
            ok(mapOf("countryCode" to (a.countryCode ?: ""), "email" to (a.email ?: ""), "mobile" to (a.mobile ?: "")))
        }
        "POST user/v1/password/reset" -> {
            val username = c.need("username").trim()
            val a = findAccount(username) ?: noAccount()
            val password = c.need("password")
            // Null digits mean the type-3 code must have passed sms/validate within the last 10
            // minutes.
            takeCode(3, username, null).spent = true
            a.password = password
            ok(null)
        }
        "GET user/refreshToken" -> {
            // The refresh token comes in the query. Its session is replaced below, so the old
            // access token stops working at once.
            val old = sessions.values.firstOrNull { it.refreshToken == c.query("refreshToken") }
            if (old == null || now() > old.refreshExpires) fail(101, "Login has expired, please log in again", "登录已过期，请重新登录")
            sessions.remove(old.accessToken)
            val s = login(old.account)
            // Lifetimes are given in seconds: 7200 for access and 2592000 for refresh.
            ok(mapOf("access_token" to s.accessToken, "access_token_expire" to ACCESS_TTL / 1000,
                "refresh_token" to s.refreshToken, "refresh_token_expire" to REFRESH_TTL / 1000))
        }
        "GET user/v1/logout" -> { c.account(); sessions.remove(c.token); ok(null) }

        // ---- profile and settings
        "GET user/v1/info" -> ok(personInfo(c.account()))
        "POST user/v1/info/update-nickname" -> { c.account().nickname = c.need("nickname").trim(); ok(null) }
        "POST user/v1/info/update-avatar" -> { c.account().avatar = c.need("avatar"); ok(null) }
        "GET user/v1/oss/token" -> {
            // Called only for its check, so only a signed-in caller gets an upload key.
            c.account()
            // The key is valid for one hour. Its id is STS. followed by 16 hex characters.
            val t = StsToken("STS." + hex(8), hex(16), hex(24), now() + 3_600_000L).also { stsTokens[it.keyId] = it }
            // Expiration is formatted in UTC with a literal Z, whatever the JVM's time zone.
            val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            // The EndPoint is this server's host and port, so the upload comes back here as a PUT.
            ok(mapOf("AccessKeyId" to t.keyId, "AccessKeySecret" to t.secret, "Bucket" to BUCKET,
                "EndPoint" to ossEndpoint, "Expiration" to iso.format(Date(t.expires)), "SecurityToken" to t.securityToken))
        }
        "POST user/v1/password/set" -> {
            val me = c.account()
            // Only accounts without a password, such as those made by social sign-in, may set one
            // here.
            if (me.password != null) fail(1011, "A password is already set", "已设置过密码")
            me.password = c.need("password")
            ok(null)
        }
        "POST user/v1/password/update" -> {
            val me = c.account()
            // An account with no password always fails here with 1003.
            if (me.password == null || me.password != c.string("oldPassword")) fail(1003, "Wrong old password", "原密码错误")
            me.password = c.need("password")
            ok(null)
        }
        "POST user/v1/bind-mobile" -> {
            val me = c.account()
            val mobile = c.need("mobile").trim()
            val cc = c.string("countryCode")
            // Binding a number that the caller already owns is allowed; a number owned by another
            // account gives 1002.
            if (findAccount(mobile, cc).let { it != null && it !== me }) used()
            // a new phone needs its own code (type 4); replacing one also the old phone's (type 5)
            listOfNotNull(takeCode(4, mobile, null), me.mobile?.let { takeCode(5, it, null) }).forEach { it.spent = true }
            me.mobile = mobile
            // The country code is stored as sent, which may be null.
            me.countryCode = cc
            ok(null)
        }
        "POST user/v1/bind-email" -> {
            val me = c.account()
            val email = c.need("email").trim()
            if (findAccount(email).let { it != null && it !== me }) used()
            // replacing an e-mail needs the bound phone's or the old e-mail's code (type 7) too
            val old = me.email?.let { e -> listOfNotNull(me.mobile, e).firstOrNull { code(7, it)?.checkedAt ?: 0L > 0 } ?: e }
            // Both codes are spent only after both checks pass, so a failure leaves each code
            // usable.
            listOfNotNull(takeCode(6, email, null), old?.let { takeCode(7, it, null) }).forEach { it.spent = true }
            me.email = email
            ok(null)
        }
        "POST user/v1/update-steam-trade-url" -> {
            val me = c.account()
            val link = c.need("steamTradeUrl").trim()
            // Needs tradeoffer/new, an optional slash, then ?partner=<digits>&token=<word
            // characters or dashes>. Anything else fails with 1001.
            val partner = Regex("tradeoffer/new/?\\?partner=(\\d+)&token=[\\w-]+").find(link)?.groupValues?.get(1)
                ?: fail(1001, "This is not a Steam trade link", "不是有效的Steam交易链接")
            // The partner number plus STEAM64 gives the 64-bit Steam id; for example, partner=1
            // gives 76561197960265729. Without a bound Steam id, any well-formed link is accepted.
            if (me.steamId != null && partner.toLong() + STEAM64 != me.steamId!!.toLong())
                fail(1001, "This trade link belongs to another Steam account", "该交易链接不属于已绑定的Steam账号")
            me.steamTradeUrl = link
            ok(null)
        }
        "POST user/v1/country-code/update" -> {
            // The region comes in the body field named data.
            val region = c.need("data")
            if (region != "CN" && region != "OTHER") fail(1001, "Unknown region", "未知地区")
            c.account().region = region
            ok(null)
        }
        "POST user/v1/app/client/save" -> { c.account().clientIds += c.need("clientId"); ok(null) }

        // ---- check-in, ZBT, messages
        "POST user/v1/task/signin" -> {
            val me = c.account()
            if (c.int("sign") != 1) fail(1001, "Missing sign", "缺少参数 sign")
            // Days are counted in UTC from the epoch, by whole division of now().
            val today = now() / DAY
            // A second check-in on the same day changes nothing and answers isSign 0 with today's
            // figures.
            val signs = me.lastSignDay != today
            if (signs) {
                // Checking in on the day after the last one extends the streak; any gap restarts
                // it at 1.
                me.signDays = if (me.lastSignDay == today - 1) me.signDays + 1 else 1
                me.lastSignDay = today
                // The reward is 10 per streak day, capped at 70 from day 7. Days 1, 2 and 3 give
                // 10, 20 and 30.
                me.todayContribution = 10 * minOf(me.signDays, 7)
                me.contribution += me.todayContribution
                // Contribution becomes ZBT at 100 to 1, rounded to cents. A reward of 30 adds
                // 0.30.
                me.uncollectedZbt = cents(me.uncollectedZbt + me.todayContribution / 100.0)
            }
            // isSign 1: this call checked in; 0: already checked in today
            ok(mapOf("contribution" to me.todayContribution, "date" to me.signDays, "isSign" to if (signs) 1 else 0))
        }
        "GET user/v1/zbt/unReceiveZbtAmount" -> {
            val me = c.account()
            // contributionValue is sent as a string and is nonzero only after a check-in today.
            // remainTime is the number of seconds to the next UTC midnight; at 23:00 UTC it is
            // 3600.
            ok(mapOf("contributionValue" to (if (me.lastSignDay == now() / DAY) me.todayContribution else 0).toString(),
                "remainTime" to (DAY - now() % DAY) / 1000, "zbtAmount" to me.uncollectedZbt))
        }
        "POST user/v1/zbt/receive" -> {
            val me = c.account()
            val amount = c.string("amount")?.toDoubleOrNull()
            if (amount == null || amount <= 0 || me.uncollectedZbt <= 0) fail(1011, "No ZBT to receive", "没有可领取的ZBT")
            // The app must send exactly the pending amount, within 1e-9. A check-in between its
            // read and this call therefore forces a refresh.
            if (Math.abs(amount - me.uncollectedZbt) > 1e-9) fail(1011, "The amount has changed, please refresh", "待领取数量已变化，请刷新")
            // The whole pending amount moves into the wallet and the pending amount drops to zero.
            me.walletAmount = cents(me.walletAmount + me.uncollectedZbt)
            me.uncollectedZbt = 0.0
            ok(null)
        }
        "GET user/v1/message/list" -> {
            val me = c.account()
            val type = c.query("type")?.toIntOrNull() ?: fail(1001, "Missing type", "缺少参数 type")
            // lastId pages backwards: only ids below it are listed. A missing, invalid or zero
            // lastId starts from the newest message.
            val before = c.query("lastId")?.toLongOrNull()?.takeIf { it > 0 } ?: Long.MAX_VALUE
            val mine = messages.filter { it.account === me }
            fun unread(t: Int) = mine.count { it.type == t && !it.read }
            // Newest first. pageSize is clamped to 1..50 and defaults to 10, so pageSize=100 gives
            // at most 50.
            val page = mine.filter { it.type == type && it.id < before }.sortedByDescending { it.id }
                .take(c.query("pageSize")?.toIntOrNull()?.coerceIn(1, 50) ?: 10)
            // The unread counts cover all of the caller's messages, not just this page. In the
            // list, status 1 means unread and 2 means read.
            ok(mapOf("systemCount" to unread(2), "tradeCount" to unread(3), "infoCount" to unread(4),
                "list" to page.map { mapOf("id" to it.id.toString(), "title" to it.title, "url" to it.url,
                    "content" to it.content, "createTime" to date(it.createTime), "status" to if (it.read) 2 else 1,
                    "webview" to it.webview, "webviewType" to it.webviewType) }))
        }
        "POST user/v1/message/read" -> {
            // Only the caller's own messages match, with ids compared as text. An unknown id gives
            // 1010.
            val me = c.account()
            (messages.firstOrNull { it.account === me && it.id.toString() == c.string("messageId") } ?: notFound()).read = true
            ok(null)
        }
        else -> null
    }

    // ---- codes and captchas -----------------------------------------------------------------

    internal fun code(type: Int, username: String) = codes.lastOrNull { it.type == type && it.username == username }

    /** Sends a 6-digit code; a second one for the same name and purpose within 10 minutes needs a captcha. */
    private fun sendCode(c: Call): MockResponse {
        val username = c.need("username").trim()
        // A missing or non-numeric type is null and falls to the else branch below.
        val type = c.int("type")
        val cc = c.string("countryCode")?.takeIf { it.isNotEmpty() }
        val owner = findAccount(username, cc)
        // The type decides the rule for the name. Type 2 needs it free, type 3 needs it taken,
        // types 4 and 6 need it free or the caller's own, and types 5 and 7 need the caller's
        // bound phone or e-mail. Types 4 to 7 also need a login.
        when (type) {
            2 -> if (owner != null) used()
            3 -> if (owner == null) noAccount()
            4, 6 -> c.account().let { if (owner != null && owner !== it) used() }
            // E-mails compare ignoring case; phone numbers must match exactly.
            5, 7 -> c.account().let { if (username != it.mobile && !username.equals(it.email, true))
                fail(1001, "This is not the phone or e-mail of the account", "不是账号绑定的手机号或邮箱") }
            else -> fail(1001, "Unknown code type", "未知验证码类型")
        }
        val imgId = c.string("imgCodeId")
        // A captcha sent with both fields is spent whether or not it was needed. Without one, a
        // repeat send within 10 minutes of the last code for the same name and type gives error
        // 10.
        if (!imgId.isNullOrEmpty() && !c.string("imgVerifyCode").isNullOrEmpty()) useCaptcha(imgId, c.string("imgVerifyCode"), spend = true)
        else if (code(type, username)?.let { now() - it.issuedAt < 2 * CODE_TTL } == true)
            fail(10, "Please enter the picture code", "请输入图形验证码")
        // Appending the new code makes code() find it, so older codes for the same pair stop
        // counting.
        val code = Code(username, type, digits(6), now()).also { codes += it }
        // Phones are logged as + country code and number. E-mails, and names sent without a
        // country code, are logged as sent.
        log("code ${code.code} sent to ${if ("@" in username || cc == null) username else "+$cc $username"} (type $type)")
        return ok(null)
    }

    /** A captcha answers once: validate marks it passed, an sms request spends it, a wrong answer burns it. */
    private fun useCaptcha(id: String?, answer: String?, spend: Boolean) {
        val cap = captchas[id ?: ""]
        // validate (spend=false) refuses a captcha that already passed, while an sms send may
        // spend a passed one. Every captcha expires 5 minutes after issue.
        if (cap == null || cap.used || (!spend && cap.passed) || now() - cap.issuedAt > CODE_TTL)
            fail(10, "The picture code has expired, tap it for a new one", "图形验证码已失效，请点击刷新")
        // A wrong answer burns the captcha, so the next try needs a new picture.
        if (cap.answer != answer?.trim()) { cap.used = true; fail(10, "Wrong picture code", "图形验证码错误") }
        if (spend) cap.used = true else cap.passed = true
    }

    /**
     * The code for [type] and [username]. [given] digits are compared; with none, the code must
     * have been checked through sms/validate before. Codes live 5 minutes, a checked one 10 more.
     */
    internal fun takeCode(type: Int, username: String, given: String?, validating: Boolean = false): Code {
        val code = code(type, username) ?: fail(1008, "Please get a verification code first", "请先获取验证码")
        // A spent code is refused. sms/validate also refuses a code it has already checked.
        if (code.spent || (validating && code.checkedAt > 0)) fail(1007, "This verification code has been used", "验证码已使用")
        if (given != null && given.trim() != code.code) fail(1005, "Wrong verification code", "验证码错误")
        // With no digits sent, only a code that was checked earlier can be taken.
        if (given == null && code.checkedAt == 0L) fail(1008, "Please verify the code first", "请先验证验证码")
        // An unchecked code lasts 5 minutes from issue; a checked one lasts 10 minutes from its
        // check. For example, a code issued at 0 and checked at 4 min stays good until 14 min.
        if (now() > if (code.checkedAt > 0) code.checkedAt + 2 * CODE_TTL else code.issuedAt + CODE_TTL)
            fail(1006, "The verification code has expired", "验证码已过期")
        return code
    }

    // ---- accounts -----------------------------------------------------------------------------

    /** By e-mail, phone (bare or with its country code), or the user name it signed up with. */
    fun findAccount(name: String?, countryCode: String? = null): Account? {
        // A null or blank name finds nothing.
        val n = name?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Spaces and a leading + are stripped, so +86 138 0000 0000 becomes 8613800000000.
        val digits = n.replace(" ", "").removePrefix("+")
        // Matches the e-mail ignoring case, the user name only for accounts without a phone, or
        // the phone bare or prefixed with its country code. For example, mobile 13800000000 under
        // code 86 matches both 13800000000 and +86 13800000000. countryCode narrows the phone
        // match only when both it and the account's code are set.
        return accounts.firstOrNull { a ->
            a.email.equals(n, true) || (a.mobile == null && a.username.equals(n, true)) ||
                a.mobile != null && (countryCode == null || a.countryCode.isNullOrEmpty() || countryCode == a.countryCode) &&
                (a.mobile == n || digits == a.countryCode + a.mobile)
        }
    }

    /**
     * Lifetimes are in seconds. userId is a number here but a string in personInfo.
     */
    private fun loginBean(s: Session) = mapOf("accessToken" to s.accessToken, "accessTokenExpire" to ACCESS_TTL / 1000,
        "avatar" to s.account.avatar, "refreshToken" to s.refreshToken, "refreshTokenExpire" to REFRESH_TTL / 1000,
        "userId" to s.account.id, "nickname" to s.account.nickname)

    /**
     * steamId is sent as an empty string when no Steam account is bound. hasPassword is 1 once a
     * password is set, and countryCodeFlag is 1 once a region is chosen.
     */
    private fun personInfo(a: Account) = mapOf("avatar" to a.avatar, "email" to a.email, "mobile" to a.mobile,
        "nickname" to a.nickname, "steamId" to (a.steamId ?: ""), "steamTradeUrl" to a.steamTradeUrl, "userId" to a.id.toString(),
        "countryCode" to a.countryCode, "uncollectedZbt" to a.uncollectedZbt, "walletAmount" to a.walletAmount,
        "hasUnPublicGame" to gameStatus(a), "hasPassword" to if (a.password != null) 1 else 0,
        "countryCodeFlag" to if (a.region != null) 1 else 0)

    /** 1 when the account's Dota 2 matches can be read (a Steam account is bound), else 0. */
    internal fun gameStatus(a: Account) = if (a.steamId != null) 1 else 0

    // ---- Steam sign-in (OpenID: the web page returns to <url>user/v1/steam/{login|bind}/return) ---

    internal val steamBase get() = (System.getProperty("zbt.steam.url") ?: "https://steamcommunity.com").trimEnd('/')

    private fun steamUrl(kind: String, bind: Account?): Map<String, String> {
        // The state records which account is binding; it is null for a plain sign-in.
        val st = SteamState(hex(12), bind, now()).also { steamStates[it.id] = it }
        val select = "http://specs.openid.net/auth/2.0/identifier_select"
        // return_to carries the state id back to steamReturn. Every value is URL-encoded when the
        // query is joined below.
        val q = listOf("openid.ns" to "http://specs.openid.net/auth/2.0", "openid.mode" to "checkid_setup",
            "openid.return_to" to "${url}user/v1/steam/$kind/return?state=${st.id}", "openid.realm" to url,
            "openid.identity" to select, "openid.claimed_id" to select)
        return mapOf("url" to "$steamBase/openid/login?" + q.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" })
    }

    private fun steamReturn(c: Call, bind: Account?): String {
        val st = steamStates[c.query("state") ?: ""]
        // The state must be unused, at most 10 minutes old, and started by the same account object
        // (null for sign-in). A bind state therefore cannot finish a sign-in, and one account
        // cannot finish another's bind.
        if (st == null || st.used || st.bind !== bind || now() - st.issuedAt > 2 * CODE_TTL)
            fail(1008, "The Steam sign-in has expired, please try again", "Steam登录已失效，请重试")
        if (c.query("openid.mode") != "id_res") fail(1001, "Steam sign-in was cancelled", "Steam登录已取消")
        // The claimed id must end in /openid/id/ followed by 17 digits; those digits are taken as
        // the Steam id.
        val id = Regex("/openid/id/(\\d{17})$").find(c.query("openid.claimed_id") ?: "")?.groupValues?.get(1)
            ?: fail(1001, "Steam did not name an account", "Steam未返回账号")
        // The state is marked used only after every check passes, so a cancelled return leaves it
        // usable until it expires.
        st.used = true
        return id
    }

    // ---- object storage (the avatar upload) -----------------------------------------------------

    /** PUT /<key> (or /<bucket>/<key>) with an upload token's key: stores the bytes. */
    private fun putObject(c: Call): MockResponse {
        val key = storageKey(c)
        // Expects Authorization in the form OSS <keyId>:<signature>. Only the key id is read.
        val keyId = c.request.getHeader("Authorization")?.removePrefix("OSS ")?.substringBefore(':')
        val t = stsTokens[keyId ?: ""]
        // The key must be known and unexpired, and the x-oss-security-token header must match the
        // token's SecurityToken.
        if (t == null || now() > t.expires || c.request.getHeader("x-oss-security-token") != t.securityToken)
            return MockResponse().setResponseCode(403).setHeader("Content-Type", "application/xml").setBody(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>AccessDenied</Code><Message>Invalid or expired " +
                    "security token</Message><RequestId>${hex(12)}</RequestId><HostId>$ossEndpoint</HostId></Error>")
        val bytes = c.request.body.readByteArray()
        files[key] = bytes
        log("stored ${bytes.size} bytes at $key")
        // The ETag is the body's MD5 in uppercase hex, wrapped in quotes.
        return MockResponse().setHeader("ETag", "\"${md5(bytes).uppercase()}\"").setHeader("x-oss-request-id", hex(12))
    }

    private fun getFile(c: Call): MockResponse? = files[storageKey(c)]?.let {
        // Any path not ending in .png is served as image/jpeg.
        MockResponse().setHeader("Content-Type", if (c.path.endsWith(".png")) "image/png" else "image/jpeg").setBody(Buffer().write(it))
    }

    /**
     * Both /<key> and /zbt-avatar/<key> reach the same stored file.
     */
    private fun storageKey(c: Call) = c.path.removePrefix("$BUCKET/")

    // ---- small helpers ----------------------------------------------------------------------------

    @Synchronized fun log(line: String) { log += line; println("[stub.api] $line") }
    /**
     * n random bytes give 2n lowercase hex characters.
     */
    internal fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    /**
     * Any digit may come first, including 0, so codes always keep n characters.
     */
    internal fun digits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }
    /**
     * Formatted in the JVM's default time zone.
     */
    internal fun date(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))
    private fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }

    companion object {
        const val ACCESS_TTL = 2 * 3_600_000L
        const val REFRESH_TTL = 30 * 24 * 3_600_000L
        const val CODE_TTL = 5 * 60_000L
        const val DAY = 24 * 3_600_000L
        /**
         * Added to the 32-bit partner number of a trade link to get a 64-bit Steam id.
         */
        const val STEAM64 = 76561197960265728L
        const val BUCKET = "zbt-avatar"
        const val H5 = "http://h5.service.example/"
        private val H5_PAGES = listOf("moreCvUrl" to "cv/more", "zbtAndCvUrl" to "cv/zbt", "zbtSendUrl" to "zbt/send",
            "protocolUrl" to "agreement/register", "secretUrl" to "agreement/secret", "apiKeyHelpUrl" to "help/api-key",
            "accountApiKeyUrl" to "help/account-api-key", "accountHoldUrl" to "help/account-hold",
            "accountTradeUrl" to "help/account-trade", "openMatchUrl" to "help/open-match",
            "sendItemRuleUrl" to "help/send-item-rule", "steamOpenUrl" to "help/steam-open",
            "offerFailedUrl" to "help/offer-failed", "steamTimeUrl" to "help/steam-time")

        private var shared: ApiServer? = null

        /**
         * The test JVM's server, started on first use; each call names it in zbt.api.url and
         * zbt.oss.endpoint again
         * (RetrofitHelper reads the setting once per process, TokenInterceptor on each refresh).
         * Tests call [reset] before setting up their state.
         */
        @JvmStatic @Synchronized fun shared(): ApiServer = (shared ?: ApiServer().start().also { shared = it }).also {
            // Set again on every call, in case a test changed or cleared the property.
            System.setProperty("zbt.api.url", it.url)
            // The storage endpoint is the same server as the API.
            System.setProperty("zbt.oss.endpoint", it.url)
        }

        /** The start command: serves until stopped and prints the base URL. */
        @JvmStatic fun main(args: Array<String>) {
            ApiServer().start()
            // Joining its own thread never returns, so the process keeps serving until it is
            // killed.
            Thread.currentThread().join()
        }
    }
}

/**
 * Returns Nothing, so it can follow ?: and lets the compiler treat the checked value as non-null
 * after an if that calls it.
 */
internal fun fail(code: Int, en: String, zh: String): Nothing = throw ApiError(code, en, zh)
/**
 * Code 1002 is shared by names already registered or bound elsewhere.
 */
internal fun used(): Nothing = fail(1002, "This account is already in use", "该账号已被使用")
internal fun noAccount(): Nothing = fail(1004, "This account does not exist", "账号不存在")
/**
 * Code 1010 is used for a message id the caller does not own or that does not exist.
 */
internal fun notFound(): Nothing = fail(1010, "Not found", "未找到")
/** An amount of money as a server keeps it: in cents, so two decimals. */
internal fun cents(amount: Double) = Math.round(amount * 100) / 100.0
