package unnamed

/** A subconscious question was submitted with this text. */
data class QuestionSubmittedEvent(val questionText: String) : BusEvent
