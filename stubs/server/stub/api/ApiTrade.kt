/*
 * Serves the trade, order, match, account-check and assistant requests from in-memory state on
 * ApiServer. tradeRoute matches "METHOD path" and returns null for any other route. The set-up
 * helpers change that same state, such as the orders, deliveries and bot offers, under
 * synchronized(this). Delivery offers do not change on a timer: they move on only when a track
 * request reads them or a test calls completeDelivery or failDelivery. Match rows, items and hero
 * names all come from Seed, not from Steam.
 */
package stub.api

// Stands in for the app's API server (see ApiServer.kt): home overview, orders and their delivery
// offers, item details, Dota 2 matches, the account check and the trading assistant's bot and offers.

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.nio.ByteBuffer
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

// ---- set-up for tests ----------------------------------------------------------------------------

/** A sale by [seller] of the seeded item [itemId]; status 0 on sale, 1 waiting for delivery, 3 done. */
fun ApiServer.addOrder(seller: Account, itemId: String = Seed.items[0].itemId, status: Int = 1): Order = synchronized(this) {
    val item = Seed.items.first { it.itemId == itemId }
    val n = orders.size + 1
    Order("O$n${hex(3)}", "ZBT%08d".format(n), seller, "2${digits(5)}", item, item.price, status, now()).also { orders += it }
}

/** A Steam trade offer the assistant holds for [a]: type 1 received, 2 sent; items by seeded id. */
fun ApiServer.addBotOffer(a: Account, type: Int, received: List<String> = emptyList(),
                          sent: List<String> = emptyList(), partner: String = "Trader"): BotOffer = synchronized(this) {
    BotOffer("5${digits(9)}", a, type, partner, fileUrl("files/avatar/default.png"),
        received.map { id -> Seed.items.first { it.itemId == id } }, sent.map { id -> Seed.items.first { it.itemId == id } },
        now()).also { botOffers += it }
}

/** The buyer accepted the delivery offer on Steam: its orders are done. */
fun ApiServer.completeDelivery(id: String) = synchronized(this) { deliveries.first { it.id == id }.let { d ->
    d.status = 3
    d.orders.forEach { it.status = 3 }
} }

/** The delivery offer failed (errorCode 1 Steam market closed, 3 trade link wrong, others shown as [message]). */
fun ApiServer.failDelivery(id: String, errorCode: Int, message: String) = synchronized(this) { deliveries.first { it.id == id }.let { d ->
    d.status = 4
    d.errorCode = errorCode
    d.message = message
    d.orders.forEach { it.status = 1 }
} }

/** The Steam profile the account check reads for [steamId] (fields of CheckResultBean), made on first use. */
fun ApiServer.steamProfile(steamId: String): MutableMap<String, Any?> = synchronized(this) { steamProfiles.getOrPut(steamId) {
    // The profile is a map of fixed defaults built here, not read from Steam. Tests change the
    // account check's result by editing this map.
    mutableMapOf("nickName" to "Steam_" + steamId.takeLast(4), "avatar" to fileUrl("files/avatar/default.png"),
        "tokenStatus" to 0, "isPublic" to 1, "isHanging" to 0, "isTradeable" to 1, "apiKeyStatus" to 0,
        "friendsCount" to 0, "gameTime" to 0.0, "steamRegisterTime" to 1_400_000_000, "avalibleTime" to 0)
} }

// ---- routes -------------------------------------------------------------------------------------

