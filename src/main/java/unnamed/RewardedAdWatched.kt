package unnamed

/** The user asked to watch a rewarded ad to reveal the chat [chatId] (AdLoadingDialog posts it as PostEvent when the ad is late). */
data class RewardedAdWatched(val chatId: String) : BusEvent {
    fun chatId(): String = chatId
}
