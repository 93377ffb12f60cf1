// CMS host of the stand-in backend (see Server.kt): error wordings, per-user feature configs, banner.
package stubserver

import okhttp3.mockwebserver.MockResponse

val wordings = linkedMapOf(
    "E40100" to Triple("Please sign in again", "Your session has ended.", "waring"),
    "E40305" to Triple("Wrong code", "The code is wrong or has expired. Request a new one.", "waring"),
    "E40601" to Triple("Email sign-in failed", "Check the email address and try again.", "waring"),
    "E40401" to Triple("Not found", "This content is no longer available.", "waring"),
    "E40300" to Triple("Not available", "Instant chat is not available right now.", "waring"),
    "E40302" to Triple("Not available", "Connect is not available for your account.", "waring"),
    "E40374" to Triple("", "", "success"),
    "E40641" to Triple("Image rejected", "Please choose another photo.", "waring"),
    "E40642" to Triple("Story not saved", "Please try again.", "waring"),
    "E40646" to Triple("Not enough coins", "Get more coins to continue.", "waring"),
    "E40647" to Triple("Reply not sent", "You have used all free replies today.", "waring"),
    "E40648" to Triple("Not enough coins", "Get more coins to continue.", "waring"),
    "E40649" to Triple("Not enough coins", "Sending a bubble needs coins.", "waring"),
    "E40653" to Triple("Nearby unavailable", "Turn on location to see people nearby.", "waring"),
    "E40900" to Triple("Already done", "This was already done.", "waring"),
)

