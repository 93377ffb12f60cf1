package unnamed

/**
 * The actions the user websocket pushes; key is the message's action string.
 */
enum class WsAction(val key: String) {
    CoinsUpdate("coinsUpdate"),
    FortuneReady("fortuneReady"),
    FortuneQuestionTokens("fortuneQuestionTokens"),
}
