package unnamed

/**
 * Asks the home screen to switch to the Connect (IRL) tab.
 */
class IrlTabEvent : BusEvent

/**
 * Asks the home screen to offer the in-app rate sheet; [source] names the scene.
 */
data class RateSheetEvent(val source: String) : BusEvent

/**
 * The IRL feed data changed (after the IRL onboarding), so the feed reloads.
 */
class IRLFeedPullUpDataChanged : BusEvent

/**
 * The interest (sub)category selection is done.
 */
class SelectWorkDoneEvent : BusEvent