fun cmsRoutes(s: StubServer) = with(s.router) {
    // The blocked-users web page (urlConfig.blockedUsersLink): the people the signed-in user (access_token cookie of the in-app browser) blocks,
    // each with a form that unblocks them and answers the page again.
    fun blockedPage(c: Call): Raw {
        val token = c.req.getHeader("Cookie").orEmpty().split(';').map { it.trim() }.firstOrNull { it.startsWith("access_token=") }?.substringAfter('=')
        val u = token?.let { c.store.sessions[it] }?.let { c.store.user(it.userId) } ?: throw ApiFail("E40100", "unauthorized", 401)
        if (c.method == "POST") c.store.blocks.remove(u.id to c.p("userId"))
        val blocked = c.store.blocks.filter { it.first == u.id }.mapNotNull { c.store.users[it.second] }
        return Raw(MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body>${blocked.joinToString("") {
            "<form method=\"post\" action=\"/web/blocked/${esc(it.id)}/unblock\"><p>${esc(it.username)}</p><button type=\"submit\">Unblock</button></form>"
        }}</body></html>"))
    }
    get("/web/blocked") { c -> blockedPage(c) }
    post("/web/blocked/{userId}/unblock") { c -> blockedPage(c) }
    get("/api/v1/public/wordings/static") { c ->
        ok(mapOf("lang" to (c.q("lang") ?: "en-us"), "wordings" to wordings.mapValues { (code, w) ->
            mapOf("code" to code, "title" to w.first, "wording" to w.second, "briefDesc" to w.second, "status" to w.third, "type" to "toast")
        }))
    }
    get("/api/v1/public/banner") { c ->
        ok(mapOf("id" to "banner1", "title" to "Welcome", "content" to "Tell the community your type.", "isActive" to true, "canClose" to true,
            "targetLink" to "pdb://app/topic/b1", "backgroundImage" to staticImg("banner1")))
    }
    get("/api/v1/public/configs/pdb/{userId}") { c ->
        val u = c.store.users[c.p("userId")]
        ok(mapOf(
            "regionWordingConfig" to mapOf("country" to (u?.regionDisplay ?: ""), "regionCode" to (u?.regionCode ?: ""), "wording" to (u?.regionDisplay ?: "")),
            "communityTabConfig" to mapOf("bubble" to true, "paperPlane" to true),
            "pronounsConfig" to mapOf("pronouns" to listOf("she/her", "he/him", "they/them")),
            "subscriptionReminderConfig" to mapOf("show" to false),
            "chatConfig" to mapOf("blurredChannelDuration" to 86400, "expiredChannelDuration" to 604800, "blurredRequestUnlockV2" to c.store.blurredRequestUnlockV2,
                "groupChatConfig" to mapOf("showEntry" to true, "private" to mapOf("limit" to 50), "public" to mapOf("limit" to 200),
                    "createGroup" to mapOf("groupNameLengthLimit" to 40, "defaultLanguage" to "en", "defaultTopic" to "t1", "defaultGroupChatType" to "public",
                        "allowConvertGroupChatType" to true, "topics" to groupTopics, "languages" to languages.map { mapOf("id" to it.key, "name" to it.value) })),
                "friendshipIndicatorConfig" to mapOf("wording" to mapOf("title" to "Friendship", "description" to "Chat more to grow it."),
                    "indicators" to listOf(mapOf("creation" to 0, "heartFillProgress" to 20, "id" to "1", "indicator" to "🌱", "rangeBegin" to 0, "rangeEnd" to 10)))),
            "userPageConfig" to mapOf("hostChemistryLink" to null, "hostDefaultBio" to "Tell people about you", "guestDefaultBio" to "", "showChemistry" to true,
                "relationshipWordings" to listOf(Triple(0, "☀️", "Open to chat"), Triple(1, "🌙", "Quiet today"), Triple(2, "⭐", "Busy")).map { (id, emoji, text) -> mapOf("id" to id, "emoji" to emoji, "text" to text, "guide" to "") }, "relationshipTypeWordings" to relationshipTypes.map { mapOf("id" to it.key, "display" to it.value) }),
            "urlConfig" to mapOf("chemistryLink" to "${s.baseUrl}/web/chemistry", "similarCharactersLink" to "${s.baseUrl}/web/similar", "blockedUsersLink" to "${s.baseUrl}/web/blocked",
                "coinIconLink" to "${s.baseUrl}/static/coin.png", "defaultIRLPreviewImageLink" to "${s.baseUrl}/static/irl.png"),
            "selectedMainTab" to "community", "enableAIReplies" to false,
            "communityAIConfig" to mapOf("defaultLanguage" to "en", "languages" to languages.map { mapOf("id" to it.key, "name" to it.value) }),
            "irlSettings" to u?.let { irlSettingsOf(it) },
            "userInstitutionConfig" to mapOf("educationLevels" to educationLevels.map { mapOf("id" to it.key, "level" to it.value) }),
            "defaultBoard" to c.store.board("b1").let { b -> mapOf("id" to b.id, "name" to b.name, "image" to staticImg("board_b1"), "canPostImage" to b.canPostImage, "canPostAudio" to b.canPostAudio) },
            "premiumList" to mapOf("productID" to PREMIUM_PRODUCT, "current" to listOf(
                mapOf("id" to "noAds", "title" to "No ads", "description" to "Browse without ads", "image" to staticImg("premium"), "free" to null, "premium" to null),
                mapOf("id" to "rewinds", "title" to "Unlimited rewinds", "description" to "Go back to a profile you passed", "image" to staticImg("premium"),
                    "free" to mapOf("type" to "count", "value" to 3), "premium" to mapOf("type" to "text", "value" to "Unlimited"))), "normal" to emptyList<Any>(), "irl" to emptyList<Any>()),
            "purchasePopup" to mapOf("allow" to false, "meet" to "", "notification" to ""),
            "coinNotification" to listOf("superChat", "boom", "bubble", "chatRead").map { t -> (coinCosts[t] ?: 5).let { cost ->
                mapOf("type" to t, "title" to "Use coins", "description" to "This costs $cost coins.", "targetCoins" to cost, "image" to staticImg("coin"),
                    "consume" to mapOf("description" to "Pay {$cost} coins", "jumpLink" to null), "goPremium" to mapOf("description" to "Free with {Premium}", "jumpLink" to null)) } }, "allowCoinAdsCallbackBlurredChannels" to true,
            "communityConfig" to mapOf("defaultTab" to "trending", "countryCode" to (u?.regionCode ?: ""), "countryDisplay" to (u?.regionDisplay ?: "")),
            "abTests" to emptyMap<String, Any>(), "profilePersonalityTypeNeedBlurred" to c.store.typesBlurred, "showBubblePage" to false,
            "personalityJumpLink" to mapOf("home" to "pdb://personality", "mbtis" to emptyMap<String, String>()),
            "rewardAdsFallback" to c.store.rewardAdsFallback, "redirectToLite" to c.store.redirectToLite, "disableSubscriptionOffer" to false, "disableIRLTab" to false,
            "profileReactions" to reactionIcons, "userSelectLanguages" to languages.keys.map { languageOf(it) },
            "fortuneTellingConfig" to mapOf("showEntrance" to true, "entranceTitle" to "Ask the stars", "entranceDesc" to "One question, one reading."),
            "appUpdateConfig" to c.store.appUpdateConfig,
        ))
    }
}

val groupTopics = listOf(mapOf("id" to "t1", "name" to "Chill", "emoji" to "🌙"), mapOf("id" to "t2", "name" to "Typology", "emoji" to "🧠"))
val reactionIcons = listOf("love" to "Love it", "same" to "Same type", "nope" to "Mistyped").map { (k, n) ->
    mapOf("key" to k, "name" to n, "image" to staticImg("reaction_$k"), "i18n" to emptyMap<String, String>())
}
