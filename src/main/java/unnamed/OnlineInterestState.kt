package unnamed

/**
 * What an online-interest users view shows: the same state the online users view model gives as
 * its summary (the views take each summary state in its place).
 */
typealias OnlineInterestState = SummaryState
