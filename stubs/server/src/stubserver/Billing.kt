// Pay host, premium, coins, fortune telling and push tokens of the stand-in backend (see Server.kt).
// Premium, coins and question tokens change only through redeem, the subscription message, check-in and ad callbacks.
package stubserver

import java.time.LocalDate
import java.util.Timer
import kotlin.concurrent.schedule

const val PREMIUM_PRODUCT = "wings_pdb"
val coinProducts = linkedMapOf("coins_100" to 100, "coins_550" to 550, "coins_1200" to 1200)
val tokenProducts = linkedMapOf("qtn_1" to 1, "qtn_5" to 5)
val coinCosts = mapOf("chatTranslation" to 1, "superChat" to 10, "bubble" to 5, "irlReply" to 5, "blurredChannel" to 10, "homeList" to 5, "instantChat" to 10)
const val CHECK_IN_COINS = 10
const val AD_COINS = 5
const val AD_DAILY_MAX = 3

/** The subscription message: marks [u] premium for a receipt not used before; null when nothing changed. */
fun Store.startSubscription(u: User, receipt: String, product: String): String? {
    if (receipt.isBlank() || product != PREMIUM_PRODUCT || !subscriptionReceipts.add(receipt)) return null
    u.isPro = true
    return "SUBSCRIPTION_PURCHASED"
}

/** Spends coins for [type]; E40646 when the balance is short. */
fun Call.consumeCoins(u: User, type: String, dryRun: Boolean = false): Int {
    val cost = coinCosts[type] ?: 5
    if (u.coins < cost) throw ApiFail("E40646", "not enough coins")
    if (!dryRun) { store.addCoins(u, -cost, type); server.ws.coins(u) }
    return u.coins
}

private fun today() = LocalDate.now().toString()

fun Call.adCallback(u: User, kind: String): Int {
    val key = "$kind:${today()}"
    val n = u.adCallbacks[key] ?: 0
    if (n >= AD_DAILY_MAX) throw ApiFail("E40900", "daily limit reached")
    u.adCallbacks[key] = n + 1
    return n + 1
}

fun Call.fortuneView(f: Fortune?) = f?.let {
    val mbti = store.users[it.userId]?.mbti ?: "your type"
    val words = listOf("Patience", "Courage", "Clarity", "Change", "Balance")
    val w = words[Math.floorMod(it.question.hashCode(), words.size)]
    mapOf("id" to it.id, "userID" to it.userId, "question" to it.question, "resolved" to it.resolved, "read" to it.read, "feedback" to it.feedback,
        "answer" to if (!it.resolved) null else mapOf("schema_version" to "v1", "data" to mapOf("fortuneWord" to w,
            "fortuneConclusion" to "$w will answer \"${it.question.take(60)}\".", "personalityAnalysis" to "As $mbti you already know the first step.")))
}