internal fun ApiServer.tradeRoute(c: ApiServer.Call): MockResponse? = when ("${c.request.method} ${c.path}") {
    "GET octopus/v1/home" -> {
        val me = c.account()
        val mine = orders.filter { it.seller === me }
        val manager = if (mine.isEmpty()) null else mapOf("sellingCount" to mine.count { it.status == 0 },
            "successfulCount" to mine.count { it.status == 3 }, "waitingShipping" to mine.count { it.status == 1 })
        val helper = me.bot?.let { mapOf("waitingAcceptOffer" to activeOffers(me, 1).size,
            "waitingConfirmOffer" to activeOffers(me, 2).size, "status" to it.status, "msg" to it.statusMessage) }
        ok(mapOf("accountOverview" to me.lastCheck?.let { it + ("score" to score(it)) + ("gameTime" to (it["gameTime"] as Number).toLong()) },
            "dota2matchOverview" to matchOverview(me, c.zh),
            "shopOverview" to if (manager == null && helper == null) null else mapOf("tradeManager" to manager, "tradeHelper" to helper),
            "userOverview" to mapOf("avatar" to me.avatar, "nickname" to me.nickname),
            "taskOverview" to if (me.uncollectedZbt <= 0) null else mapOf("redirectType" to 2, "uri" to "zbt://task/center",
                "desc" to if (c.zh) "你有 %.2f ZBT 待领取".format(me.uncollectedZbt) else "You have %.2f ZBT to receive".format(me.uncollectedZbt))))
    }

    // ---- orders and their delivery
    "POST octopus/v1/order/list" -> {
        val me = c.account()
        val status = c.int("status") ?: 0
        val page = (c.int("page") ?: 1).coerceAtLeast(1)
        val size = (c.int("pageSize") ?: 10).coerceIn(1, 50)
        // status 2 asks for the orders to deliver: waiting (1) and being delivered (7)
        ok(orders.filter { it.seller === me && (c.int("appid") ?: 0).let { a -> a == 0 || a == 570 } &&
            (status == 0 || it.status == status || status == 2 && (it.status == 1 || it.status == 7)) }
            .sortedByDescending { it.createTime }.drop((page - 1) * size).take(size).map { orderJson(it, c.zh) })
    }
    "POST octopus/v1/order/send" -> {
        val me = c.account()
        val list = c.need("orderId").split(",").map { id -> orders.firstOrNull { it.id == id.trim() && it.seller === me } ?: notFound() }
        list.firstOrNull { it.status != 1 }?.let { fail(1011, "Order ${it.orderNo} is not waiting for delivery", "订单 ${it.orderNo} 不是待发货状态") }
        if (me.steamId == null || me.steamTradeUrl == null)
            fail(1301, "Please log in to Steam so the items can be sent", "请先登录Steam以便发送饰品")
        list.forEach { it.status = 7 }
        val d = Delivery("D${deliveries.size + 1}${hex(3)}", me, list, now()).also { deliveries += it }
        addMessage(me, 3, if (c.zh) "发货中" else "Delivery started",
            if (c.zh) "${list.size} 件饰品的报价正在发送" else "The offer for ${list.size} item(s) is being sent")
        ok(listOf(d.id))
    }
    "GET octopus/v1/offer/track" -> {
        val me = c.account()
        val ids = (c.query("offerId") ?: "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // no ids: the account's offers still under way
        ok(deliveries.filter { it.account === me && if (ids.isEmpty()) it.status <= 1 else it.id in ids }
            .onEach { track(it) }.map { deliveryJson(it) })
    }
    "POST octopus/v1/steam/item/description" -> {
        val item = Seed.items.firstOrNull { it.itemId == c.string("itemId") || it.classid == c.string("classid") && it.instanceid == c.string("instanceid") }
            ?: notFound()
        val zh = c.string("language") == "zh-CN"
        ok(mapOf("description" to if (zh) "${item.heroZh}的${item.zhName}" else "${item.name} for ${item.heroEn}",
            "hero" to mapOf("enName" to item.heroEn, "imageUrl" to fileUrl("files/hero.png"), "zhName" to item.heroZh),
            "item" to itemJson(item, zh)))
    }

    // ---- Dota 2 matches
    "GET gamedata/v1/match/dota2/mode/list" -> ok(Seed.modes.map { mapOf("enName" to it.second, "gameMode" to it.first, "zhName" to it.third) })
    "POST gamedata/v1/match/dota2/game/list" -> {
        val me = c.account()
        if (me.steamId == null) fail(1001, "Please bind your Steam account first", "请先绑定Steam账号")
        val page = (c.int("page") ?: c.int("pageNum") ?: 1).coerceAtLeast(1)
        val limit = (c.int("limit") ?: c.int("pageSize") ?: 10).coerceIn(1, 50)
        val mode = c.int("mode") ?: c.int("gameMode") ?: -1
        // Every account with a Steam ID gets the same seeded matches. Index 0 is the newest, and
        // each later index ends one day earlier.
        val rows = Seed.matches.indices.filter { mode == -1 || Seed.modes[match(it)[6]].first == mode }
        ok(mapOf("count" to rows.size, "limit" to limit, "page" to page,
            "list" to rows.drop((page - 1) * limit).take(limit).map { matchJson(it, me, c.zh) }))
    }
    "GET octopus/v1/match/dota2/status" -> ok(mapOf("status" to gameStatus(c.account())))

    // ---- account check: type 1 starts it, type 2 reads the result
    "POST octopus/v1/steam/account/status" -> {
        val me = c.account()
        val steamId = c.string("steamId")
        if (me.steamId == null) fail(1301, "Please log in to Steam first", "请先登录Steam")
        if (steamId.isNullOrEmpty() || steamId != me.steamId) fail(120, "Please bind this Steam account first", "请先绑定该Steam账号")
        val t = now() / 1000
        when (c.int("type")) {
            1 -> { me.checkStarted = now(); ok(checkResult(me, steamId, t) + ("isChecking" to 1)) }
            2 -> {
                if (me.checkStarted == 0L) fail(120, "Please start the check first", "请先开始检测")
                me.checkStarted = 0
                ok(checkResult(me, steamId, t).also { me.lastCheck = it })
            }
            else -> fail(1001, "Unknown check type", "未知检测类型")
        }
    }

    // ---- trading assistant
    "POST octopus/v1/bot/steam/check" -> {
        val me = c.account()
        if (c.need("steamId").trim() != me.steamId) fail(1001, "This is not the Steam account bound to ZBT", "不是已绑定的Steam账号")
        if (me.bot != null) fail(1011, "The trading assistant is already on", "交易助手已开启")
        ok(null)
    }
    "POST octopus/v1/bot/add" -> {
        val me = c.account()
        if (me.bot != null) fail(1011, "The trading assistant is already on", "交易助手已开启")
        // The password must be present but is never checked, and no Steam login takes place. The
        // bot's Steam ID comes from the maf session if one parses, otherwise from the bound
        // account.
        val username = c.need("username").also { c.need("password") }
        val maf = runCatching { gson.fromJson(c.string("maf"), JsonObject::class.java) }.getOrNull()
        val mafSteamId = runCatching { maf?.getAsJsonObject("Session")?.get("SteamID")?.asString }.getOrNull()
        val steamId = mafSteamId ?: me.steamId ?: fail(1001, "Please bind your Steam account first", "请先绑定Steam账号")
        me.bot = Bot(steamId.toLong(), username, runCatching { maf?.get("shared_secret")?.asString }.getOrNull(),
            c.string("apikey") ?: "", me.steamTradeUrl ?: "").apply { if (c.zh) statusMessage = "运行中" }
        ok(null)
    }
    "GET octopus/v1/bot/info" -> {
        val me = c.account()
        val b = me.bot ?: fail(1012, "The trading assistant is not on", "交易助手未开启")
        val t = now()
        ok(mapOf("avatar" to me.avatar, "name" to b.name, "status" to b.status, "statusMessage" to b.statusMessage,
            "steamId" to b.steamId, "tokenCode" to (b.sharedSecret?.let { guardCode(it, t / 30_000) } ?: ""),
            "tokenTimeout" to 30 - (t / 1000) % 30, "tradeUrl" to b.tradeUrl, "type" to 1, "waitDay" to 0))
    }
    "GET octopus/v1/bot/offer/num" -> { val me = c.account(); ok(mapOf("receive" to activeOffers(me, 1).size, "sent" to activeOffers(me, 2).size)) }
    "POST octopus/v1/bot/offer/list" -> {
        val me = c.account()
        val type = c.int("type") ?: 1
        val page = (c.int("page") ?: 1).coerceAtLeast(1)
        val active = activeOffers(me, type)
        ok(mapOf("count" to active.size, "type" to type,
            "list" to active.drop((page - 1) * 10).take(10).map { botOfferJson(it, me, c.zh) }))
    }
    "POST octopus/v1/bot/offer/action" -> {
        val me = c.account()
        val offer = botOffers.firstOrNull { it.account === me && it.id == c.string("offerId") } ?: notFound()
        if (offer.status != 2) fail(1011, "This offer is no longer active", "该报价已失效")
        // 1 accept, 2 refuse, 3 close; Steam's states 3 accepted, 7 declined, 6 cancelled
        offer.status = when (c.int("action")) { 1 -> 3; 2 -> 7; 3 -> 6; else -> fail(1001, "Unknown action", "未知操作") }
        ok(null)
    }
    else -> null
}

// ---- shapes the app parses -------------------------------------------------------------------------

private fun attr(category: String, color: String, internal: String, name: String) =
    mapOf("categoryName" to category, "color" to color, "internalName" to internal, "name" to name)

/** DecorationInfoItemBean */
private fun ApiServer.itemJson(it: Item, zh: Boolean) = mapOf("appid" to 570, "classid" to it.classid,
    "hero" to attr("Hero", "", it.heroEn, if (zh) it.heroZh else it.heroEn), "imageUrl" to fileUrl("files/item.png"),
    "imageUrlMiddle" to fileUrl("files/item.png"), "imageUrlSmall" to fileUrl("files/item.png"), "instanceid" to it.instanceid,
    "itemId" to it.itemId, "marketHashName" to it.name, "name" to if (zh) it.zhName else it.name, "price" to it.price,
    "quality" to attr("Quality", "#D2D2D2", "unique", "Standard"), "rarity" to attr("Rarity", it.rarityColor, it.rarity.lowercase(), it.rarity),
    "slot" to attr("Slot", "", it.slot, it.slot), "steamPrice" to cents(it.price * 1.15), "type" to attr("Type", "", "wearable", "Wearable"),
    "viewLink" to "$steamBase/market/listings/570/${it.name.replace(" ", "%20")}", "wear" to "")

private fun ApiServer.orderJson(o: Order, zh: Boolean) = mapOf("orderDTO" to mapOf("appid" to 570, "assetId" to "1${o.id.hashCode() and 0xffffff}",
    "buyerUserId" to o.buyerUserId, "classid" to o.item.classid, "contextId" to "2", "createTime" to date(o.createTime),
    "currency" to "CNY", "currencyType" to 2, "expiredTime" to date(o.createTime + ApiServer.DAY / 2), "id" to o.id,
    "orderNo" to o.orderNo, "instanceid" to o.item.instanceid, "itemId" to o.item.itemId, "pay" to o.price, "price" to o.price,
    "sellerUserId" to o.seller.id.toString(), "type" to 1, "updateTime" to date(o.createTime), "wear" to "", "status" to o.status),
    "steamItemDTO" to itemJson(o.item, zh), "check" to false)

/** The trade offer is made on Steam two seconds after the send, and expires after 12 hours unanswered. */
private fun ApiServer.track(d: Delivery) {
    // The trade offer is made up. It appears two seconds after sending, and this only happens when
    // a track request reads the delivery.
    if (d.status == 0 && now() - d.createTime >= 2000) { d.status = 1; d.steamTradeOfferId = "4${digits(9)}" }
    if (d.status == 1 && now() - d.createTime > ApiServer.DAY / 2) failDelivery(d.id, 2, "The trade offer expired")
}

/** QuoteListBean */
private fun ApiServer.deliveryJson(d: Delivery) = mapOf("bot" to mapOf("avatar" to fileUrl("files/avatar/default.png"),
    "name" to "ZBT Bot", "steamCreateTime" to 1_500_000_000L), "duration" to maxOf(0L, (d.createTime + ApiServer.DAY / 2 - now()) / 1000),
    "errorCode" to d.errorCode, "id" to d.id, "message" to d.message, "needAppCheck" to (d.status == 1), "num" to d.orders.size,
    "status" to d.status, "steamTradeOfferId" to d.steamTradeOfferId,
    "steamTradeStatus" to when (d.status) { 1 -> 2; 3 -> 3; 4 -> 7; else -> 0 },
    "link" to if (d.steamTradeOfferId.isEmpty()) "" else "$steamBase/tradeoffer/${d.steamTradeOfferId}/")

private fun ApiServer.activeOffers(a: Account, type: Int) = botOffers.filter { it.account === a && it.type == type && it.status == 2 }

/** OfferListBean.Offer */
private fun ApiServer.botOfferJson(o: BotOffer, me: Account, zh: Boolean): Map<String, Any?> {
    fun item(it: Item) = mapOf("inventoryExist" to 1, "isSell" to if (orders.any { s -> s.seller === me && s.item === it && s.status == 0 }) 1 else 0,
        "item" to itemJson(it, zh) + mapOf("exterior" to "", "manual" to "", "itemId" to it.itemId.toLong()))
    return mapOf("accountInfo" to mapOf("avatar" to o.partnerAvatar, "nickname" to o.partnerName), "isOurOffer" to if (o.type == 2) 1 else 0,
        "offerId" to o.id, "offerTime" to o.time / 1000, "receivedCount" to o.received.size, "receivedItems" to o.received.map { item(it) },
        "sentCount" to o.sent.size, "sentItems" to o.sent.map { item(it) }, "status" to o.status, "tradeStatus" to o.status)
}

/** CheckResultBean, from the Steam profile and what the server knows of the account. */
private fun ApiServer.checkResult(me: Account, steamId: String, t: Long): Map<String, Any?> =
    steamProfile(steamId) + mapOf("checkTime" to t, "createTime" to t, "updateTime" to t, "errorCode" to 0, "id" to me.id * 1000 + t % 1000,
        "isChecking" to 0, "steamId" to steamId.toLong(), "userId" to me.id, "hasBot" to if (me.bot != null) 1 else 0)

/** The score the app's home screen draws, by the check screen's grades. */
private fun score(result: Map<String, Any?>): Int {
    fun number(k: String) = (result[k] as? Number)?.toDouble() ?: 0.0
    return listOf(10 to (number("tokenStatus") == 1.0), 10 to (number("isPublic") == 1.0), 10 to (number("isHanging") == 0.0),
        20 to (number("isTradeable") == 1.0), 10 to (number("apiKeyStatus") == 1.0), 20 to (number("hasBot") == 1.0),
        10 to (number("friendsCount") >= 10), 10 to (number("gameTime") >= 6000)).sumOf { if (it.second) it.first else 0 }
}

/** A seeded match row: kills, deaths, assists, minutes, won, MVP level, mode index (hero apart). */
private fun match(i: Int): List<Int> =
    Seed.matches[i].split(' ').takeLast(5).let { t -> t[0].split('/').map { it.toInt() } + t.drop(1).map { it.toInt() } }
private fun hero(i: Int) = Seed.matches[i].split(' ').dropLast(5).joinToString(" ")

private val EQUIP = listOf(Triple("Black King Bar", "黑皇杖", 4050), Triple("Blink Dagger", "闪烁匕首", 2250),
    Triple("Power Treads", "动力鞋", 1400), Triple("Desolator", "黯灭", 3500), Triple("Daedalus", "代达罗斯之殇", 5150),
    Triple("Aghanim's Scepter", "阿哈利姆神杖", 4200), Triple("Butterfly", "蝴蝶", 4975))

/** MatchListBean */
private fun ApiServer.matchJson(i: Int, me: Account, zh: Boolean): Map<String, Any?> {
    val m = match(i)
    val (k, d, a) = m
    val mvp = m[5]
    val hero = hero(i)
    val heroName = if (zh) Seed.heroZh[hero] else hero
    val end = date((Seed.MATCH_BASE_TIME - i * 86_400L) * 1000)
    return mapOf("account" to mapOf("accountId" to (me.steamId!!.toLong() - ApiServer.STEAM64).toString(), "avatar" to me.avatar,
        "name" to heroName, "status" to 4), "assists" to a, "contributionValue" to (k + a) * 2, "deaths" to d,
        "duration" to "%d:%02d".format(m[3], (i * 17) % 60), "endTime" to end,
        "equip" to (0 until 6).map { j -> EQUIP[(i + j) % EQUIP.size].let { e -> mapOf("cost" to e.third.toString(),
            "id" to "${(i + j) % EQUIP.size + 1}", "image" to fileUrl("files/item.png"), "itemSort" to 1, "name" to if (zh) e.second else e.first) } },
        "equipOther" to emptyList<Any>(), "hero" to mapOf("image" to fileUrl("files/hero.png"), "name" to heroName),
        "isWin" to m[4], "kills" to k, "level" to mvp, "matchDetailUrl" to "${ApiServer.H5}match/detail?matchId=${7_400_000_000L + i}",
        "levelMessage" to when (mvp) { 1 -> if (zh) "胜方MVP" else "Winner MVP"; 2 -> if (zh) "败方MVP" else "Loser MVP"; else -> "" },
        "matchEndTime" to (Seed.MATCH_BASE_TIME - i * 86_400L).toString(), "matchId" to (7_400_000_000L + i).toString(),
        "mode" to Seed.modes[m[6]].let { if (zh) it.third else it.second })
}

/** HomeDota2MatchOverviewBean over the last ten matches. */
private fun ApiServer.matchOverview(me: Account, zh: Boolean): Map<String, Any?>? {
    if (me.steamId == null) return null
    val recent = (0 until minOf(10, Seed.matches.size)).map { match(it) }
    val kda = recent.sumOf { it[0] + it[2] }.toDouble() / maxOf(1, recent.sumOf { it[1] })
    val hero = hero(0)
    return mapOf("comment" to when { kda >= 3 -> if (zh) "大杀四方" else "Dominating"; kda >= 2 -> if (zh) "发挥稳定" else "Steady"
        else -> if (zh) "还需努力" else "Keep trying" },
        "heroAvatar" to fileUrl("files/hero.png"), "heroName" to if (zh) Seed.heroZh[hero] else hero, "kda" to "%.1f".format(kda),
        "level" to recent[0][5], "winRate" to recent.count { it[4] == 1 }.toDouble() / recent.size,
        "winningStreak" to recent.takeWhile { it[4] == 1 }.size, "mvps" to recent.count { it[5] != 0 },
        "leaderboardRank" to 0, "ranStars" to 3, "rankSegment" to if (zh) "传奇" else "Legend", "rankSegmentUrl" to null)
}

/** The Steam Guard code of a shared secret for 30-second step [step]. */
internal fun guardCode(sharedSecret: String, step: Long): String {
    val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(Base64.getDecoder().decode(sharedSecret), "HmacSHA1")) }
    val h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
    val o = h[19].toInt() and 0xf
    var v = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
        ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
    val chars = "23456789BCDFGHJKMNPQRTVWXY"
    return buildString { repeat(5) { append(chars[v % chars.length]); v /= chars.length } }
}
