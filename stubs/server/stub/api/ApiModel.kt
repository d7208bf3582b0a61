package stub.api

// Stands in for the app's API server (see ApiServer.kt): the state it keeps and its small seeded
// lists (countries, Dota 2 items, match modes and matches). All times are server-clock millis;
// the app is given seconds.

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** One user: signed up by phone (with country code), e-mail, Steam, WeChat or Twitter. */
class Account(val id: Long, var username: String) {
    var countryCode: String? = null
    var mobile: String? = null
    var email: String? = null
    var password: String? = null            // as the app sends it; null = none set yet
    var nickname = ""
    var avatar = ""
    var steamId: String? = null
    var steamTradeUrl: String? = null
    var region: String? = null              // "CN" / "OTHER" once chosen
    var language = "en_US"                  // the language header of its last call
    var weChatOpenId: String? = null
    var twitterToken: String? = null
    var signDays = 0                        // check-ins in a row
    var lastSignDay = -1L
    var todayContribution = 0
    var contribution = 0
    var uncollectedZbt = 0.0                // ZBT to receive
    var walletAmount = 0.0                  // ZBT received
    val clientIds = mutableSetOf<String>()
    var bot: Bot? = null
    var checkStarted = 0L                   // account check under way since
    var lastCheck: Map<String, Any?>? = null
}

class Session(val account: Account, val accessToken: String, val refreshToken: String,
              val accessExpires: Long, val refreshExpires: Long)

/** An sms / e-mail code issued for one account name and purpose (the app's type 2..7). */
class Code(val username: String, val type: Int, val code: String, val issuedAt: Long) {
    var checkedAt = 0L                      // set once by user/v1/sms/validate
    var spent = false                       // set by the action it allowed (register, reset, bind)
}

class Captcha(val id: String, val answer: String, val issuedAt: Long) {
    var passed = false                      // answered right through user/v1/captcha/validate
    var used = false                        // spent by an sms request or a wrong answer
}

/** A Steam sign-in (or bind) started by the app; the OpenID return URL names it. */
class SteamState(val id: String, val bind: Account?, val issuedAt: Long) { var used = false }

/** An upload key handed out by user/v1/oss/token. */
class StsToken(val keyId: String, val secret: String, val securityToken: String, val expires: Long)

class Item(val itemId: String, val classid: String, val instanceid: String, val name: String,
           val zhName: String, val heroEn: String, val heroZh: String, val slot: String,
           val rarity: String, val rarityColor: String, val price: Double)

/** A sale of one item; status 0 on sale, 1 waiting for delivery, 7 being delivered, 3 done. */
class Order(val id: String, val orderNo: String, val seller: Account, val buyerUserId: String,
            val item: Item, val price: Double, var status: Int, val createTime: Long)

/** The trade offer that delivers orders; status 0 sending, 1 waiting for the user, 3 done, 4 failed. */
class Delivery(val id: String, val account: Account, val orders: List<Order>, val createTime: Long) {
    var status = 0
    var errorCode = 0
    var message = ""
    var steamTradeOfferId = ""
}

class Message(val id: Long, val account: Account, val type: Int, val title: String, val content: String,
              val url: String, val webview: String, val webviewType: Int, val createTime: Long) {
    var read = false
}

/** The trading assistant's Steam account; sharedSecret (from the maf file) makes its guard codes. */
class Bot(val steamId: Long, val name: String, val sharedSecret: String?, val apiKey: String,
          val tradeUrl: String) {
    var status = 1
    var statusMessage = "Running"
}

/** A Steam trade offer the assistant holds: type 1 received, 2 sent; Steam's state 2 active,
 *  3 accepted, 7 declined, 6 closed. */
class BotOffer(val id: String, val account: Account, val type: Int, val partnerName: String,
               val partnerAvatar: String, val received: List<Item>, val sent: List<Item>, val time: Long) {
    var status = 2
}

