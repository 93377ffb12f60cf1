package unnamed

/**
 * Posted by AdLoadingDialog when no ad showed in time and the fallback route was opened, with the
 * tag the dialog was shown with: the chat whose reveal asked for the ad, which the chats tab's
 * RewardedAdEventHandler then reveals.
 */
typealias PostEvent = RewardedAdWatched
