package unnamed

/**
 * A reaction the user picked on profile [profileId] but left without sending: sent in the
 * background with the comment [content] typed so far.
 */
data class ProfileReactionSubmit(
    val profileId: String,
    val key: String,
    val content: String,
)
