package unnamed

/**
 * The coin scenes a recharge sheet can open for; [key] is the scene name in links and requests.
 */
enum class RechargeType(val key: String) {
    SuperChat("superChat"),
    Boom("boom"),
    Bubble("bubble"),
    ChatRead("chatRead")
}
