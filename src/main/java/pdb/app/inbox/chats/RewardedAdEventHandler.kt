/*
 * Reacts only to RewardedAdWatched: it logs a named event and records the ad watch for that chat
 * on the tab.
 */
package pdb.app.inbox.chats

import unnamed.BusEvent
import unnamed.RewardedAdWatched
import unnamed.logEvent

class RewardedAdEventHandler(private val tab: HomeChatsV2Tab) : (BusEvent) -> Unit {
  override fun invoke(event: BusEvent) {
    if (event !is RewardedAdWatched) return
    logEvent("adRewardedByRevealChatByTimeout")
    HomeChatsV2Tab.recordRevealAdWatchOf(tab, event.chatId())
  }
}
