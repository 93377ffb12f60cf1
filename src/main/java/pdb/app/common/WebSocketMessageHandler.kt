/*
 * Routes websocket messages. The context's refresh action, if any, sees every message first. Coin
 * updates then refresh the coins state, and fortune actions post events with values read from the
 * message data.
 */
package pdb.app.common

import pdb.app.network.ws.WSMessage
import unnamed.EventBusPoster
import unnamed.FortuneQuestionTokensEvent
import unnamed.FortuneReadyEvent
import unnamed.WsAction

class WebSocketMessageHandler(private val userContext: UserContext) :
    (String, WSMessage?) -> Unit {

    override fun invoke(content: String, message: WSMessage?) {
        userContext.getRefreshAction()?.invoke(content, message)
        when (message?.action) {
            WsAction.CoinsUpdate.key -> {
                userContext.refreshCoinsState()
            }

            WsAction.FortuneReady.key -> {
                userContext.loadFortuneStatus()
                // If fortune_id is missing or not a string, no event is posted, but the fortune
                // status has already been reloaded.
                val fortuneId = message?.data?.get("fortune_id") as? String ?: return
                EventBusPoster.post(FortuneReadyEvent(fortuneId))
            }

            WsAction.FortuneQuestionTokens.key -> {
                // Any Number total is converted to an Int, so 3.0 becomes 3. Otherwise no event is
                // posted.
                val tokens = (message?.data?.get("total") as? Number)?.toInt() ?: return
                EventBusPoster.post(FortuneQuestionTokensEvent(tokens))
            }
        }
    }
}