fun billingRoutes(s: StubServer) = with(s.router) {
    wsRoutes(s)
    // pay host
    get("/api/v1/apps/pdb/iap/subscriptions") { c ->
        ok(mapOf("productID" to PREMIUM_PRODUCT, "plans" to listOf(mapOf("id" to "monthly", "offers" to emptyList<String>()),
            mapOf("id" to "yearly", "offers" to listOf("off-30", "popular"))), "referencingPlan" to null,
            "beenProUser" to (c.viewer?.isPro ?: false)))
    }
    get("/api/v1/apps/pdb/iap/purchases/coins") { c -> c.cursor(coinProducts.entries.toList()) { mapOf("id" to it.key, "coins" to it.value, "icon" to "${s.baseUrl}/static/coin.png") } }
    get("/api/v1/apps/pdb/iap/purchases/question_tokens") { c ->
        ok(mapOf("defaultProductID" to "qtn_5", "cursor" to CursorBody(10, ""),
            "results" to tokenProducts.map { mapOf("id" to it.key, "tokens" to it.value, "icon" to "${s.baseUrl}/static/token.png") }))
    }
    get("/api/v1/apps/pdb/iap/subscriptions/offers/flash_sale") { c -> ok(c.store.flashSale ?: mapOf("offers" to emptyList<Any>(), "countdown" to 0)) }
    post("/api/v1/apps/pdb/iap/purchases:redeem") { c ->
        val u = c.me
        val product = c.str("productID").orEmpty()
        val purchase = c.str("purchaseID").orEmpty()
        if (purchase.isBlank()) throw ApiFail("E40000", "missing purchaseID")
        if (product !in coinProducts && product !in tokenProducts) throw ApiFail("E40401", "unknown product")
        if (c.store.redeemed.add(purchase)) {
            coinProducts[product]?.let { c.store.addCoins(u, it, "purchase:$product"); s.ws.coins(u) }
            tokenProducts[product]?.let { u.questionTokens += it; s.ws.push(u.id, WsActions.FORTUNE_QUESTION_TOKENS, mapOf("total" to u.questionTokens)) }
        }
        ok(mapOf("finish" to true, "productID" to product, "purchaseID" to purchase))
    }
    // main API premium
    get("/api/v2/premium/power_server_data") { c -> ok(mapOf("days" to 7, "users" to c.store.users.values.filter { it.isPro }.take(5).map { c.userViewShort(it) })) }
    post("/api/v2/premium/grace_period") { c -> c.me.graceUsed = true; done() }
    // push host
    post("/api/v1/fcm/tokens") { c ->
        val uid = c.str("userID") ?: c.me.id
        c.store.fcmTokens[uid] = c.str("token") ?: throw ApiFail("E40000", "missing token"); done()
    }
    delete("/api/v1/fcm/tokens/{uid}") { c -> c.store.fcmTokens.remove(c.p("uid")); done() }

    // coins
    get("/api/v2/coins/check_in") { c ->
        val u = c.me
        val streak = u.checkInDays.size % 7
        val todayDone = today() in u.checkInDays
        ok(mapOf("available" to !todayDone, "challenge" to null, "results" to (0 until 7).map { i ->
            val toMidnight = (java.time.Duration.between(java.time.LocalDateTime.now(), LocalDate.now().plusDays(1).atStartOfDay()).seconds).toInt()
            // each day ahead opens at a midnight: the nearest one at the coming midnight, each later one a day after
            val ahead = i - streak - (if (todayDone) 0 else 1)
            mapOf("coins" to CHECK_IN_COINS, "nextStageSecond" to (if (ahead >= 0) toMidnight + ahead * 86400 else 0),
                "status" to when { i < streak -> "collected"; i == streak && !todayDone -> "ready"; else -> "coming" })
        }))
    }
    post("/api/v2/coins/check_in") { c ->
        val u = c.me
        if (today() in u.checkInDays) throw ApiFail("E40900", "already checked in today")
        u.checkInDays += today()
        c.store.addCoins(u, CHECK_IN_COINS, "checkIn"); s.ws.coins(u); done()
    }
    get("/api/v2/coins/packs") { c ->
        val u = c.me
        ok(mapOf("results" to listOf(
            mapOf("type" to "shortVideo", "coins" to AD_COINS, "free" to (AD_DAILY_MAX - (u.adCallbacks["promote_coins:${today()}"] ?: 0)), "max" to AD_DAILY_MAX, "min" to 0, "jumpLink" to null, "popUp" to null),
            mapOf("type" to "purchase", "coins" to coinProducts.values.first(), "free" to 0, "max" to null, "min" to null, "jumpLink" to "pdb://app/buycoins", "popUp" to null))))
    }
    post("/api/v2/coins/ads/callback/promote_coins") { c ->
        val u = c.me
        c.adCallback(u, "promote_coins")
        c.store.addCoins(u, AD_COINS, "ads"); s.ws.coins(u); done()
    }
    post("/api/v2/coins/ads/callback/blurred_channels") { c ->
        val u = c.me
        val cid = c.str("cid") ?: throw ApiFail("E40000", "missing cid")
        c.adCallback(u, "blurred_channels")
        c.store.chats.values.firstOrNull { "${it.id}" == cid.substringAfter(':') }?.let { ch ->
            ch.accepted = true
            c.store.chat.updateChannel(ch.from, "messaging:${ch.id}", mapOf("chatType" to "friend", "blur" to false), emptyList())
        }
        done()
    }

    // fortune telling
    get("/api/v2/fortune_telling/configs") { ok(mapOf("extraRequiredInfo" to "")) }
    get("/api/v2/fortune_telling/questions") { c ->
        c.cursor(fortuneQuestions) { mapOf("id" to it.first, "content" to it.second, "premium" to it.third) }
    }
    get("/api/v2/users/{id}/question_tokens") { c -> ok(mapOf("tokens" to c.store.user(c.p("id")).questionTokens)) }
    post("/api/v2/fortune_telling/fortunes") { c ->
        val u = c.me
        val text = c.str("content")?.takeIf { it.isNotBlank() } ?: throw ApiFail("E40000", "empty question")
        // A question picked from the free cards costs no token.
        val free = fortuneQuestions.any { it.first == c.str("questionId") && !it.third }
        if (!free && u.questionTokens <= 0) throw ApiFail("E40648", "no question tokens")
        if (!free) u.questionTokens--
        val f = Fortune(c.store.newId("f"), u.id, text)
        c.store.fortunes[f.id] = f
        Timer(true).schedule(1500) {
            synchronized(s.store) { f.resolved = true }
            s.ws.push(u.id, WsActions.FORTUNE_READY, mapOf("fortune_id" to f.id))
        }
        s.ws.push(u.id, WsActions.FORTUNE_QUESTION_TOKENS, mapOf("total" to u.questionTokens))
        ok(mapOf("fortune" to c.fortuneView(f), "asked" to true))
    }
    get("/api/v2/fortune_telling/fortunes/pending") { c ->
        val u = c.me
        val f = c.store.fortunes.values.lastOrNull { it.userId == u.id && (!it.resolved || !it.read) }
        ok(mapOf("fortune" to c.fortuneView(f), "asked" to c.store.fortunes.values.any { it.userId == u.id }))
    }
    get("/api/v2/fortune_telling/fortunes/{id}") { c -> ok(mapOf("fortune" to c.fortuneView(c.myFortune()), "asked" to true)) }
    post("/api/v2/fortune_telling/fortunes/{id}/read") { c ->
        val f = c.myFortune()
        if (f.resolved) f.read = true
        ok(mapOf("fortune" to c.fortuneView(f), "asked" to true))
    }
    post("/api/v2/fortune_telling/fortunes/{id}/feedback") { c -> c.myFortune().feedback = c.str("feedback").orEmpty(); done() }
}

/** The question cards: id, text, premium. */
private val fortuneQuestions = listOf("Will I find a new friend this month?" to false, "What should I focus on at work?" to false, "Is this the right time to move?" to true)
    .mapIndexed { i, q -> Triple("q${i + 1}", q.first, q.second) }

fun Call.myFortune(): Fortune = store.fortunes[p("id")]?.takeIf { it.userId == me.id } ?: throw ApiFail("E40401", "fortune not found")

/** FortuneApi.status(): `{asked, fortune{resolved, read}}` of the latest fortune. */
fun Call.fortuneStatus(): Map<String, Any?> {
    val u = me
    val f = store.fortunes.values.lastOrNull { it.userId == u.id }
    return ok(mapOf("asked" to (f != null), "fortune" to fortuneView(f)))
}
