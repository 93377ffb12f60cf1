package unnamed

/** Posted when the server says how many fortune question tokens the user now has. */
data class FortuneQuestionTokensEvent(val total: Int) : BusEvent
