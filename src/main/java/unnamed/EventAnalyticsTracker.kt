package unnamed

/** The user's background task queue, built by UserContext with itself as scope. */
typealias EventAnalyticsTracker = TaskSendQueue