internal object Seed {
    val countries = listOf(
        Triple("86", "China", "中国") to "CN", Triple("852", "Hong Kong", "中国香港") to "HK",
        Triple("886", "Taiwan", "中国台湾") to "TW", Triple("1", "United States", "美国") to "US",
        Triple("44", "United Kingdom", "英国") to "GB", Triple("49", "Germany", "德国") to "DE",
        Triple("7", "Russia", "俄罗斯") to "RU", Triple("81", "Japan", "日本") to "JP",
        Triple("82", "Korea", "韩国") to "KR", Triple("65", "Singapore", "新加坡") to "SG")

    val items = listOf(
        Item("3101", "230713470", "0", "Dragonclaw Hook", "龙爪钩", "Pudge", "帕吉", "weapon", "Immortal", "#b28a33", 420.0),
        Item("3102", "57939770", "0", "Manifold Paradox", "摇摆之刃", "Phantom Assassin", "幻影刺客", "weapon", "Arcana", "#ade55c", 36.5),
        Item("3103", "2305413745", "253033", "Fiery Soul of the Slayer", "炽魂", "Lina", "莉娜", "persona", "Arcana", "#ade55c", 28.8),
        Item("3104", "3050420921", "0", "Golden Basher Blades", "金色碎颅锤", "Faceless Void", "虚空假面", "weapon", "Mythical", "#8847ff", 7.2))

    val modes = listOf(Triple(1, "All Pick", "全英雄选择"), Triple(2, "Captains Mode", "队长模式"),
        Triple(22, "Ranked All Pick", "天梯全英雄选择"), Triple(23, "Turbo", "加速模式"))

    /** Hero, kills/deaths/assists, minutes, won, MVP level (1 winner, 2 loser, 0 none), mode index. */
    val matches = listOf(
        "Pudge 12/3/15 41 1 1 2", "Lina 8/6/11 37 0 2 2", "Phantom Assassin 15/2/7 29 1 1 3",
        "Faceless Void 4/9/6 52 0 0 0", "Pudge 9/4/20 44 1 0 2", "Lina 11/5/9 33 1 1 1",
        "Phantom Assassin 3/8/4 26 0 0 3", "Faceless Void 7/7/13 48 1 0 2", "Pudge 6/10/12 39 0 2 0",
        "Lina 14/3/10 31 1 1 2", "Phantom Assassin 10/5/8 35 1 0 1", "Faceless Void 5/6/18 45 0 0 2")
    const val MATCH_BASE_TIME = 1_700_000_000L
    val heroZh = mapOf("Pudge" to "帕吉", "Lina" to "莉娜", "Phantom Assassin" to "幻影刺客", "Faceless Void" to "虚空假面")

    /** A plain picture, as the server's file store answers for the ad, avatars and item art. */
    fun png(rgb: Int, w: Int = 48, h: Int = 48): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until h) img.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    // 5x7 digits, one 5-bit row each, for the captcha pictures
    private val glyphs = listOf("0e11131519110e", "040c040404040e", "0e11010204081f", "1f02040201110e",
        "02060a121f0202", "1f101e0101110e", "0608101e11110e", "1f010204080808", "0e11110e11110e",
        "0e11110f01020c")

    /** The captcha picture: the answer's digits drawn 4x large with some noise. */
    fun captchaPng(answer: String, noise: java.util.Random): ByteArray {
        val s = 4
        val img = BufferedImage(answer.length * 7 * s + 2 * s, 11 * s, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until img.width) for (y in 0 until img.height)
            img.setRGB(x, y, if (noise.nextInt(9) == 0) 0xb0b0c0 else 0xf4f4f8)
        answer.forEachIndexed { i, ch ->
            val rows = glyphs[ch - '0']
            for (r in 0 until 7) {
                val bits = rows.substring(r * 2, r * 2 + 2).toInt(16)
                for (c in 0 until 5) if (bits and (0x10 shr c) != 0)
                    for (dx in 0 until s) for (dy in 0 until s)
                        img.setRGB(s + (i * 7 + c) * s + dx, 2 * s + r * s + dy, 0x3a2e8c)
            }
        }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
