package unnamed

/** The user watched a rewarded ad to reveal the chat [chatId]. */
data class RewardedAdWatched(val chatId: String) : BusEvent {
    fun chatId(): String = chatId
}
