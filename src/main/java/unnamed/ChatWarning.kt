package unnamed

/** A warning or prompt shown above a chat; the lowest [priority] shows first. */
interface ChatWarning {
    val priority: Int
}

/** A warning about the other user of the chat. */
interface UserWarning : ChatWarning {
    val userId: String
}

/** The signed-in user has not confirmed their birth year yet (the chat age gate). */
data class MyAgeNotRecordWarning(override val priority: Int = 1) : ChatWarning

/** The other user has not confirmed their birth year. */
data class AgeNotRecordWarning(
    val otherUserName: String,
    val otherUserId: String,
    override val priority: Int = 2,
) : UserWarning {
    override val userId: String get() = otherUserId
    val username: String get() = otherUserName
}

/** The chat may show adult content. */
data class NsfwWarning(override val priority: Int = 4) : ChatWarning

/** The signed-in user's profile is not complete. */
data class CompleteProfileNotice(override val priority: Int = 5) : ChatWarning

typealias ConfirmBirthYearPrompt = MyAgeNotRecordWarning
typealias UnconfirmedBirthYearWarning = AgeNotRecordWarning
typealias CompleteProfilePrompt = CompleteProfileNotice
